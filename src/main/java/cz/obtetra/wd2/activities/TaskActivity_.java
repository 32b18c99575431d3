/*
 * Prepares TaskActivity, a task list with a search box. The wait and error dialogs and the data
 * model are obtained before the superclass onCreate. The task layout then binds the search frame
 * and filter text and runs postConstruct, and the task_menu show-hide-search item calls filter.
 * All four task actions, for details, map, start and favourite start, are moved onto
 * BackgroundExecutor and return immediately. This class has no Handler, so nothing is posted back
 * to the main thread from it.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.types.FavouriteTask;
import cz.obtetra.wd2.model.types.Task;

/**
 * Subclass that supplies bean injection, view binding, menu wiring and thread dispatch for
 * TaskActivity.
 */
public final class TaskActivity_
    extends TaskActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView triggers view binding and postConstruct, so both happen after
        // super.onCreate returns.
        setContentView(R.layout.task);
    }

    private void init_(Bundle savedInstanceState) {
        waitDialog = WaitDialog_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
    }

    private void afterSetContentView_() {
        taskSearchFrame = ((FrameLayout) findViewById(R.id.task_search_frame));
        // Both views are bound before the beans finish setup and before postConstruct runs.
        filterText = ((EditText) findViewById(R.id.task_find));
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the superclass handles never reach filter; unknown ids return false.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.main_show_hide_search:
                filter();
                _handled = true;
                break;

        }
        return _handled;
    }

    /**
     * The task is captured as final, and the superclass action runs on a background thread. A
     * RuntimeException is logged and dropped, so a failed action produces no signal from this
     * class.
     */
    @Override
    public void startDetailsAction(final Task task) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TaskActivity_.super.startDetailsAction(task);
                } catch (RuntimeException e) {
                    Log.e("TaskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Showing a task on the map is also started from a background thread, so the superclass
     * showOnMap executes off the UI thread.
     */
    @Override
    public void showOnMap(final Task task) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TaskActivity_.super.showOnMap(task);
                } catch (RuntimeException e) {
                    Log.e("TaskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Follows the same pattern as startDetailsAction, here for starting a task.
     */
    @Override
    public void startTaskAction(final Task task) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TaskActivity_.super.startTaskAction(task);
                } catch (RuntimeException e) {
                    Log.e("TaskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Takes a FavouriteTask rather than a Task but is dispatched in the same way, on a background
     * thread.
     */
    @Override
    public void startFavouriteTaskAction(final FavouriteTask task) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TaskActivity_.super.startFavouriteTaskAction(task);
                } catch (RuntimeException e) {
                    Log.e("TaskActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
