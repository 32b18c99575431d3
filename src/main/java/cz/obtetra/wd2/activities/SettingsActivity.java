/*
 * Settings screen that edits the server URL, shows the app version, stores two synchronization
 * switches and shows the current GPS position with a place name. Location arrives as a broadcast
 * with action "SETTINGS_ACTIVITY", received only between onResume and onPause. OK checks the new
 * URL on a background thread with checkConnection and keeps it only when both version and status
 * pass; otherwise the old URL is restored and an error shown. Checkbox taps write to preferences
 * at once, and onSync deletes the sync files directory.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.app.WDPreferences_;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.response.CheckConnection;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.utils.FileList;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.settings)
public class SettingsActivity extends WDActivity {
    Logger logger = Logger.getLogger(SettingsActivity.class);
    @Pref
    WDPreferences_ preferences;
    @ViewById(R.id.settings_url)
    EditText txtUrl;
    @ViewById(R.id.settings_version)
    EditText txtVersion;
    @ViewById(R.id.settings_gps)
    EditText txtGps;
    @ViewById(R.id.settings_gps_name)
    EditText txtGpsName;
    @Bean
    ErrorDialog errorDialog;
    @Bean
    WaitDialog waitDialog;
    @Bean
    WorkusClient client;
    @Bean
    DataModel dataModel;
    @ViewById(R.id.automatic_synchronization)
    CheckBox automaticSynchronization;
    @ViewById(R.id.photo_synchronization)
    CheckBox photoSynchronization;

    /**
     * GPS location receiver.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying CURRENT_LOCATION are handled; the sticky broadcast is removed
            // after reading so it is not delivered again when the receiver is next registered.
            if (intent.hasExtra("CURRENT_LOCATION")) {
                removeStickyBroadcast(intent);
                Location location = intent.getParcelableExtra("CURRENT_LOCATION");
                updateLocation(location);
            }
        }
    };

    /**
     * Call from receiver
     *
     * @param location Location
     */
    @UiThread
    void updateLocation(final Location location) {
        // Each coordinate is cut to the first five characters of its decimal text, so 50.08804
        // becomes "50.08" and -122.4194 becomes "-122."; shorter values stay whole, giving text
        // such as "L:50.08, G:14.42".
        String latitude = location.getLatitude() + "";
        String longtitude = location.getLongitude() + "";

        if (latitude.length() > 5) {
            latitude = latitude.substring(0, 5);
        }

        if (longtitude.length() > 5) {
            longtitude = longtitude.substring(0, 5);
        }

        String text = "L:" + latitude + ", G:" + longtitude;

        txtGps.setText(text);

        // Gives "empty" when the geocoder finds nothing and the error string when the lookup
        // throws IOException. The lookup may go to the network, so it runs in the background and
        // the name is set on the UI thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final String name = getLocationName(location);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtGpsName.setText(name);
                    }
                });
            }
        });
    }

    @AfterViews
    public void postConstruct() {
        logger.info("Oncreate");
        // Forces the window to fill its parent in both directions whatever the layout or theme
        // asks for.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtUrl.setText(dataModel.getWdSettings().getServerUrl());

        // Any failure while reading the version shows "Unknown!" instead of breaking the screen.
        try {
            String versionName = WDContext.wd.getVersionName();
            txtVersion.setText(versionName);
        } catch (Exception ex) {
            txtVersion.setText("Unknown!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.info("Resume");
        // Paired with unregisterReceiver in onPause, so location updates are only received while
        // this screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("SETTINGS_ACTIVITY"));

        // Show last url
        txtUrl.setText(dataModel.getWdSettings().getServerUrl());
        photoSynchronization.setChecked(preferences.synchronizePhotos().get());
        automaticSynchronization.setChecked(preferences.synchronizeAutomatically().get());

    }

    public void clickedAutomaticSynchronization(View view) {
        CheckBox cb = (CheckBox) view;
        boolean allowAutomaticSynchronization = cb.isChecked();
        // Stored right away on each tap; OK does not need to be pressed for this to take effect.
        preferences.synchronizeAutomatically().put(allowAutomaticSynchronization);
    }

    public void clickedPhotoSynchronization(View view) {
        CheckBox cb = (CheckBox) view;
        boolean allowPhotoSynchronization = cb.isChecked();
        preferences.synchronizePhotos().put(allowPhotoSynchronization);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.info("Pause");
        unregisterReceiver(receiver);
    }

    public void cancelClick(View view) {
        onBackPressed();
    }

    public void okClick(View view) {
        // OK only handles the URL, since both checkboxes are already saved.
        setNewURL();
    }

    public void okSyncList(View view) {
        startActivity(new Intent(SettingsActivity.this, SyncActivity_.class));
    }

    @Background
    public void setNewURL() {
        // Runs on a background thread, reading the text field from there and showing and hiding
        // the dialogs from there too.
        waitDialog.show();

        // Save in case of failure
        String backup = dataModel.getWdSettings().getServerUrl();

        try {
            // Set new url and try to check state of server
            String newURL = txtUrl.getText().toString();
            dataModel.getWdSettings().setServerUrl(newURL);

            CheckConnection checkConnection = client.checkConnection();

            // Version is checked before status, so an outdated server is reported even when it is
            // otherwise ready.
            if (!checkConnection.version) {
                waitDialog.hide();
                errorDialog.showMessage(R.string.invalid_server_url_outdated);
                dataModel.getWdSettings().setServerUrl(backup);
            } else if (!checkConnection.status) {
                waitDialog.hide();
                errorDialog.showMessage(R.string.invalid_server_not_ready);
                dataModel.getWdSettings().setServerUrl(backup);
            } else {
                // Only after both checks pass is the URL stored persistently and MainActivity
                // opened.
                dataModel.saveWdSettings(dataModel.getWdSettings());

                // Open main (next activity)
                startActivity(new Intent(SettingsActivity.this, MainActivity_.class));

                waitDialog.hide();
                // Back handling touches the fragment manager, which only the UI thread may do.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        } catch (CommunicationException ex) {
            // Only CommunicationException is caught here; it restores the old URL like the other
            // failure paths.
            waitDialog.hide();
            errorDialog.showMessage(R.string.invalid_server_url);
            dataModel.getWdSettings().setServerUrl(backup);
        }
    }


    @Background
    public void onSync(View view) {
        waitDialog.show();

        // Deletes the whole sync files directory; deleteQuietly throws no exception if the
        // directory is missing or cannot be removed.
        FileUtils.deleteQuietly(FileList.getSyncFilesDir());

        waitDialog.hide();
    }

    public void onLog(View view) {
        startActivity(new Intent(SettingsActivity.this, LogsActivity_.class));
    }

    /**
     * Convert GPS location to name of his position.
     *
     * @param location GPS location
     * @return Name or information
     */
    public String getLocationName(Location location) {
        String s;
        Geocoder geo = null;
        try {
            geo = new Geocoder(getApplicationContext(), Locale.getDefault());
            // Asks for at most one address; the lookup may use the network, so updateLocation
            // calls this off the UI thread.
            List<Address> addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.isEmpty()) {
                s = "empty";
            } else {
                // Joins four fields of the first address with ", "; a field that is null appears
                // as the text "null".
                s = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            s = getString(R.string.error);
        }
        return s;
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
