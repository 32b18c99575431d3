/*
 * Builds the DataModel singleton. The first getInstance_ call creates it with the application
 * context, and init_ then resolves the string resource, the connectivity service and the mapper,
 * error-dialog and queue-manager singletons before calling afterInject. Those fields must be set
 * first, because afterInject reads settings through mapper.
 */
package cz.obtetra.wd2.model;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.app.WDObjectMapper_;
import cz.obtetra.wd2.dialog.ErrorDialog_;

public final class DataModel_
    extends DataModel
{
    private Context context_;
    /**
     * Created once and returned by every later getInstance_ call.
     */
    private static DataModel_ instance_;

    private DataModel_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards the call to the injected beans only when the held context is an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((WDObjectMapper_) mapper).afterSetContentView_();
            ((ErrorDialog_) errorDialog).afterSetContentView_();
            ((QueueManager_) queueManager).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        onRoadString = context_.getResources().getString(R.string.onroad);
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        mapper = WDObjectMapper_.getInstance_(context_);
        errorDialog = ErrorDialog_.getInstance_(context_);
        queueManager = QueueManager_.getInstance_(context_);
        afterInject();
    }

    public static DataModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Holds the application context instead of the caller's, so the singleton does not
            // keep an Activity alive.
            instance_ = new DataModel_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
