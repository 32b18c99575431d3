/*
 * Wraps RunningActionActivity so that its beans and the TASK and FAVOURITE_TASK extras are set
 * before its own onCreate, its form views are bound after the layout is set, and two methods run
 * on a fixed thread. onCreate calls init_, then the superclass, then setContentView, whose
 * overloads all end in afterSetContentView_: it binds the fields, runs each bean's hook and then
 * postConstruct. stopTask runs on a BackgroundExecutor thread, while endTaskActivity is posted to
 * the main thread, so background work can close the screen safely.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean and extra injection, view binding and thread dispatch for
 * RunningActionActivity.
 */
public final class RunningActionActivity_
    extends RunningActionActivity
{

    /**
     * Bound to the Looper of the thread that instantiates the activity, the main thread for
     * framework-started activities; endTaskActivity posts through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_action);
    }

    private void init_(Bundle savedInstanceState) {
        client = WorkusClient_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        // Extras are read after the beans and before super.onCreate, so the superclass's onCreate
        // already sees task and favouriteTask.
        injectExtras_();
    }

    /**
     * A present extra of the wrong type is logged and the field keeps its default value.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("TASK")) {
                try {
                    // T is inferred from the field type, so the cast is checked at this assignment
                    // inside the try; a key present with a null value sets the field to null.
                    task = cast_(extras_.get("TASK"));
                } catch (ClassCastException e) {
                    Log.e("RunningActionActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("FAVOURITE_TASK")) {
                try {
                    // Handled independently of TASK, so either extra can be present without the
                    // other; an absent key leaves the field at its default.
                    favouriteTask = cast_(extras_.get("FAVOURITE_TASK"));
                } catch (ClassCastException e) {
                    Log.e("RunningActionActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T cast_(Object object) {
        return ((T) object);
    }

    private void afterSetContentView_() {
        // Each lookup yields null if the id is missing from the current layout, and a view of
        // another type throws ClassCastException at the cast.
        titleText = ((TextView) findViewById(R.id.running_action_title));
        informationText = ((TextView) findViewById(R.id.running_action_information));
        moneyEdit = ((EditText) findViewById(R.id.running_action_money));
        moneyEditLabel = ((TextView) findViewById(R.id.running_action_money_label));
        contractButton = ((Button) findViewById(R.id.contract_id));
        notes = ((EditText) findViewById(R.id.running_action_notes));
        isFinished = ((CheckBox) findViewById(R.id.running_action_is_finished));
        contractNumberEdit = ((EditText) findViewById(R.id.running_action_customer_number));
        customerNumberEditLabel = ((TextView) findViewById(R.id.running_action_customer_number_label));
        ((WorkusClient_) client).afterSetContentView_();
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        // Runs last, after extras, views and all bean hooks are in place; any later setContentView
        // call runs it again.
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
    public void endTaskActivity() {
        // Returns at once; the superclass's endTaskActivity runs later on the main thread, so it
        // can be called from background work such as stopTask.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    RunningActionActivity_.super.endTaskActivity();
                } catch (RuntimeException e) {
                    Log.e("RunningActionActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void stopTask() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Runs on a background thread; any view changes it needs must go through
                    // main-thread methods such as endTaskActivity, and runtime failures are only
                    // logged.
                    RunningActionActivity_.super.stopTask();
                } catch (RuntimeException e) {
                    Log.e("RunningActionActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
