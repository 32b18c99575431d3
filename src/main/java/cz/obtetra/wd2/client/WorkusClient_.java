/*
 * Supplies the single WorkusClient instance for the application. getInstance_ creates it on the
 * first call, bound to the application context, and returns the same object after that. The
 * private constructor runs init_, which fills the queue manager, connector, mapper and data model
 * fields from their own getInstance_ methods.
 */
package cz.obtetra.wd2.client;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.app.WDObjectMapper_;
import cz.obtetra.wd2.model.DataModel_;

public final class WorkusClient_
    extends WorkusClient
{

    private static WorkusClient_ instance_;
    private Context context_;

    private WorkusClient_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards the call to the four beans only when the stored context is an Activity; otherwise
     * it does nothing.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((QueueManager_) queueManager).afterSetContentView_();
            ((WorkusConnector_) connector).afterSetContentView_();
            ((WDObjectMapper_) mapper).afterSetContentView_();
            ((DataModel_) dataModel).afterSetContentView_();
        }
    }

    public void rebind(Context context) {
    }

    /**
     * Casts the stored context to Activity, so a ClassCastException follows when it is not an
     * Activity.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        queueManager = QueueManager_.getInstance_(context_);
        connector = WorkusConnector_.getInstance_(context_);
        mapper = WDObjectMapper_.getInstance_(context_);
        dataModel = DataModel_.getInstance_(context_);
    }

    public static WorkusClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored rather than the caller's context, so the
            // long-lived singleton does not hold on to an Activity.
            instance_ = new WorkusClient_(context.getApplicationContext());
        }
        return instance_;
    }

}
