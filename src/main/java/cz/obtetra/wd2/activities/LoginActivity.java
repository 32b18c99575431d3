/*
 * Signs the user in, prefilling the fields from the last saved user and showing the app version
 * and build date. Submitting runs on a background thread. It checks the network, server readiness,
 * client version and GPS, then clears old sync and log directories and stores the entered
 * credentials, and only then asks the server to log in. A successful login downloads startup data
 * if none is cached, sends a login log, synchronizes pending data and starts the trip GPS alarm
 * before closing the screen. Failures end the attempt and show an error, except an outdated
 * client, which opens the update screen.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.app.AlarmReceiver;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.ProgressMonitor;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.response.CheckConnection;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.LoadDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.WDLastUser;
import cz.obtetra.wd2.utils.Crypto;
import cz.obtetra.wd2.utils.FileList;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.login)
@OptionsMenu(R.menu.login_menu)
public class LoginActivity extends WDActivity {

    Logger logger = Logger.getLogger(LoginActivity.class);

    @Bean
    ErrorDialog errorDialog;

    @Bean
    WaitDialog waitDialog;

    @ViewById(R.id.login_txt_username)
    EditText txtUsername;

    @ViewById(R.id.login_txt_password)
    EditText txtPassword;

    @Bean
    WorkusClient client;

    @Bean
    DataModel dataModel;
    
    @ViewById(R.id.login_version)
    TextView versionTxt;

    @ViewById(R.id.login_builddate)
    TextView buildDateTxt;

    @StringRes(R.string.logging_in)
    String messagesLogin;
    
    @Bean
    LoadDialog loadDialog;
    
    @AfterViews
    public void postConstruct() {
        logger.info("Oncreate");
        
        // The password is kept encrypted and is decrypted here only to refill the field; with no
        // saved user, both fields are left unchanged.
        WDLastUser lastUser = dataModel.getLastUserSettings();
        if (lastUser != null) {
            txtUsername.setText(lastUser.name);
            txtPassword.setText(Crypto.decrypt(lastUser.password));        
        }

        versionTxt.setText(getString(R.string.version) + ": "+ WDContext.wd.getVersionName());
        buildDateTxt.setText(getString(R.string.build_date) + ": "+ WDContext.wd.getBuildDate());
    }

    @Click(R.id.login_clear)
    public void clear() {

        if (txtPassword != null && txtUsername != null) {
                        
            txtPassword.setText("");
            txtUsername.setText("");
        }
    }

    /**
     * Returns true only when the device has a network, the server reports a ready status and it
     * accepts the client version. An unready server or a CommunicationException hides the load
     * dialog and shows an error; an unaccepted version opens the update screen instead. A false
     * result makes login stop before any file is deleted or any credentials are saved.
     */
    private boolean serverConnectionCheck() {
        if (!dataModel.isNetworkAvailable()) {
            loadDialog.hide();
            errorDialog.showMessage(R.string.no_network_connection);
            return false;

        } else {

            try {
                CheckConnection status = client.checkConnection();

                if (!status.status) {
                    loadDialog.hide();
                    errorDialog.showMessage(R.string.server_not_ready);
                    return false;

                } else if (!status.version) {
                    startActivity(new Intent(this, UpdateActivity_.class));
                    return false;
                }

            } catch (CommunicationException ex) {
                loadDialog.hide();
                errorDialog.showMessage(ex);
                return false;

            }

        }

        return true;
    }

    /**
     * Order matters: the connection and GPS checks run before any local file is touched, so a
     * failed check leaves old sync data and the saved user as they were.
     */
    @Background
    @Click(R.id.login_submit)
    public void login() {

        loadDialog.show();

        String username = txtUsername.getText().toString();
        String password = txtPassword.getText().toString();
        
        logger.info("Logging in with: "+ username);

        if (!serverConnectionCheck()) {
            logger.error("Server connection check failed");
            return;
        }

        if (!WDContext.wd.isGpsEnabled()) {
            logger.error("Both GPS disabled network and gps");
            
            loadDialog.hide();
            errorDialog.showMessage(R.string.gps_not_enabled);
            return;
        }
                
        // Progress values on the load dialog are absolute: 10 after the checks, then whatever the
        // startup download reports, then 53 before the full synchronization takes over.
        loadDialog.setProgress(10);
        loadDialog.setMessage(messagesLogin);
        
        try {
            // Delete any previously synchronized files before checking actual credentials
            FileUtils.deleteQuietly(FileList.getOldSyncFilesDir());
            FileUtils.deleteQuietly(FileList.getOldLogsDir());

            // Remember login data
            saveUserAndPassword(username, password);
            // The credentials are saved before client.login is called, so a rejected login still
            // replaces the stored user with what was typed.
            logger.info("Old sync data successfully deleted");

            if (client.login(username, password)) {

                // nullObject marks that no startup data is cached yet; existing cached data is
                // reused without a download.
                if (dataModel.getStartupData().nullObject) {
                    // No startup data yet - download them
                    client.downloadStartupData(new ProgressMonitor() {
                        
                        @Override
                        public void setProgress(int value) {
                            loadDialog.setProgress(value);
                        }
                    });
                }

                // Sending login log
                try {
                    // This call has its own catch-all, so a failing log upload is only logged and
                    // does not stop the login.
                    client.sendLog(username);
                } catch (Exception ex) {
                    Log.e("WD", "", ex);
                }

                logger.info("Send log successfull");

                logger.info("Last user saved");

                loadDialog.setProgress(53);
                
                // Process all potential unfinished or missed synchronization data
                client.synchronizeAll(new ProgressMonitor() {
                    
                    @Override
                    public void setProgress(int value) {
                        loadDialog.setProgress(value);
                    }
                    
                    @Override
                    public void setMessage(String message) {
                        logger.info("Synchronize all: " + message);
                        loadDialog.setMessage(message);
                    }
                    
                    // A synchronization error hides the load dialog and shows the error; the
                    // callback itself does not throw, so it does not stop the steps that follow.
                    @Override
                    public void setError(Exception ex) {
                        logger.info("Error during synchronization", ex);
                        loadDialog.hide();
                        errorDialog.showMessage(ex);
                    }
                });

                // Start background trip GPS sync task alarm
                AlarmReceiver.startAlarm(dataModel.getStartupData().tripGpsTimerInterval);

                loadDialog.hide();
                finish();

            } else {
                // client.login returning false means the server rejected the credentials; the old
                // sync and log directories deleted above stay deleted.
                loadDialog.hide();
                errorDialog.showMessage(R.string.bad_password_or_username);
            }

        } catch (CommunicationException ex) {
            // Catches CommunicationException thrown during login, the startup download or
            // synchronization; the attempt ends with the error shown and the screen stays open.
            logger.error("Unknown error during login", ex);
            loadDialog.hide();
            errorDialog.showMessage(ex);
        }
    }

    /**
     * Stores the name as typed and the password through Crypto.encrypt; postConstruct reverses
     * this with Crypto.decrypt when it refills the fields.
     */
    private void saveUserAndPassword(String username, String password) {

        WDLastUser wdLastUser = new WDLastUser();

        wdLastUser.name = username;
        wdLastUser.password = Crypto.encrypt(password);
        logger.info("Password encrypted");

        dataModel.saveLastUser(wdLastUser);
    }

    @OptionsItem(R.id.main_exit_menu)
    void exit() {
        WDContext.wd.closeApp(this);        
    }
    
    @OptionsItem(R.id.main_settings)
    void settings() {
        startActivity(new Intent(this, SettingsActivity_.class));
    }

    @OptionsItem(R.id.main_reset)
    void reset() {
        startActivity(new Intent(this, ResetActivity_.class));
    }

    /**
     * Deleting the file removes what postConstruct prefills from. The boolean result of delete is
     * ignored. The fields are emptied on the UI thread.
     */
    @Background
    @OptionsItem(R.id.main_delete_settings)
    void deleteSettings() {        
        // Remove saved login data

        FileList.getLastUserSettingsFile().delete();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (txtPassword != null && txtUsername != null) {
            
                    txtPassword.setText("");
                    txtUsername.setText("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger.info("Resume");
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
