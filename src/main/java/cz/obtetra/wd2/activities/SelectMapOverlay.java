/*
 * Holds a marker drawable, a context and an ordered list of overlay items for a map layer, to
 * which items are only ever appended.
 */
package cz.obtetra.wd2.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map layer showing its items with one marker.
 */
public class SelectMapOverlay extends Overlay {

	Drawable marker;
	Context context;
	/**
	 * Starts empty and keeps insertion order; adding the same item twice stores it twice.
	 */
	List<OverlayItem> items = new ArrayList<OverlayItem>();

	public SelectMapOverlay(Drawable marker, Context context) {
		this.marker = marker;
		this.context = context;
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
	}
}
