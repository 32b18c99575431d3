/*
 * Wires LocationComponent as a process-wide singleton. getInstance_ builds one instance on first
 * call, fills locationManager from the system service and then runs afterInject, so provider
 * registration happens once.
 */
package cz.obtetra.wd2.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

public final class LocationComponent_
        extends LocationComponent {

    private static LocationComponent_ instance_;

    public void rebind(Context context) {
    }

    public static LocationComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored, so the singleton holds no reference to the
            // Activity it was first asked from.
            instance_ = new LocationComponent_(context.getApplicationContext());
        }
        return instance_;
    }

    private LocationComponent_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof android.app.Activity)) {
        }
    }

    private Context context_;

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Must run before afterInject, which calls locationManager to register for updates.
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        afterInject();
    }

}
