/*
 * Describes one action saved in the local queue. type says which start request is set: task,
 * favourite or travel. A stop request is attached later and stopped is set to true. hash ties the
 * start and stop requests together, and lastAction is the snapshot DataModel restores after a
 * restart. The class is mapped to and from JSON by Jackson, while sdf stays in memory only.
 */
package cz.obtetra.wd2.model;

import cz.obtetra.wd2.client.request.StartFavouriteTaskRequest;
import cz.obtetra.wd2.client.request.StartTaskActionRequest;
import cz.obtetra.wd2.client.request.StartTravelActionRequest;
import cz.obtetra.wd2.client.request.StopTaskActionRequest;
import cz.obtetra.wd2.client.request.StopTravelActionRequest;
import cz.obtetra.wd2.model.types.LastAction;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Skips an "sdf" property while reading JSON, matching the field left out when writing.
 */
@JsonIgnoreProperties( value = { "sdf" } )
public class LocalAction
{
	private boolean stopped;
	private LocalActionType type;
	private StartTaskActionRequest startTaskActionRequest;
	private StartTravelActionRequest startTravelActionRequest;
	private StopTravelActionRequest stopTravelActionRequest;
	private StopTaskActionRequest stopTaskActionRequest;
	private StartFavouriteTaskRequest startFavouriteTaskRequest;
	private String hash;
	private LastAction lastAction;

	// Describes the sync file this action came from; JsonIgnore keeps it out of the stored JSON.
	@JsonIgnore
	private SyncFileDescription sdf;

	// The no-argument constructor lets Jackson build the object while reading JSON; type then
	// comes from setType.
	public LocalAction()
	{
		super();
	}

	public LocalAction( LocalActionType type )
	{
		this.type = type;
	}

	public void setStartTaskActionRequest( StartTaskActionRequest startTaskActionRequest )
	{
		this.startTaskActionRequest = startTaskActionRequest;
	}

	public void setStartTravelActionRequest( StartTravelActionRequest startTravelActionRequest )
	{
		this.startTravelActionRequest = startTravelActionRequest;
	}

	public void setStopTravelActionRequest( StopTravelActionRequest stopTravelActionRequest )
	{
		this.stopTravelActionRequest = stopTravelActionRequest;
	}

	public void setStopTaskActionRequest( StopTaskActionRequest stopTaskActionRequest )
	{
		this.stopTaskActionRequest = stopTaskActionRequest;
	}

	// Set to true by DataModel's stop methods; loadLastActionFromJsonDisk then skips restoring
	// this action.
	public void setStopped( boolean stopped )
	{
		this.stopped = stopped;
	}

	public LocalActionType getType()
	{
		return type;
	}

	public StartTaskActionRequest getStartTaskActionRequest()
	{
		return startTaskActionRequest;
	}

	public StartTravelActionRequest getStartTravelActionRequest()
	{
		return startTravelActionRequest;
	}

	public StopTravelActionRequest getStopTravelActionRequest()
	{
		return stopTravelActionRequest;
	}

	public StopTaskActionRequest getStopTaskActionRequest()
	{
		return stopTaskActionRequest;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void setStartFavouriteTaskRequest( StartFavouriteTaskRequest startFavouriteTaskRequest )
	{
		this.startFavouriteTaskRequest = startFavouriteTaskRequest;
	}

	public StartFavouriteTaskRequest getStartFavouriteTaskRequest()
	{
		return startFavouriteTaskRequest;
	}

	public LastAction getLastAction()
	{
		return lastAction;
	}

	public void setLastAction( LastAction lastAction )
	{
		this.lastAction = lastAction;
	}

	// The lookup key that DataModel uses through queueManager.getLastSaveByHash when a stop
	// arrives.
	public String getHash()
	{
		return hash;
	}

	public void setHash( String hash )
	{
		this.hash = hash;
	}

	public void setType( LocalActionType type )
	{
		this.type = type;
	}

	@JsonIgnore
	public SyncFileDescription getSdf()
	{
		return sdf;
	}

	@JsonIgnore
	public void setSdf( SyncFileDescription sdf )
	{
		this.sdf = sdf;
	}
}
