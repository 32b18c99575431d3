/*
 * Prepares SelectTaskActivity and routes synchronize onto the main thread. Beans and the
 * TRAVEL_FROM extra are set up before the superclass onCreate, and the select_task layout then
 * triggers bean setup and postConstruct. Each synchronize call is queued on a Handler instead of
 * running inline.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection, extra injection, view binding and thread dispatch for
 * SelectTaskActivity.
 */
public final class SelectTaskActivity_
    extends SelectTaskActivity
{

    /**
     * Created during construction, so it is tied to the looper of the constructing thread, which
     * for an activity is the main thread. Posted work therefore runs on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_task);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        injectExtras_();
    }

    private void afterSetContentView_() {
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        postConstruct();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("TRAVEL_FROM")) {
                try {
                    // A mismatched type throws at this assignment and is logged, and the extra is
                    // skipped.
                    from = cast_(extras_.get("TRAVEL_FROM"));
                } catch (ClassCastException e) {
                    Log.e("SelectTaskActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private<T> T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Returns at once. The superclass synchronize runs later on the Handler's thread, after the
     * current message finishes, so callers cannot assume it has run when this call returns.
     */
    @Override
    public void synchronize() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SelectTaskActivity_.super.synchronize();
                } catch (RuntimeException e) {
                    // A RuntimeException from the superclass is logged and swallowed here, so it
                    // never reaches the looper or the caller.
                    Log.e("SelectTaskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
