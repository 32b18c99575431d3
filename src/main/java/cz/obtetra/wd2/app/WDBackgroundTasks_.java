/*
 * Subclass that builds one shared WDBackgroundTasks from the application context. It fills the
 * preferences, the notification, connectivity and telephony services, and the data model and
 * client singletons, then calls afterInject.
 */
package cz.obtetra.wd2.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.model.DataModel_;

public final class WDBackgroundTasks_ extends WDBackgroundTasks
{


    private Context context_;
    private static WDBackgroundTasks_ instance_;

    private WDBackgroundTasks_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((DataModel_) dataModel).afterSetContentView_();
            ((WorkusClient_) client).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        preferences = new WDPreferences_(context_);
        notificationManager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        dataModel = DataModel_.getInstance_(context_);
        client = WorkusClient_.getInstance_(context_);
        // Must run last, because afterInject registers its listener with the telephonyManager set
        // above.
        afterInject();
    }

    /**
     * The first caller's application context fixes the instance; later calls ignore their
     * argument.
     */
    public static WDBackgroundTasks_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WDBackgroundTasks_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the original context stays in use.
     */
    public void rebind(Context context) {
    }

}
