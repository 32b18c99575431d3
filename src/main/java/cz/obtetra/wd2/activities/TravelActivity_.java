/*
 * Wires up TravelActivity at runtime. onCreate first fills the error dialog, wait dialog and data
 * model fields, then runs the parent and sets the travel layout. Every setContentView overload,
 * once the parent has attached the view, binds the from and to fields and the ride button,
 * finishes the three beans and calls postConstruct, so postConstruct always sees bound views.
 * startTaskWithQuestion is queued on the main thread, and startTaskAction runs on the
 * BackgroundExecutor. Both log any RuntimeException from the parent and drop it.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.types.Task;

/**
 * Subclass that supplies bean injection, view binding and thread dispatch for TravelActivity.
 */
public final class TravelActivity_
    extends TravelActivity
{

    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity,
     * which for an activity is the main thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The beans are set before super.onCreate, so any use of them in the parent's onCreate
        // finds them filled.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This goes through the override below, which binds the views and runs postConstruct
        // before onCreate returns.
        setContentView(R.layout.travel);
    }

    private void init_(Bundle savedInstanceState) {
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
    }

    private void afterSetContentView_() {
        fromTxt = ((EditText) findViewById(R.id.travel_txt_from));
        toTxt = ((EditText) findViewById(R.id.travel_txt_to));
        rideButton = ((Button) findViewById(R.id.travel_btn_onroad));
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((DataModel_) dataModel).afterSetContentView_();
        // Runs last, after every view field and bean is ready.
        postConstruct();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding comes after the real content is attached; findViewById before this point would
        // find none of the layout's views.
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
    public void startTaskWithQuestion(final Task task) {
        // The call returns at once, and the parent's method runs later from the main queue, even
        // when this is called from another thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // Calls the parent's body, not this override, which would only post itself
                    // again.
                    TravelActivity_.super.startTaskWithQuestion(task);
                } catch (RuntimeException e) {
                    Log.e("TravelActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void startTaskAction(final Task task) {
        // Runs the parent's startTaskAction off the calling thread; AppTest swaps in an executor
        // that runs it inline.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TravelActivity_.super.startTaskAction(task);
                } catch (RuntimeException e) {
                    // The failure is only logged under this class's tag, so the caller never
                    // learns of it.
                    Log.e("TravelActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
