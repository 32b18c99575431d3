/*
 * Keeps one process-wide WorkusConnector: getInstance_ builds it on the first call from the
 * application context. The constructor then fills the inherited mapper and dataModel from their
 * own getInstance_ factories before afterInject runs. afterSetContentView_ passes the call on to
 * both only when the stored context is an Activity.
 */
package cz.obtetra.wd2.client;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cz.obtetra.wd2.app.WDObjectMapper_;
import cz.obtetra.wd2.model.DataModel_;

public final class WorkusConnector_
    extends WorkusConnector
{

    /**
     * Created lazily by getInstance_. Later calls return this same object and ignore their context
     * argument.
     */
    private static WorkusConnector_ instance_;
    private Context context_;

    private WorkusConnector_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((WDObjectMapper_) mapper).afterSetContentView_();
            ((DataModel_) dataModel).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = (Activity) this.context_;
        }
        // Both collaborators are assigned before afterInject so that hook can rely on them.
        mapper = WDObjectMapper_.getInstance_(context_);
        dataModel = DataModel_.getInstance_(context_);
        afterInject();
    }

    public static WorkusConnector_
        getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WorkusConnector_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
