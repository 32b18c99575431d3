/*
 * Wires up UpdateActivity at runtime. onCreate sets the data model, server connector and both
 * dialogs before the parent's onCreate, then sets the update layout. Each setContentView overload
 * then finishes the four beans and calls postConstruct, in that order. onUpdate moves the parent's
 * handler to the BackgroundExecutor, so a click returns at once and the work runs off the main
 * thread. Any RuntimeException from it is logged and dropped.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.client.WorkusConnector_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection and thread dispatch for UpdateActivity. The background
 * click handler is public here so the layout's android:onClick can reach it.
 */
public final class UpdateActivity_
    extends UpdateActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans first, so the parent's onCreate can already rely on them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This triggers afterSetContentView_ through the override below.
        setContentView(R.layout.activity_update);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        workusConnector = WorkusConnector_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
    }

    /**
     * There are no view fields to bind here, only the beans to finish.
     */
    private void afterSetContentView_() {
        ((DataModel_) dataModel).afterSetContentView_();
        ((WorkusConnector_) workusConnector).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        // Called only after all four beans have run their own afterSetContentView_.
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

    @Override
    public void onUpdate(final View v) {
        // The view passed in is captured by the runnable and reaches the parent unchanged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Goes to the parent's body; calling onUpdate here would schedule itself
                    // again.
                    UpdateActivity_.super.onUpdate(v);
                } catch (RuntimeException e) {
                    Log.e("UpdateActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
