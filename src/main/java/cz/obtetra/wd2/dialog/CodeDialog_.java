/*
 * Concrete CodeDialog built from a Context. init_ fills the activity, data model, client and error
 * reporter from their own factories, and afterSetContentView_ finishes those collaborators and
 * then runs postConstruct, but only when the context is an Activity.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.model.DataModel_;

public final class CodeDialog_
        extends CodeDialog {
    private Context context_;

    private CodeDialog_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if ((context_ instanceof Activity)) {
            ((DataModel_) dataModel).afterSetContentView_();
            ((WorkusClient_) client).afterSetContentView_();
            ((ErrorDialog_) errorDialog).afterSetContentView_();
            postConstruct();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = (Activity) context_;
        }
        // With a non-Activity context the activity field stays unset.
        if ((context_ instanceof Activity))
            this.context = ((Activity) context_);
        this.dataModel = DataModel_.getInstance_(context_);
        this.client = WorkusClient_.getInstance_(context_);
        this.errorDialog = ErrorDialog_.getInstance_(context_);
    }

    public static CodeDialog_ getInstance_(Context context) {
        return new CodeDialog_(context);
    }

    /**
     * Swaps in a new context and rebuilds all three collaborators from it; postConstruct is not
     * rerun here.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
