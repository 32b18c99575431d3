/*
 * Drives the maintenance screens end to end under Robolectric: the log viewer reached from
 * Settings, the reset screen reached from the Login menu, and the update screen reached after a
 * login that the server rejects as outdated. Each test builds real activities and follows the
 * intents they start with the inherited next helper. It then checks the files FileList names on
 * disk and the latest toast. The reset and update tests call pointAtServer before any screen that
 * talks to the test server.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.activities.LoginActivity_;
import cz.obtetra.wd2.activities.LogsActivity_;
import cz.obtetra.wd2.activities.ResetActivity_;
import cz.obtetra.wd2.activities.SettingsActivity_;
import cz.obtetra.wd2.activities.UpdateActivity_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.utils.FileList;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class MaintenanceJobsTest extends AppTest {

    @Test
    public void logsListTheErrorOfAWrongUrlAndClearDeletesTheFile() throws Exception {
        // Port 1 on loopback refuses connections, so saving this URL fails and writes the error
        // line that the log screen later shows.
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        ((EditText) settings.findViewById(R.id.settings_url)).setText("http://127.0.0.1:1");
        click(settings, R.string.OK);
        assertEquals(app.getString(R.string.invalid_server_url), ShadowToast.getTextOfLatestToast());

        click(settings, R.string.logging);
        LogsActivity_ logs = next(settings, LogsActivity_.class);
        ListAdapter lines = logs.getListAdapter();
        // The adapter holds one row per line of the log file, so the count is compared with the
        // file itself rather than with a fixed number.
        assertEquals(FileUtils.readLines(FileList.getLogFile()).size(), lines.getCount());
        TextView first = (TextView) logs.getListView().getChildAt(0);
        // The connection failure must be the first row, because only child 0 of the list is read.
        assertTrue(first.getText().toString().contains("Cannot connect to server"));

        // Clear must empty the same adapter instance and delete the file; a freshly built
        // LogsActivity then shows nothing is read back from disk.
        click(logs, R.string.clear);
        assertEquals(0, lines.getCount());
        assertFalse(FileList.getLogFile().exists());
        LogsActivity_ again = Robolectric.buildActivity(LogsActivity_.class).setup().get();
        idle();
        assertEquals(0, again.getListAdapter().getCount());
    }

    @Test
    public void resetFromLoginSendsTheZippedAppFolderAndDeletesIt() throws Exception {
        pointAtServer();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The options menu is built into a RoboMenu and its reset item is selected directly, which
        // starts ResetActivity without a menu key.
        RoboMenu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        login.onOptionsItemSelected(menu.findItem(R.id.main_reset));
        idle();
        ResetActivity_ reset = next(login, ResetActivity_.class);

        click(reset, R.string.send_to_analysis);
        // The share goes through a chooser, so the real ACTION_SEND intent is unwrapped from
        // EXTRA_INTENT, and its EXTRA_STREAM must point at FileList's zip file.
        Intent chooser = shadowOf(reset).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileList.getZipFile().getPath(), stream.getPath());
        try (ZipFile zip = new ZipFile(FileList.getZipFile())) {
            // The settings file sits under the wd2/ entry path, so the archive keeps the folder
            // name as its top level.
            assertTrue(zip.getEntry("wd2/wd_settings.json") != null);
        }

        // The first reset deletes the whole root directory; a second reset, with nothing left to
        // delete, must show the storage error toast.
        click(reset, R.string.reset);
        assertFalse(FileList.getRootDir().exists());
        click(reset, R.string.reset);
        assertEquals(app.getString(R.string.unexpected_storage_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateFromAnOutdatedLoginDownloadsTheClientForTheInstaller() throws Exception {
        pointAtServer();
        // A minimum version of 9.0 is above the client's own, so login routes to UpdateActivity;
        // the download URL is set on the model's settings beforehand so the update has a file to
        // fetch.
        server.setMinClientVersion("9.0");
        DataModel_.getInstance_(app).getWdSettings().setLatestClientUrl(server.getUrl() + "/client/latest.apk");
        LoginActivity_ login = login(USER, PASSWORD);
        UpdateActivity_ update = next(login, UpdateActivity_.class);

        click(update, R.string.update);
        Intent install = shadowOf(update).getNextStartedActivity();
        // The installer intent is ACTION_VIEW with the APK mime type and a file Uri of FileList's
        // update file; finding README.txt when the file is opened as a zip shows the served bytes
        // were saved.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = FileList.getApkUpdateFile();
        assertEquals(Uri.fromFile(apk), install.getData());
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("README.txt") != null);
        }

        // With the server stopped and the earlier intent cleared, a second update must show the
        // connection toast and start nothing.
        server.stop();
        shadowOf(update).clearNextStartedActivities();
        click(update, R.string.update);
        assertEquals(app.getString(R.string.cannot_connect_to_server), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(update).getNextStartedActivity());
    }
}
