/*
 * Prepares SettingsActivity and decides which thread each of its operations runs on. Before the
 * superclass onCreate, it obtains the error and wait dialogs, the client and the data model, and
 * builds a preferences object. The settings layout then binds the URL, version and GPS text fields
 * and the two synchronization check boxes, finishes bean setup and calls postConstruct. Location
 * updates are queued to the main thread through a Handler, while setNewURL and onSync run on
 * BackgroundExecutor.
 */
package cz.obtetra.wd2.activities;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.WDPreferences_;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean and preference injection, view binding and thread dispatch for
 * SettingsActivity.
 */
public final class SettingsActivity_
    extends SettingsActivity
{

    /**
     * Bound to the main thread's looper because the activity is constructed there, so
     * updateLocation work lands on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }

    private void init_(Bundle savedInstanceState) {
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        client = WorkusClient_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
        // Unlike the other dependencies, preferences is constructed directly with this activity as
        // its context rather than obtained through getInstance_.
        preferences = new WDPreferences_(this);
    }

    private void afterSetContentView_() {
        txtUrl = ((EditText) findViewById(R.id.settings_url));
        txtVersion = ((EditText) findViewById(R.id.settings_version));
        txtGps = ((EditText) findViewById(R.id.settings_gps));
        txtGpsName = ((EditText) findViewById(R.id.settings_gps_name));
        // The check boxes are bound along with the text fields, all before the beans finish and
        // postConstruct runs last.
        automaticSynchronization = ((CheckBox) findViewById(R.id.automatic_synchronization));
        photoSynchronization = ((CheckBox) findViewById(R.id.photo_synchronization));
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((WorkusClient_) client).afterSetContentView_();
        ((DataModel_) dataModel).afterSetContentView_();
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

    /**
     * Can be called from any thread. The location is captured as final and handed to the
     * superclass later on the main thread, after this method has returned.
     */
    @Override
    public void updateLocation(final Location location) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SettingsActivity_.super.updateLocation(location);
                } catch (RuntimeException e) {
                    Log.e("SettingsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Runs the superclass setNewURL on a background thread and returns immediately. The superclass
     * code therefore executes off the UI thread.
     */
    @Override
    public void setNewURL() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SettingsActivity_.super.setNewURL();
                } catch (RuntimeException e) {
                    Log.e("SettingsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * onSync receives the clicked view but runs on a background thread. Any RuntimeException is
     * only logged, and the caller gets no feedback.
     */
    @Override
    public void onSync(final View view) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SettingsActivity_.super.onSync(view);
                } catch (RuntimeException e) {
                    Log.e("SettingsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
