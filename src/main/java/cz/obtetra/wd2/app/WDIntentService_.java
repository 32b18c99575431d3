/*
 * Sets the service's data model, background task and location beans before super.onCreate runs, so
 * onCreate and everything after it finds them filled.
 */
package cz.obtetra.wd2.app;

import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.utils.LocationComponent_;

/**
 * Subclass that supplies bean injection for WDIntentService. The beans are set before
 * super.onCreate, so they are ready when onHandleIntent runs.
 */
public final class WDIntentService_
    extends WDIntentService
{

    @Override
    public void onCreate() {
        // This order matters: the beans must exist before the parent's onCreate.
        init_();
        super.onCreate();
    }

    private void init_() {
        dataModel = DataModel_.getInstance_(this);
        backgroundTasks = WDBackgroundTasks_.getInstance_(this);
        locationComponent = LocationComponent_.getInstance_(this);
    }

}
