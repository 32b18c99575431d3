/*
 * Holds the app's shared, in-memory state as one singleton bean: startup data from the server,
 * settings, the current action, buffered GPS points, login credentials and photos waiting to sync.
 * Settings, the last user and the photo list are loaded once in afterInject. Start and stop calls
 * update lastAction and hand a LocalAction to QueueManager; stops find the saved start by hash,
 * then by action id. createRuntimerRequest drains the GPS buffer and snapshots the pending photos
 * into each outgoing request. Photo deletion and recompression share photoLock so they do not run
 * over each other.
 */
package cz.obtetra.wd2.model;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.googlecode.androidannotations.api.Scope;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.QueueManager;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.app.WDObjectMapper;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.PhotoMinifier;
import cz.obtetra.wd2.client.request.RuntimerRequest;
import cz.obtetra.wd2.client.request.StartFavouriteTaskRequest;
import cz.obtetra.wd2.client.request.StartTaskActionRequest;
import cz.obtetra.wd2.client.request.StartTravelActionRequest;
import cz.obtetra.wd2.client.request.StopTaskActionRequest;
import cz.obtetra.wd2.client.request.StopTravelActionRequest;
import cz.obtetra.wd2.client.response.StartupData;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.model.types.FavouriteTask;
import cz.obtetra.wd2.model.types.GpsLocation;
import cz.obtetra.wd2.model.types.LastAction;
import cz.obtetra.wd2.model.types.Message;
import cz.obtetra.wd2.model.types.Netwatch;
import cz.obtetra.wd2.model.types.Status;
import cz.obtetra.wd2.model.types.Task;
import cz.obtetra.wd2.model.types.TaskType;
import cz.obtetra.wd2.utils.FileList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

@EBean(scope = Scope.Singleton)
public class DataModel
{
	Logger logger = Logger.getLogger( DataModel.class );

	@Bean
	QueueManager queueManager;

	@SystemService
	ConnectivityManager connectivityManager;

	/**
	 * Buffer of position samples; createRuntimerRequest moves every entry into a request and then
	 * empties it.
	 */
	List<GpsLocation> gpsLocations = new ArrayList<GpsLocation>();
	List<Netwatch> netwatch = new ArrayList<Netwatch>();
	/**
	 * Starts from StartupData.getDefault(), so message and plan lookups have data before
	 * setStartupData replaces it.
	 */
	StartupData startupData = StartupData.getDefault();
	WDLastUser lastUserSettings;
	WDSettings wdSettings;
	/**
	 * Photo files not yet synchronized; rebuilt from the photo directory at startup and guarded by
	 * photoLock for deletes and recompression.
	 */
	List<Photo> lastPhotos = new Vector<Photo>();
	/**
	 * The action currently started on this device, or null when none is running; the start methods
	 * set it and the stop methods clear it.
	 */
	LastAction lastAction;
	Location location;
	/**
	 * These three timestamps are only stored and returned here.
	 */
	long lastGps;
	long lastSync;
	long lastTrip;
	private GpsLocation gpsLocation;
	String username;
	String password;
	/**
	 * Shared monitor for changes to lastPhotos and their files; exposed through getPhotoLock so
	 * callers can join the same lock.
	 */
	private final Object photoLock = new Object();

	@Bean
	WDObjectMapper mapper;

	@StringRes(R.string.onroad)
	String onRoadString;

	@Bean
	ErrorDialog errorDialog;

	/**
	 * Runs after dependencies are injected, so mapper is set before the two settings files are
	 * read.
	 */
	@AfterInject
	public void afterInject()
	{
		logger.info( "Oncreate" );

		createLastUserSettings();
		createWDSettings();
		createLastPhotos();
	}

	/**
	 * Each file name is parsed on its own, so one bad name is logged and skipped while the rest
	 * still load. If listFiles returns null, the exception falls to the outer catch and no photos
	 * load.
	 */
	private void createLastPhotos()
	{
		try
		{
			if ( FileList.getPhotoFileDir() != null )
			{
				for ( File file : FileList.getPhotoFileDir().listFiles() )
				{
					try
					{
						PhotoFileDescription desc = PhotoFileDescription.parse( file.getName() );
						Photo photo = new Photo();

						photo.setTaskCode( desc.getTaskCode() );
						photo.setHash( desc.getHash() );
						photo.setFile( file );

						lastPhotos.add( photo );
					}
					catch ( Exception ex )
					{
						logger.error( "Cannot load file " + file, ex );
					}
				}
			}
		}
		catch ( Exception ex )
		{
			logger.error( "Storage error", ex );
		}
	}

	/**
	 * Counts messages whose status is the same as startupData.messageUnreadStatus (compared with
	 * ==); with no startup data the count is 0.
	 */
	public int getUnreadMessageCount()
	{
		int count = 0;

		if ( startupData != null )
		{
			for ( Message message : startupData.lastMessages )
			{
				if ( message.status == startupData.messageUnreadStatus )
				{
					count++;
				}
			}
		}

		return count;
	}

	public LastAction getLastAction()
	{
		return lastAction;
	}

	/**
	 * Sorts startupData.lastMessages in place, newest date first, and returns a subList view
	 * backed by that list. If reading maxShowedMessages throws NullPointerException, the limit
	 * stays 20. Example: 35 messages and a limit of 20 returns the newest 20; 5 messages returns
	 * all 5.
	 */
	public List<Message> getMessagesLimited()
	{
		Collections.sort(
				startupData.lastMessages,
				new Comparator<Message>()
				{
					@Override
					public int compare( Message m1, Message m2 )
					{
						return (int)( m2.date - m1.date );
					}
				}
		);

		int max_showed_messages = 20;
		try
		{
			max_showed_messages = startupData.maxShowedMessages;
		}
		catch ( NullPointerException e )
		{

		}

		if ( startupData.lastMessages.size() < max_showed_messages )
			max_showed_messages = startupData.lastMessages.size();

		return startupData.lastMessages.subList( 0, max_showed_messages );
	}

	public StartupData getStartupData()
	{
		return startupData;
	}

	public void setStartupData( StartupData startupData )
	{
		this.startupData = startupData;
	}

	public List<Netwatch> getNetwatch()
	{
		return netwatch;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation( Location location )
	{
		this.location = location;
	}

	/**
	 * Appends the current fix, if any, to the buffer, with coordinates as strings and the time in
	 * whole seconds (5,500 ms becomes 5).
	 */
	public void addCurrentGpsLocation()
	{
		Location location = getLocation();

		if ( location != null )
		{
			GpsLocation gpsLocation = new GpsLocation();

			gpsLocation.latitude = "" + location.getLatitude();
			gpsLocation.longtitude = "" + location.getLongitude();
			gpsLocation.timestamp = System.currentTimeMillis() / 1000;

			gpsLocations.add( gpsLocation );
		}
	}

	/**
	 * With no fix, the request carries 0, 0 through a NullLocation. lastActionRunning is "t"
	 * whenever lastAction is non-null, whatever its running flag is. The current position is
	 * buffered before the buffer is copied, so it goes out in this request; the buffer is then
	 * cleared so each point is sent once. Photos go into a new list, so later changes to
	 * lastPhotos leave the request's list as it was.
	 */
	public RuntimerRequest createRuntimerRequest()
	{
		RuntimerRequest runtimerRequest = new RuntimerRequest();

		Location location = getLocation();

		if ( location == null )
		{
			location = new NullLocation( 0, 0 );
		}

		runtimerRequest.latitude = location.getLatitude();
		runtimerRequest.longtitude = location.getLongitude();

		if ( getLastAction() != null &&
				getLastAction().action != null &&
				getLastAction().action.id != null )
		{
			runtimerRequest.lastActionId = getLastAction().action.id;
		}

		runtimerRequest.lastActionRunning = lastAction != null ? "t" : "f";

		addCurrentGpsLocation();

		runtimerRequest.gpsLocation = new ArrayList<GpsLocation>();
		runtimerRequest.gpsLocation.addAll( gpsLocations );

		gpsLocations.clear();

		runtimerRequest.unsyncedPhotoFiles = new ArrayList<Photo>( getLastPhotos() );

		return runtimerRequest;
	}

	/**
	 * A match is either the same reference, which covers two nulls, or an equal id. When nothing
	 * matches, this returns a new FavouriteTask with an empty name, never null.
	 */
	public FavouriteTask getFavouriteTaskById( String favouriteId )
	{
		for ( FavouriteTask favouriteTask : startupData.favouriteTasks )
		{
			if ( favouriteTask.id == favouriteId ||
					( favouriteTask.id != null && favouriteTask.id.equals( favouriteId ) ) )
			{
				return favouriteTask;
			}
		}

		FavouriteTask favouriteTask = new FavouriteTask();
		favouriteTask.name = "";

		return favouriteTask;
	}

	/**
	 * Searches the day plan before the week plan, so a day-plan task wins when both share an
	 * address. When nothing matches, this returns a blank Task instead of null.
	 */
	public Task getTaskByAddress( String address )
	{
		for ( Task t : startupData.dayPlan )
		{
			if ( t.address != null && t.address.equals( address ) )
			{
				return t;
			}
		}

		for ( Task t : startupData.weekPlan )
		{
			if ( t.address != null && t.address.equals( address ) )
			{
				return t;
			}
		}

		Task task = new Task();
		task.description = "";

		return task;
	}

	/**
	 * Same order as getTaskByAddress, but returns null when no code matches.
	 */
	public Task getTaskByCode( String code )
	{
		for ( Task t : startupData.dayPlan )
		{
			if ( t.code != null && t.code.equals( code ) )
			{
				return t;
			}
		}

		for ( Task t : startupData.weekPlan )
		{
			if ( t.code != null && t.code.equals( code ) )
			{
				return t;
			}
		}

		return null;
	}

	/**
	 * Any read or parse failure, including a missing file, gives new settings with default URLs.
	 * The latest-client URL is overwritten on both paths, and the version always comes from the
	 * running app.
	 */
	void createWDSettings()
	{
		try
		{
			wdSettings = mapper.readValue( FileList.getWdSettingsFile(), WDSettings.class );
			wdSettings.setLatestClientUrl( "https://portal.example/latest/wpda.apk" );
		}
		catch ( Exception e )
		{
			wdSettings = new WDSettings();
			wdSettings.setLatestClientUrl( "https://portal.example/latest/wpda.apk" );
			wdSettings.setServerUrl( "https://portal.example" );
		}

		wdSettings.setVersion( WDContext.wd.getVersionName() );
	}

	/**
	 * If the file cannot be read, the fallback user has an empty name and a zero-length password
	 * array, so neither field is null.
	 */
	void createLastUserSettings()
	{
		try
		{
			lastUserSettings = mapper.readValue( FileList.getLastUserSettingsFile(), WDLastUser.class );
		}
		catch ( Exception e )
		{
			lastUserSettings = new WDLastUser();
			lastUserSettings.name = "";
			lastUserSettings.password = new byte[0];
		}
	}

	/**
	 * A write failure is only logged; the caller gets no signal and the file may keep its old
	 * contents.
	 */
	public void saveWdSettings( WDSettings wdSettings )
	{
		try
		{
			mapper.writeValue( FileList.getWdSettingsFile(), wdSettings );
		}
		catch ( IOException e )
		{
			logger.error( "", e );
		}
	}

	public void saveLastUser( WDLastUser user )
	{
		try
		{
			mapper.writeValue( FileList.getLastUserSettingsFile(), user );
		}
		catch ( IOException e )
		{
			logger.error( "", e );
		}
	}

	public WDSettings getWdSettings()
	{
		return wdSettings;
	}

	public WDLastUser getLastUserSettings()
	{
		return lastUserSettings;
	}

	/**
	 * When GPS is off, this shows a message and returns without changing lastAction or queueing
	 * anything. Otherwise lastAction takes the task's code, summary and the request hash. The same
	 * hash goes on the queued LocalAction, which is how addStopTask finds it later.
	 */
	public void addStartTask( Task task, StartTaskActionRequest request )
			throws CommunicationException
	{
		if ( !WDContext.wd.isGpsEnabled() )
		{
			errorDialog.showMessage( R.string.gps_not_enabled );
		}
		else
		{
			request.setTask( task );

			lastAction = LastAction.getDefault( task.type );
			lastAction.running = true;
			lastAction.action.code = task.code;
			lastAction.action.description = task.summary;
			lastAction.action.hash = request.getHash();

			LocalAction localAction = new LocalAction( LocalActionType.task );
			localAction.setStartTaskActionRequest( request );
			localAction.setHash( request.getHash() );
			localAction.setLastAction( lastAction );

			queueManager.add( localAction );
		}
	}

	/**
	 * Works like addStartTask, but lastAction gets no code, only the hash and summary. The task
	 * converted from the favourite is added to the day plan so the lookups by address and code can
	 * find it.
	 */
	public void addFavouriteStartTask( FavouriteTask favouriteTask, StartFavouriteTaskRequest request )
			throws CommunicationException
	{
		if ( !WDContext.wd.isGpsEnabled() )
		{
			errorDialog.showMessage( R.string.gps_not_enabled );
		}
		else
		{
			request.setFavouriteTask( favouriteTask );

			Task task = favouriteTask.convertToFavouriteLocalTask();

			lastAction = LastAction.getDefault( task.type );
			lastAction.running = true;
			lastAction.action.hash = request.getHash();
			lastAction.action.description = task.summary;

			LocalAction localAction = new LocalAction( LocalActionType.favourite );
			localAction.setStartFavouriteTaskRequest( request );
			localAction.setHash( request.getHash() );
			localAction.setLastAction( lastAction );

			queueManager.add( localAction );

			startupData.dayPlan.add( task );
		}
	}

	/**
	 * lastAction is cleared before the lookup, so it stays null even when no saved action is found
	 * and the exception is thrown. The saved start is found by request hash, then by action id; it
	 * is marked stopped and queued again with the stop request attached.
	 */
	public void addStopTask( StopTaskActionRequest request )
			throws CommunicationException
	{
		lastAction = null;

		LocalAction localAction = queueManager.getLastSaveByHash( request.getHash() );

		if ( localAction == null )
		{
			localAction = queueManager.getLastSaveByActionId( request.getActionId() );
		}

		if ( localAction == null )
		{
			throw new CommunicationException( getString( R.string.cannot_stop_task ) );
		}

		localAction.setStopTaskActionRequest( request );
		localAction.setStopped( true );

		queueManager.add( localAction );
	}

	private String getString( int stringId )
	{
		return WDContext.wd.getString( stringId );
	}

	public void addStopTravelAction( StopTravelActionRequest request )
			throws CommunicationException
	{
		lastAction = null;

		LocalAction localAction = queueManager.getLastSaveByHash( request.getHash() );

		if ( localAction == null )
		{
			localAction = queueManager.getLastSaveByActionId( request.getActionId() );
		}

		if ( localAction == null )
		{
			throw new CommunicationException( getString( R.string.cannot_stop_travel ) );
		}

		localAction.setStopTravelActionRequest( request );
		localAction.setStopped( true );

		queueManager.add( localAction );
	}

	public void addStartTravel( StartTravelActionRequest req )
			throws CommunicationException
	{
		if ( !WDContext.wd.isGpsEnabled() )
		{
			errorDialog.showMessage( R.string.gps_not_enabled );
		}
		else
		{
			// Travel has no task, so the description is the localized on-road text and the action
			// is linked only by the request hash.
			lastAction = LastAction.getDefault( TaskType.TRAVEL );
			lastAction.running = true;
			lastAction.action.type = TaskType.TRAVEL;
			lastAction.action.description = onRoadString;

			LocalAction localAction = new LocalAction( LocalActionType.travel );
			localAction.setStartTravelActionRequest( req );
			localAction.setHash( req.getHash() );
			lastAction.action.hash = req.getHash();
			localAction.setLastAction( lastAction );

			queueManager.add( localAction );
		}
	}

	/**
	 * Restores lastAction from the newest saved action only if that action was never stopped; in
	 * any other case lastAction keeps its current value.
	 */
	public void loadLastActionFromJsonDisk()
			throws CommunicationException
	{
		LocalAction localAction = queueManager.getLastSave();

		if ( localAction != null )
		{
			if ( !localAction.isStopped() )
			{
				lastAction = localAction.getLastAction();
			}
		}
	}

	public boolean isLoggedIn()
	{
		return username != null && password != null;
	}

	public long getLastSync()
	{
		return lastSync;
	}

	public void setLastSync( long lastSync )
	{
		this.lastSync = lastSync;
	}

	public long getLastGps()
	{
		return lastGps;
	}

	public void setLastGps( long lastGps )
	{
		this.lastGps = lastGps;
	}

	public long getLastTrip()
	{
		return lastTrip;
	}

	public void setLastTrip( long lastTrip )
	{
		this.lastTrip = lastTrip;
	}

	/**
	 * True when there is no action, or the action has neither a hash nor a code to identify it to
	 * a stop request.
	 */
	public boolean cannotGetStart()
	{
		return ( lastAction == null ||
				lastAction.action == null ||
				( lastAction.action.hash == null && lastAction.action.code == null ) );
	}

	public boolean isNetworkAvailable()
	{
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		return ( networkInfo != null &&
				networkInfo.isAvailable() &&
				networkInfo.isConnected() );
	}

	/**
	 * isActionRunning and isTraveling differ only in whether the type code equals TRAVEL's, so for
	 * a running action exactly one of them is true.
	 */
	public boolean isActionRunning()
	{
		return ( lastAction != null &&
				lastAction.running &&
				lastAction.action != null &&
				lastAction.action.type.getCode() != TaskType.TRAVEL.getCode() );
	}

	public boolean isTraveling()
	{
		return ( lastAction != null &&
				lastAction.running &&
				lastAction.action != null &&
				lastAction.action.type.getCode() == TaskType.TRAVEL.getCode() );
	}

	public void setUsername( String username )
	{
		// The queue manager gets the name before the null check, so it is told about null names as
		// well.
		queueManager.setTechName( username );

		if ( username == null )
		{
			// Throw and catch only to log the call stack of the caller
			try
			{
				throw new Exception();
			}
			catch ( Exception ex )
			{
				logger.info( "Null user name when", ex );
			}
		}

		this.username = username;
	}

	public void setPassword( String password )
	{
		if ( password == null )
		{
			try
			{
				throw new Exception();
			}
			catch ( Exception ex )
			{
				logger.info( "Null password", ex );
			}
		}

		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public void deleteSynchronizedAction( LocalAction localAction )
	{
		queueManager.deleteAction( localAction );
	}

	/**
	 * Deletes every sync file the queue manager lists; the result of each delete is ignored.
	 */
	public void deleteSynchronizedActionAll()
	{
		for ( File file : queueManager.getListOfSyncFiles() )
		{
			file.delete();
		}
	}

	public void clearAction()
	{
		lastAction = null;
	}

	/**
	 * Marks every matching task in both plans, not just the first match.
	 */
	public void updateTaskStatusToSolved( Task task )
	{
		for ( Task w : startupData.weekPlan )
		{
			if ( w.code.equals( task.code ) )
			{
				w.status = Status.SOLVED;
			}
		}

		for ( Task d : startupData.dayPlan )
		{
			if ( d.code.equals( task.code ) )
			{
				d.status = Status.SOLVED;
			}
		}
	}

	public void addLastPhoto( Photo lastPhoto )
	{
		lastPhotos.add( lastPhoto );
	}

	public List<Photo> getLastPhotos()
	{
		return lastPhotos;
	}

	/**
	 * Builds a one-item list from the current fix, or "0", "0" when there is none; it does not
	 * touch the GPS buffer.
	 */
	public List<GpsLocation> getGpsLocation()
	{
		ArrayList<GpsLocation> gpsLocationList = new ArrayList<GpsLocation>();
		GpsLocation gpsLocation = new GpsLocation();

		Location location = getLocation();

		if ( location != null )
		{
			gpsLocation.longtitude = "" + location.getLongitude();
			gpsLocation.latitude = "" + location.getLatitude();
		}
		else
		{
			gpsLocation.longtitude = "0";
			gpsLocation.latitude = "0";
		}

		gpsLocationList.add( gpsLocation );

		return gpsLocationList;
	}

	/**
	 * Free bytes = available blocks × block size; for example, 1,000 blocks of 4,096 bytes gives
	 * 4,096,000.
	 */
	public long getFreeSpace()
	{
		File path = Environment.getExternalStorageDirectory();

		StatFs stat = new StatFs( path.getPath() );
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public Object getPhotoLock()
	{
		return photoLock;
	}

	/**
	 * Deletes each file and then empties the list under photoLock, so no other locked operation
	 * sees a half-cleared list.
	 */
	public void clearPhotosAction()
	{
		synchronized ( photoLock )
		{
			for ( Photo lastPhoto : lastPhotos )
			{
				lastPhoto.getFile().delete();
			}

			lastPhotos.clear();
		}
	}

	public void deletePhoto( Photo photo )
	{
		synchronized ( photoLock )
		{
			photo.getFile().delete();
			lastPhotos.remove( photo );
		}
	}

	/**
	 * Each photo is minified in place; a failure is logged and the loop moves on to the next
	 * photo.
	 */
	public void recompressPhotosAction()
	{
		synchronized ( photoLock )
		{
			for ( Photo lastPhoto : lastPhotos )
			{
				try
				{
					PhotoMinifier.minifyBitmapFile( lastPhoto.getFile() );
				}
				catch ( Exception ex )
				{
					logger.error( "Some of the photos were not synchronized: " + lastPhoto.getFile().getName(), ex );
				}
			}
		}
	}
}
