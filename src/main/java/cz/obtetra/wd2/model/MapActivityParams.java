/*
 * Carries map-screen options; it is Serializable so it can travel as one object. The fluent
 * setters and addTag return this, so calls can chain, for example new
 * MapActivityParams().viewOnly(true).addTag(p).centerViewOn(p).
 */
package cz.obtetra.wd2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapActivityParams implements Serializable
{
	boolean viewOnly;
	PositionParams centerViewOn;
	/**
	 * Starts empty, so getShowTags never returns null.
	 */
	List<PositionParams> showTags = new ArrayList<PositionParams>();

	public PositionParams getCenterViewOn()
	{
		return centerViewOn;
	}

	public List<PositionParams> getShowTags()
	{
		return showTags;
	}

	public MapActivityParams addTag( PositionParams positionParams )
	{
		showTags.add( positionParams );

		return this;
	}

	public MapActivityParams centerViewOn( PositionParams positionParams )
	{
		centerViewOn = positionParams;
		return this;
	}

	public boolean isViewOnly()
	{
		return viewOnly;
	}

	public MapActivityParams viewOnly( boolean viewOnly )
	{
		this.viewOnly = viewOnly;
		return this;
	}
}
