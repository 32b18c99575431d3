/*
 * Wraps LogsActivity so that its wait dialog is set before its own onCreate and postConstruct runs
 * once the layout is in place. onCreate calls init_, then the superclass, then setContentView,
 * whose overloads all end in the dialog's hook and postConstruct. updateUI is posted to the main
 * thread, while clearLogs and synchronize run on BackgroundExecutor threads, so background work
 * can hand log messages to updateUI safely.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.WaitDialog_;

import java.util.List;

/**
 * Subclass that supplies bean injection, view binding and thread dispatch for LogsActivity.
 */
public final class LogsActivity_
    extends LogsActivity
{

    /**
     * Bound to the Looper of the thread that instantiates the activity, the main thread for
     * framework-started activities; updateUI posts through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logs);
    }

    private void init_(Bundle savedInstanceState) {
        waitDialog = WaitDialog_.getInstance_(this);
    }

    private void afterSetContentView_() {
        ((WaitDialog_) waitDialog).afterSetContentView_();
        // Runs after the dialog's hook on every setContentView call, so postConstruct may execute
        // more than once if content is set again.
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
    public void updateUI(final List<String> logMessages) {
        // The list is captured by reference and read only when the main thread runs the task, so
        // it should not be changed after this call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LogsActivity_.super.updateUI(logMessages);
                } catch (RuntimeException e) {
                    Log.e("LogsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void clearLogs() {
        // The superclass's clearLogs runs on a background thread; the caller returns at once and
        // runtime failures are only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LogsActivity_.super.clearLogs();
                } catch (RuntimeException e) {
                    Log.e("LogsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void synchronize() {
        // Background synchronize; to refresh the screen it has to go through updateUI, which posts
        // back to the main thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LogsActivity_.super.synchronize();
                } catch (RuntimeException e) {
                    Log.e("LogsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
