/*
 * Lists the local actions queued for synchronization. On each resume, synchronize reads every
 * queued sync file on a background thread, deserializes it into the class encoded in its file
 * name, keeps the LocalAction objects and passes them in reverse order to updateUI, which sets the
 * adapter on the UI thread. A tap on an item offers to delete that one action, and the options
 * menu can delete all of them, which also sends a sticky broadcast so the main screen resets its
 * notification bar.
 */
package cz.obtetra.wd2.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.SyncAdapter;
import cz.obtetra.wd2.app.QueueManager;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.app.WDObjectMapper;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.SyncFileDescription;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;
import cz.obtetra.wd2.model.types.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * List of actions waiting for synchronization.
 */
@EActivity(R.layout.history)
@OptionsMenu(R.menu.sync_menu)
public class SyncActivity extends WDListActivity {
    Logger logger = Logger.getLogger(SyncActivity.class);
    @Bean
    DataModel dataModel;
    @Bean
    WaitDialog waitDialog;
    @Bean
    WDObjectMapper mapper;
    @Bean
    QueueManager queueManager;

    SyncAdapter adapter;

    @Bean
    ErrorDialog errorDialog;


    @AfterViews
    void postConstruct() {
        logger.info("Oncreate");
        // Starts empty; synchronize fills it when onResume runs after creation.
        adapter = new SyncAdapter(SyncActivity.this, R.layout.log_item, new ArrayList<LocalAction>());
        setListAdapter(adapter);
    }

    /**
     * Clear list.
     *
     * @param view View
     */
    public void clearClick(View view) {
        // Empties only the shown list; no file is deleted, and the next resume loads the entries
        // again.
        updateUI(new ArrayList<LocalAction>());
    }

    @Background
    void clearSyncFiles() {
        waitDialog.show();

        // Clears the actions, tells the main screen to reset its notification bar, deletes all
        // synchronized actions, then empties the list shown.
        dataModel.clearAction();
        fireChangeMode();
        dataModel.deleteSynchronizedActionAll();
        updateUI(new ArrayList<LocalAction>());

        waitDialog.hide();
    }

    /**
     * Close history.
     *
     * @param view View
     */
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.info("Resume");

        synchronize();
    }

    /**
     * Update icon of notification center in startup activity.
     */
    private void fireChangeMode() {
        Intent mainIntent = new Intent("MAIN_ACTIVITY");
        mainIntent.putExtra("MAIN_ACTIVITY_RESET_NOTIFICATION_BAR", true);
        // Sent as a sticky broadcast through WDContext.wd, so a MAIN_ACTIVITY receiver that
        // registers later still receives it.
        WDContext.wd.sendStickyBroadcast(mainIntent);
    }

    @Background
    void synchronize() {
        waitDialog.show();

        List<LocalAction> logMessages = new ArrayList<LocalAction>();
        try {
            // A file that no longer exists when reached is skipped; the file name tells
            // SyncFileDescription which class to read the contents into.
            for (File dataFile : queueManager.getListOfSyncFiles()) {
                if (dataFile.exists()) {
                    SyncFileDescription sdf = SyncFileDescription.parse(dataFile.getName());
                    // Failures are logged per file, so one unreadable file does not hide the
                    // others.
                    try {
                        Object o = mapper.readValue(dataFile, sdf.getStoredClass());

                        // Contents of any other type are read but left out of the list.
                        if (o instanceof LocalAction) {
                            LocalAction las = (LocalAction) o;
                            las.setSdf(sdf);
                            logMessages.add(las);
                        }
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }
                }
            }
            waitDialog.hide();
            // Shows the files in the reverse of the order getListOfSyncFiles returned them.
            Collections.reverse(logMessages);
            updateUI(logMessages);
        }
        catch (Exception ex) {
            waitDialog.hide();
            errorDialog.showMessage(R.string.cannot_read_sync_files);

        }
    }

    /**
     * Long item click.
     *
     * @param localAction Action description
     */
    @ItemClick(android.R.id.list)
    public void longItemClick(final LocalAction localAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_synchronize_item_action))
                .setMessage(adapter.getTitle(localAction))
                .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                adapter.remove(localAction);
                                dataModel.deleteSynchronizedAction(localAction);
                                dialogInterface.dismiss();
                            }
                        }
                )
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Convert position to string.
     *
     * @param value Old position
     * @return Position as a text
     */
    private String getStringFromPosition(Position value) {
        String text = "";
        if (value.type == PositionType.gps) {
            // Same five-character cut as in the settings screen, e.g. 49.19512 becomes "49.19".
            String latitude = value.data.latitude + "";
            String longtitude = value.data.longitude + "";

            if (latitude.length() > 5) {
                latitude = latitude.substring(0, 5);
            }

            if (longtitude.length() > 5) {
                longtitude = longtitude.substring(0, 5);
            }

            text = "L:" + latitude + ", G:" + longtitude;
        } else if (value.type == PositionType.task) {
            // Prefers the task summary from the model and falls back to the raw address when the
            // task or its summary is missing.
            Task data = dataModel.getTaskByAddress(value.data.address);

            if (data != null && data.summary != null) {
                text = getResources().getString(R.string.task) + ": " + data.summary;
            } else {
                text = getResources().getString(R.string.task) + ": " + value.data.address;
            }
        } else if (value.type == PositionType.favourite) {
            text = getResources().getString(R.string.favourite) + ": " + value.data.id;
        } else if (value.type == PositionType.address) {
            String s = "";
            // The comma follows street and number only when at least one of them is non-empty,
            // e.g. street "Main", number "5", town "Brno" gives "<address>: Main 5, Brno".
            if (StringUtils.isEmpty(value.data.street) && StringUtils.isEmpty(value.data.number)) {
                s = "";
            } else {
                s = ",";
            }

            text = getResources().getString(R.string.address) + ": " + value.data.street + " " + value.data.number + s + " " + value.data.town;
        }
        return text;
    }

    /**
     * Update UI.
     *
     * @param syncList New sync list
     */
    @UiThread
    void updateUI(List<LocalAction> syncList) {
        adapter.setSyncList(syncList);
    }

    @OptionsItem(R.id.sync_delete_all)
    void deleteAll() {
        // The menu item delegates to clearSyncFiles, which does the work on a background thread.
        clearSyncFiles();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.info("Pause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("Stop");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.info("Lowmemory");
    }

}
