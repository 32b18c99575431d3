/*
 * Wraps RunningTravelActivity so that its model and dialogs are set before its own onCreate, its
 * title, timer, information and distance views are bound after the layout is set, and
 * endTravelActivity always executes on the main thread. onCreate calls init_, then the superclass,
 * then setContentView, whose overloads all end in afterSetContentView_, which binds the fields,
 * runs each bean's hook and then postConstruct.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection, view binding and thread dispatch for
 * RunningTravelActivity.
 */
public final class RunningTravelActivity_
    extends RunningTravelActivity
{

    /**
     * Bound to the Looper of the thread that instantiates the activity, the main thread for
     * framework-started activities; endTravelActivity posts through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_travel);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
    }

    private void afterSetContentView_() {
        titleText = ((TextView) findViewById(R.id.running_travel_title));
        // Each lookup yields null if the id is missing from the current layout, and a view of
        // another type throws ClassCastException at the cast.
        timerText = ((TextView) findViewById(R.id.timer_show));
        informationText = ((TextView) findViewById(R.id.running_travel_information));
        distanceEdit = ((EditText) findViewById(R.id.running_travel_distance));
        ((DataModel_) dataModel).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        // Called after the views are bound and all three bean hooks have run, so postConstruct can
        // use them; it repeats on any later setContentView call.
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
    public void endTravelActivity() {
        // Returns at once, so it can be called from any thread; the superclass's endTravelActivity
        // runs later on the main thread, and a RuntimeException there is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    RunningTravelActivity_.super.endTravelActivity();
                } catch (RuntimeException e) {
                    Log.e("RunningTravelActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
