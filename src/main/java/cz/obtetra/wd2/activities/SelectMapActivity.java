/*
 * Shows a map where the user taps a point to choose a GPS position, or, in view-only mode, just
 * shows tagged points; the choice is returned by sticky broadcast. Overlay index 0 holds the "you
 * are here" marker. postConstruct adds it first, the broadcast receiver replaces it when a new
 * location arrives, and clearOverlay keeps it while dropping every other overlay.
 * dispatchTouchEvent turns short taps on the map into onClick, which redraws the pick marker and
 * stores the position that okClick sends.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.DrawableRes;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDMapActivity;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.MapActivityParams;
import cz.obtetra.wd2.model.NullLocation;
import cz.obtetra.wd2.model.PositionParams;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;

import org.apache.log4j.Logger;

@EActivity
@OptionsMenu(R.menu.map_menu)
public class SelectMapActivity extends WDMapActivity {

	Logger logger = Logger.getLogger(SelectMapActivity.class);

	@Bean
	DataModel dataModel;

	/**
	 * Last point shown as "you are here"; also the default map centre when the params give no
	 * centerViewOn.
	 */
	GeoPoint currentPosition;
	
	Position position;
	
	@ViewById(R.id.mapview)
	MapView mapView;

	@DrawableRes(R.drawable.red_accessibility)
	Drawable imgYouAreHere;

	@DrawableRes(R.drawable.red_location2)
	Drawable imgPicker;

	@Bean
	ErrorDialog errorDialog;

	@Extra("TRAVEL_FROM")
	Boolean from;

	@Extra("MAP_PARAMS")
	MapActivityParams mapActivityParams;

	/**
	 * Where the last touch went down; compared on release to tell a tap from a drag.
	 */
	float xOnClickDetect;
	float yOnClickDetect;
	
	/**
	 * Read from the MAP_PARAMS extra in centerMapAndCreateOverlay; when true, taps pick nothing
	 * and OK behaves like cancel.
	 */
	boolean viewOnly;
	boolean satellite;
	
	void updateLocation(Location loc) {
		recreateYouAreHereOverlay(loc);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("Oncreate");
		// The debuggable flag of the installed package chooses between two layouts; the same views
		// are looked up later whichever one is used.
		if (isDebugBuild()) {
			setContentView(R.layout.map_dbg);
		} else {
			setContentView(R.layout.map);
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("CURRENT_LOCATION")) {
				// The location comes as a sticky broadcast; removing it stops the same update from
				// being delivered again on the next registerReceiver in onResume.
				removeStickyBroadcast(intent);
				Location loc = intent.getParcelableExtra("CURRENT_LOCATION");
				updateLocation(loc);
			}
		}
	};

	@AfterViews
	void postConstruct() {
		mapView.setBuiltInZoomControls(false);
		// Runs first so its marker lands at overlay index 0 and currentPosition is set before
		// centerMapAndCreateOverlay uses it as the default centre.
		createYouAreHereOverlay();
		createZoomControls();
		centerMapAndCreateOverlay();
		// viewOnly is only known once centerMapAndCreateOverlay has read the params, so this check
		// must come after that call.
		if (viewOnly) {
			Button buttonCancel = (Button) findViewById(R.id.map_cancel_btn);
			buttonCancel.setVisibility(View.GONE);
		}
		mapView.getController().setZoom(13);
	}

	void centerMapAndCreateOverlay() {
		GeoPoint gp = currentPosition;
		if (mapActivityParams != null) {
			viewOnly = mapActivityParams.isViewOnly();
			if (mapActivityParams.getCenterViewOn() != null) {
				gp = mapActivityParams.getCenterViewOn().toGeoPoint();
			}
			// Each tag gets its own overlay holding one item, all added after index 0.
			for (PositionParams pp : mapActivityParams.getShowTags()) {
				SelectMapOverlay mapOverlay = new SelectMapOverlay(imgPicker, this);
				OverlayItem item = new OverlayItem(pp.toGeoPoint(), pp.getTitle(), pp.getDescription());

				mapOverlay.addOverlay(item);
				mapView.getOverlays().add(mapOverlay);
			}

		}
		mapView.getController().setCenter(gp);
	}

	void createZoomControls() {
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoom);
		View zoomView = mapView.getZoomControls();
		zoomLayout.addView(zoomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mapView.displayZoomControls(true);
	}

	String geoPointToString(GeoPoint p) {
		// GeoPoint stores microdegrees; dividing by the float 1e6f gives degrees at float
		// precision, e.g. latitudeE6 12345678 gives about 12.345678.
		return "L: " + p.getLatitudeE6() / 1e6f + ", G: " + p.getLongitudeE6() / 1e6f;
	}

	void recreateYouAreHereOverlay(Location loc) {
		// Create new one
		SelectMapOverlay youAreHereOverlay = new SelectMapOverlay(imgYouAreHere, this);
		// A missing location or a NullLocation falls back to NullLocation.getPrague(), so the
		// marker always has a point.
		if (loc == null || loc instanceof NullLocation) {
			loc = NullLocation.getPrague();
		}
		currentPosition = PositionParams.fromLocation(loc).toGeoPoint();
		OverlayItem overlayitem = new OverlayItem(currentPosition, getResources().getString(R.string.you_are_here), geoPointToString(currentPosition));

		youAreHereOverlay.addOverlay(overlayitem);
		// Replaces the marker at index 0 rather than appending, so repeated location updates don't
		// pile up overlays.
		mapView.getOverlays().set(0, youAreHereOverlay);
	}

	void createYouAreHereOverlay() {
		SelectMapOverlay youAreHereOverlay = new SelectMapOverlay(imgYouAreHere, this);
		Location loc = dataModel.getLocation();
		if (loc == null || loc instanceof NullLocation) {
			loc = NullLocation.getPrague();
		}

		currentPosition = PositionParams.fromLocation(loc).toGeoPoint();
		OverlayItem itemYouAreHere = new OverlayItem(currentPosition, getResources().getString(R.string.you_are_here), geoPointToString(currentPosition));

		youAreHereOverlay.addOverlay(itemYouAreHere);
		mapView.getOverlays().add(youAreHereOverlay);
	}

	void clearOverlay() {
		// Keeps only the overlay at index 0, the "you are here" marker, and drops the pick marker
		// and any tag overlays.
		Overlay ov = mapView.getOverlays().remove(0);
		mapView.getOverlays().clear();
		mapView.getOverlays().add(ov);
	}

	void addOverlay(SelectMapOverlay ov) {
		mapView.getOverlays().add(ov);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The map sees every event first, so panning and zooming still work; the result is forced
		// to true only for a detected tap.
		boolean result = super.dispatchTouchEvent(event);
		if (!viewOnly) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				xOnClickDetect = event.getX();
				yOnClickDetect = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// a tap counts as a click only when the finger barely moved, and only on the map,
				// not on the buttons and zoom controls beside it
				Rect map = new Rect();
				mapView.getGlobalVisibleRect(map);
				if (Math.abs(xOnClickDetect - event.getX()) < 5 && Math.abs(yOnClickDetect - event.getY()) < 5
						&& map.contains((int) event.getX(), (int) event.getY())) {
					onClick(event);
					result = true;
				}
			}
		}
		return result;
	}

	public boolean isDebugBuild() {
		// Starts as true, so a failed package lookup counts as a debug build.
		boolean back = true;
		try {
			PackageManager manager = WDContext.wd.getPackageManager();
			PackageInfo info = manager.getPackageInfo(WDContext.wd.getPackageName(), 0);
			// Non-zero when the package is marked debuggable.
			int result = info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE;
			if (result == 0) {
				back = false;
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return back;
	}

	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void okClick(View v) {
		// In view-only mode nothing can have been picked, so OK just cancels.
		if (viewOnly) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			if (position == null) {
				errorDialog.showMessage(R.string.location_must_not_be_empty);
			} else {
				Intent intent = new Intent("TRAVEL_ACTIVITY");
				intent.putExtra("POSITION", position);
				if (from) {
					intent.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_FROM_POSITION", position);
				} else {
					intent.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_TO_POSITION", position);
				}
				sendStickyBroadcast(intent);
				finish();
			}
		}

	}

	public void onClick(MotionEvent event) {
		clearOverlay();
		// Converts the touch pixel to a map point; the pick marker is drawn there after
		// clearOverlay removed the old one.
		GeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
		SelectMapOverlay ov = new SelectMapOverlay(imgPicker, this);
		OverlayItem item = new OverlayItem(point, "", "");
		ov.addOverlay(item);
		addOverlay(ov);
		Position pos = Position.getDefault();
		pos.type = PositionType.gps;
		// Microdegrees to degrees as doubles, e.g. 12345678 becomes 12.345678.
		pos.data.latitude = point.getLatitudeE6() / 1e6;
		pos.data.longitude = point.getLongitudeE6() / 1e6;
		this.position=pos;
	}

	public void onBackPressed() {
		cancelClick(null);
	}

	@OptionsItem(R.id.map_menu_satelite)
	public void switchSatellite() {
		satellite = !satellite;
		mapView.setSatellite(satellite);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		// Listens for SETTINGS_ACTIVITY broadcasts only while resumed; onPause unregisters the
		// receiver, so the two calls must stay paired.
		registerReceiver(receiver, new IntentFilter("SETTINGS_ACTIVITY"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("Pause");
		unregisterReceiver(receiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.info("Stop");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logger.info("Lowmemory");

	}

}
