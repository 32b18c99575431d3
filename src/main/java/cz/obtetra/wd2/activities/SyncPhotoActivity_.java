/*
 * Wires SyncPhotoActivity to its collaborators and moves its work onto the right threads. Bean
 * fields are filled before the base onCreate runs, and every setContentView call ends by
 * installing the list click handler, notifying each bean and calling postConstruct. updateUI is
 * posted to the UI thread, while synchronize, clearSyncFiles and recompressPhotos run on
 * BackgroundExecutor. IntentBuilder_ gives callers a fluent way to start the activity.
 */
package cz.obtetra.wd2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cz.obtetra.wd2.model.Photo;

import java.util.List;

public final class SyncPhotoActivity_
    extends SyncPhotoActivity
{

    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate so the bean fields are already set when the base
        // onCreate code runs. The setContentView call afterwards triggers afterSetContentView_,
        // which ends in postConstruct.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
    }

    /**
     * Gets each collaborator through its getInstance_ with this activity as the context.
     * afterSetContentView_ later casts these same fields back to those concrete types, so they
     * must be assigned here first.
     */
    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        mapper = WDObjectMapper_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        queueManager = QueueManager_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // The list is optional: if the layout has no android.R.id.list, no click listener is
        // installed, but the beans and postConstruct are still notified.
        AdapterView<?> view = ((AdapterView<?> ) findViewById(android.R.id.list));
        if (view!= null) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter must hold Photo items, because the cast fails for any other
                    // type. A plain tap is routed to longItemClick.
                    SyncPhotoActivity_
                        .this
                        .longItemClick(((Photo) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WDObjectMapper_) mapper).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((QueueManager_) queueManager).afterSetContentView_();
        // postConstruct runs last, only after every bean has been told that the views exist.
        postConstruct();
    }

    /**
     * All three setContentView overloads end in afterSetContentView_, so each call repeats
     * listener setup, bean notification and postConstruct.
     */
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

    public static SyncPhotoActivity_ .IntentBuilder_ intent(Context context) {
        return new SyncPhotoActivity_ .IntentBuilder_(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_photo_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance at the item. Only unhandled items reach the switch,
        // and an unknown id returns false.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.sync_delete_all:
                deleteAll();
                _handled = true;
                break;

            case R.id.sync_photo_recompress:
                recompressAll();
                _handled = true;
                break;

        }
        return _handled;
    }

    @Override
    public void updateUI(final List<Photo> syncList) {
        // handler_ was created along with the activity, so it is bound to the thread that built it
        // (the UI thread). The base updateUI therefore runs there even when it is called from
        // background work.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncPhotoActivity_.super.updateUI(syncList);
                } catch (RuntimeException e) {
                    Log.e("SyncPhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }

        );
    }

    @Override
    public void synchronize() {
        // Hands the base synchronize to BackgroundExecutor and returns at once. A RuntimeException
        // is only logged, so the caller never sees it. clearSyncFiles and recompressPhotos below
        // follow the same pattern.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncPhotoActivity_.super.synchronize();
                } catch (RuntimeException e) {
                    Log.e("SyncPhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }

        );
    }

    @Override
    public void clearSyncFiles() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncPhotoActivity_.super.clearSyncFiles();
                } catch (RuntimeException e) {
                    Log.e("SyncPhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }

        );
    }

    @Override
    public void recompressPhotos() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SyncPhotoActivity_.super.recompressPhotos();
                } catch (RuntimeException e) {
                    Log.e("SyncPhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }

        );
    }

    /**
     * Holds a single explicit intent for this activity, so get, start and startForResult all use
     * the same object. flags replaces any flags set before.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SyncPhotoActivity_ .class);
        }

        public Intent get() {
            return intent_;
        }

        public SyncPhotoActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. For any other context the activity is started
            // plainly and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
