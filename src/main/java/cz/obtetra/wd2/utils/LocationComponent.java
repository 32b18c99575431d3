/*
 * Keeps the latest location reported by the system's network, passive and GPS providers as an
 * app-wide singleton bean. After injection it subscribes itself to every present provider,
 * onLocationChanged keeps a reading only when it is newer, and getCurrentLocation returns whatever
 * is held. Before any update it returns the fallback from NullLocation.getPrague().
 */
package cz.obtetra.wd2.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.api.Scope;

import cz.obtetra.wd2.model.NullLocation;

/**
 * Lokace
 *
 */
@EBean(scope = Scope.Singleton)
public class LocationComponent implements LocationListener {

	@SystemService LocationManager locationManager;
	/**
	 * Replaced only by readings whose getTime() is later than this fallback's time.
	 */
	Location freshest = NullLocation.getPrague();

	@AfterInject
	void afterInject() {

		// Register the listener with the Location Manager to receive location updates
        long timeInterval = 60000;
        float minDistance = 100;
		// A device may lack the network or GPS provider; asking an unknown provider throws.
		if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeInterval, minDistance, this);
		}
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,timeInterval, minDistance, this);
		if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeInterval, minDistance, this);
		}

	}
	
	public Location getCurrentLocation() {
		return freshest;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only timestamps are compared, so a newer but coarser network fix replaces an older GPS
		// fix, and a reading with the same time is dropped.
		if (location.getTime() > freshest.getTime()) {
			freshest = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	
}
