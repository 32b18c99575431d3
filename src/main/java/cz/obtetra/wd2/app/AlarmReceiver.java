package cz.obtetra.wd2.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	static PendingIntent sender = null;
	static boolean stopping = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Removes the sticky copy of this broadcast so that receivers registered later do not get
		// it again.
		context.removeStickyBroadcast(intent);

		Intent serviceIntent = new Intent(context, WDIntentService_.class);		
		context.startService(serviceIntent);
		
	}

	/**
	 * 
	 * @param scheduleAt
	 *            delay in ms after which the next alarm should be triggered
	 */
	public static void startAlarm( long scheduleAt ) {
		if ( !stopping ) {
			// Delays under 100 ms are raised to 100 ms. Only whole seconds reach the calendar, so
			// 2500 ms schedules 2 s ahead and anything under 1000 ms schedules for the current
			// second.
			if ( scheduleAt < 100 ) {
				scheduleAt = 100;
			}
			Calendar cal = Calendar.getInstance();
			cal.add( Calendar.SECOND, (int) (scheduleAt / 1000) );

			// Create a new PendingIntent and add it to the AlarmManager
			Intent intent = new Intent( WDContext.wd, AlarmReceiver.class );
			// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
			// set() replaces the earlier alarm rather than adding another.
			sender = PendingIntent.getBroadcast( WDContext.wd, 13215, intent, PendingIntent.FLAG_UPDATE_CURRENT );
			AlarmManager am = (AlarmManager) WDContext.wd.getSystemService( Context.ALARM_SERVICE );
			am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );
		}
	}


	/**
	 * Cancels the pending alarm and prevents scheduling of new ones.
	 */
	public static void stopAlarm() {
		// Set before cancelling, so startAlarm schedules nothing from this point on.
		stopping = true;
		if ( sender != null ) {
			sender.cancel();
		}
	}
}
