/*
 * Runs the periodic alarm work on the service's background worker thread. Each run drops the
 * sticky intent that started it, pushes the current location into the data model and rebroadcasts
 * it, then checks the GPS, sync and traveling timers against the last-run timestamps kept in the
 * data model. It then re-arms the alarm, using the trip interval while traveling and the normal
 * GPS interval otherwise. The timestamps live in the data model, so each check fires only once per
 * interval across runs.
 */
package cz.obtetra.wd2.app;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EService;

import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.utils.LocationComponent;

import org.apache.log4j.Logger;

/**
 * Main application service
 */
@EService
public class WDIntentService extends IntentService {
	
	/**
	 * Logger
	 */
	Logger logger = Logger.getLogger(WDIntentService.class);
	
	@Bean
	DataModel dataModel;
	
	@Bean
	WDBackgroundTasks backgroundTasks;
	
	@Bean
	LocationComponent locationComponent;
	
	public WDIntentService() {
		super ("wdintentservice");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Removes the sticky broadcast that matches this intent, so it is not delivered again to
		// receivers registered later.
		removeStickyBroadcast(intent);
		
		synchronize();
	}
	
	/**
	 * Main timer event
	 */
	void synchronize() {
		
		// This service can be started even if app is closing
		if (WDContext.wd == null) {
			// This return is outside the try, so the finally block does not run and no next alarm
			// is scheduled.
			return;
		}
		
		try {
			Log.e("WD", "Timer asked");
			
			// Update current location to model
			Location location = locationComponent.getCurrentLocation();
			
			if (location != null) {
				dataModel.setLocation(location);
				
				// Sent sticky so that a receiver registered afterwards still gets the last known
				// location.
				Intent locationIntent = new Intent ("SETTINGS_ACTIVITY");
                locationIntent.putExtra("CURRENT_LOCATION", location);
                WDContext.wd.sendStickyBroadcast(locationIntent);
			}
			
			// One timestamp is shared by all three handlers, so they compare against the same
			// instant.
			long current = System.currentTimeMillis();
			
			handleGps (current);
			
			handleSync (current);
			
			handleTraveling (current);
			
		} catch (Exception e) {
			// Any failure from the location lookup or a handler is logged here, and the alarm is
			// still re-armed below.
			logger.error("", e);
		} finally {
			// Get next timer event
			long timer = getNextTimerEvent ();
			
			Log.e("WD", "Next timer interval:" + timer + "ms");
			
			// Register next timer interval
			AlarmReceiver.startAlarm (timer);
		}
	}
	
	/**
	 * Calculate next timer event
	 */
	private long getNextTimerEvent () {
		// Handle GPS
		long ret;
		
		if (dataModel.isTraveling ()) {
			ret = dataModel.getStartupData().tripGpsTimerInterval;
		}
		else {
			ret = dataModel.getStartupData().gpsTimerInterval;
		}
		
		return ret;
	}
	
	/**
	 * Handle traveling
	 */
	void handleTraveling (long current) {
		if (dataModel.isTraveling ()) {
			long timer = dataModel.getStartupData().tripGpsTimerInterval;
			
			// Uses a strict comparison, unlike handleGps: with lastTrip 1000, interval 30000 and
			// current 31000, the gap 30000 is not greater, so no point is added this run.
			if (current - dataModel.getLastTrip() > timer) {
				Log.d("WD", (current - dataModel.getLastTrip()) + ", handleTraveling: current=" + current + ", lastSync=" + dataModel.getLastTrip() + ", tripGpsTimerInterval=" + dataModel.getStartupData().tripGpsTimerInterval);
				
				dataModel.setLastTrip(current);
				dataModel.addCurrentGpsLocation ();
			}
		}
	}
	
	/**
	 * Handle GPS
	 */
	void handleGps (long current) {
		// Handle GPS
		long timer = dataModel.getStartupData().gpsTimerInterval;
		
		// While traveling, lastGps still advances but the point is left to handleTraveling, so one
		// run never adds it twice.
		if (current - dataModel.getLastGps() >= timer) {
			Log.d ("WD", (current - dataModel.getLastGps()) + ", handleGps: current=" + current + ", lastGps=" + dataModel.getLastGps() + ", gpsTimerInterval=" + dataModel.getStartupData().gpsTimerInterval);
			
			dataModel.setLastGps(current);
			
			// Only if not traveling
			if (!dataModel.isTraveling()) {
				dataModel.addCurrentGpsLocation();
			}
		}
	}
	
	/**
	 * Handle synchronization
	 */
	void handleSync (long current) {
		// Handle synchronization if needed
		long timer = dataModel.getStartupData().mainTimerInterval;
		
		if (current - dataModel.getLastSync() >= timer) {
			Log.d("WD", "handleSync: current=" + current +  ", lastSync=" + dataModel.getLastSync() + ", mainTimerInterval=" + dataModel.getStartupData().mainTimerInterval);
			
			// Stored before synchronizing, so if synchronizeData throws, the next attempt still
			// waits a full mainTimerInterval.
			dataModel.setLastSync(current);
			backgroundTasks.synchronizeData(false, false);
		}
	}
}
