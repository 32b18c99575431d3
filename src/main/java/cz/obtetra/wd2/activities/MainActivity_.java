/*
 * Wraps MainActivity so that its background-task, model, client and dialog beans are set before
 * its own onCreate, the running-task view is bound and clickable, and several methods run on a
 * fixed thread. onCreate calls init_, then the superclass, then setContentView, whose overloads
 * end in afterSetContentView_, which binds the view, runs each bean's hook and then postConstruct.
 * switchTab and both notification-bar resets are posted to the main thread; onRunningTaskClick,
 * exit and synchronize run on BackgroundExecutor threads. Menu selections are offered to the
 * superclass first and otherwise mapped to actions.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.WDBackgroundTasks_;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.dialog.CodeDialog_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection, view binding, click and menu wiring and thread dispatch
 * for MainActivity.
 */
public final class MainActivity_
    extends MainActivity
{

    /**
     * Bound to the Looper of the thread that instantiates the activity, the main thread for
     * framework-started activities; the UI-side methods below post through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so every bean is set when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    private void init_(Bundle savedInstanceState) {
        wdBackground = WDBackgroundTasks_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        client = WorkusClient_.getInstance_(this);
        codeDialog = CodeDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // The same id is used both for this field and for the click target below, so a layout
        // lacking it leaves runningTask null and no listener attached.
        runningTask = ((TextView) findViewById(R.id.main_task_running_backround));
        {
            View view = findViewById(R.id.main_task_running_backround);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // onRunningTaskClick is overridden in this class, so the tap is handled on
                        // a background thread.
                        MainActivity_.this.onRunningTaskClick();
                    }

                }
                );
            }
        }
        ((WDBackgroundTasks_) wdBackground).afterSetContentView_();
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WorkusClient_) client).afterSetContentView_();
        ((CodeDialog_) codeDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        // Called after the view is bound and all six bean hooks have run; any later setContentView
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; if it handles the item, none of the cases below
        // run.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.main_settings:
                // showSettings, reset, gotoCurrentRunningAction and startNewTaskFromCode are not
                // overridden here, so they run directly on the thread delivering the menu event.
                showSettings();
                _handled = true;
                break;

            case R.id.main_exit_menu:
                // exit is overridden below, so this returns at once and the superclass's exit runs
                // on a background thread.
                exit();
                _handled = true;
                break;

            case R.id.main_reset:
                reset();
                _handled = true;
                break;

            case R.id.main_goto_current:
                gotoCurrentRunningAction();
                _handled = true;
                break;

            case R.id.main_new_task:
                startNewTaskFromCode();
                _handled = true;
                break;

            case R.id.main_synchronize:
                // Also overridden below, so synchronization starts in the background and the menu
                // event completes immediately.
                synchronize();
                _handled = true;
                break;

        }
        // False for any id not listed, so the framework continues its own handling.
        return _handled;
    }

    @Override
    public void switchTab(final int tabNumber) {
        // tabNumber is captured as a final copy; the tab changes only when the main thread runs
        // the posted task, so code right after this call still sees the old tab.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.switchTab(tabNumber);
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void resetNotificationBar() {
        // Posting lets background work such as synchronize or exit reset the notification bar
        // without touching views off the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.resetNotificationBar();
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void resetNotificationBarStrip() {
        // Same main-thread posting as resetNotificationBar; a runtime failure is logged and
        // dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.resetNotificationBarStrip();
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onRunningTaskClick() {
        // Moves the superclass's handler off the main thread, so it must not touch views directly;
        // UI updates go through the posted methods above.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.onRunningTaskClick();
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void exit() {
        // The caller returns before the superclass's exit runs; any runtime failure is only
        // logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.exit();
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void synchronize() {
        // Background synchronization; a RuntimeException is logged and not passed back to the
        // caller.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.synchronize();
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
