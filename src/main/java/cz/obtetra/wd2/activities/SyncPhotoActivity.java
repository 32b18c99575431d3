/*
 * Lists photos waiting for synchronization, loaded on a background thread from
 * dataModel.getLastPhotos at every resume and passed to the adapter through updateUI on the UI
 * thread. A tap offers to delete one photo. The options menu can delete all photos or recompress
 * them; both run in the background, send a sticky broadcast so the main screen resets its
 * notification bar and then show an empty list.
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
import cz.obtetra.wd2.adapters.SyncPhotoAdapter;
import cz.obtetra.wd2.app.QueueManager;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.app.WDObjectMapper;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.Photo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * List of photos waiting for synchronization.
 */
@EActivity(R.layout.history)
@OptionsMenu(R.menu.sync_photo_menu)
public class SyncPhotoActivity extends WDListActivity {
    Logger logger = Logger.getLogger(SyncPhotoActivity.class);
    @Bean
    DataModel dataModel;
    @Bean
    WaitDialog waitDialog;
    @Bean
    WDObjectMapper mapper;
    @Bean
    QueueManager queueManager;

    SyncPhotoAdapter adapter;

    @Bean
    ErrorDialog errorDialog;


    @AfterViews
    void postConstruct() {
        logger.info("Oncreate");
        // Starts empty; synchronize fills it when onResume runs after creation.
        adapter = new SyncPhotoAdapter(SyncPhotoActivity.this, R.layout.log_item, new ArrayList<Photo>());
        setListAdapter(adapter);
    }

    /**
     * Clear list.
     *
     * @param view View
     */
    public void clearClick(View view) {
        // Empties only the shown list; the photos stay, and the next resume lists them again.
        updateUI(new ArrayList<Photo>());
    }

    @Background
    void clearSyncFiles() {
        waitDialog.show();

        // After the photos are cleared the list is emptied directly rather than reloaded.
        dataModel.clearPhotosAction();
        fireChangeMode();
        updateUI(new ArrayList<Photo>());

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
        // Sticky broadcast through WDContext.wd, so a MAIN_ACTIVITY receiver that registers later
        // still receives it.
        WDContext.wd.sendStickyBroadcast(mainIntent);
    }

    @Background
    void synchronize() {
        waitDialog.show();
        try {
            // If getLastPhotos throws, the list keeps its previous contents and an error is shown.
            updateUI(dataModel.getLastPhotos());
            waitDialog.hide();
        }
        catch (Exception ex) {
            waitDialog.hide();
            errorDialog.showMessage(R.string.cannot_read_sync_files);

        }
    }

    /**
     * Long item click.
     *
     * @param photo Photo
     */
    @ItemClick(android.R.id.list)
    public void longItemClick(final Photo photo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_synchronize_item_action))
                .setMessage(adapter.getTitle(photo))
                .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                adapter.remove(photo);
                                dataModel.deletePhoto(photo);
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
     * Update UI.
     *
     * @param syncList New sync list
     */
    @UiThread
    void updateUI(List<Photo> syncList) {
        adapter.setSyncList(syncList);
    }

    @OptionsItem(R.id.sync_photo_recompress)
    void recompressAll() {
        recompressPhotos();
    }

    @Background
    void recompressPhotos() {
        waitDialog.show();

        // After recompressing, the list is shown empty rather than reloaded; the next resume lists
        // the photos again.
        dataModel.recompressPhotosAction();
        fireChangeMode();
        updateUI(new ArrayList<Photo>());

        waitDialog.hide();
    }

    @OptionsItem(R.id.sync_delete_all)
    void deleteAll() {
        // The menu item delegates to clearSyncFiles, which runs on a background thread.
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
