/*
 * Prepares SyncActivity, which lists LocalAction entries. Beans, including the mapper and queue
 * manager, are obtained before the superclass onCreate. The history layout then gets a click
 * listener on its list, and bean setup finishes before postConstruct. The sync_menu delete-all
 * item calls deleteAll. updateUI is queued to the main thread through a Handler, while
 * clearSyncFiles and synchronize run on BackgroundExecutor and return to their callers
 * immediately.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.app.WDObjectMapper_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.LocalAction;

import java.util.List;

/**
 * Subclass that supplies bean injection, item click and menu wiring and thread dispatch for
 * SyncActivity.
 */
public final class SyncActivity_
    extends SyncActivity
{

    /**
     * Bound to the main thread's looper because the activity is constructed there, so updateUI
     * work always runs on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        mapper = WDObjectMapper_.getInstance_(this);
        queueManager = QueueManager_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // Looks up the standard android list id. If the layout has none, no click listener is
        // installed and taps on rows do nothing.
        AdapterView<?> view = ((AdapterView<?> ) findViewById(android.R.id.list));
        if (view!= null) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A plain click is routed to longItemClick. The adapter item at the tapped
                    // position is cast to LocalAction, so an adapter holding any other type fails
                    // with ClassCastException.
                    SyncActivity_
                        .this
                        .longItemClick(((LocalAction) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        ((DataModel_) dataModel).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((WDObjectMapper_) mapper).afterSetContentView_();
        ((QueueManager_) queueManager).afterSetContentView_();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; only unhandled items reach the delete-all case,
        // and other ids return false.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.sync_delete_all:
                deleteAll();
                _handled = true;
                break;

        }
        return _handled;
    }

    /**
     * The list reference is passed through unchanged and read later on the main thread, so any
     * change the caller makes to it before the post runs will be seen.
     */
    @Override
    public void updateUI(final List<LocalAction> syncList) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncActivity_.super.updateUI(syncList);
                } catch (RuntimeException e) {
                    Log.e("SyncActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Runs off the UI thread and returns at once; the caller is not told when clearing finishes or
     * whether it failed.
     */
    @Override
    public void clearSyncFiles() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncActivity_.super.clearSyncFiles();
                } catch (RuntimeException e) {
                    Log.e("SyncActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Unlike SelectTaskActivity_, synchronize here runs on a background thread rather than through
     * the Handler.
     */
    @Override
    public void synchronize() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncActivity_.super.synchronize();
                } catch (RuntimeException e) {
                    Log.e("SyncActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
