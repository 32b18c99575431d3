/*
 * Runs whole user sessions against the shared test server from the base class. The sessions cover
 * saving a server URL, login with its version and password checks, the offline queue replayed by
 * synchronize, the alarm that reads the location, and the exit menu. Most tests start from
 * loggedIn or pointAtServer plus login, because state lives in the model instance, the preferences
 * and the files FileList names. The offline and network helpers replace the active NetworkInfo,
 * and each later app call reads that state. Sync progress is read back from the flags encoded in
 * the queue's file names.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import cz.obtetra.wd2.activities.LoginActivity_;
import cz.obtetra.wd2.activities.LogsActivity_;
import cz.obtetra.wd2.activities.MainActivity_;
import cz.obtetra.wd2.activities.RunningActionActivity_;
import cz.obtetra.wd2.activities.RunningTravelActivity_;
import cz.obtetra.wd2.activities.SettingsActivity_;
import cz.obtetra.wd2.activities.SyncActivity_;
import cz.obtetra.wd2.activities.TaskActivity_;
import cz.obtetra.wd2.activities.TravelActivity_;
import cz.obtetra.wd2.activities.UpdateActivity_;
import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.app.WDPreferences_;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.SyncFileDescription;
import cz.obtetra.wd2.model.SyncFlag;
import cz.obtetra.wd2.model.types.Task;
import cz.obtetra.wd2.utils.FileList;

import dispatch.DispatchServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, login, sync, the background service, exit and the current action, as a user runs them.
 */
public class SessionJobsTest extends AppTest {

    private DataModel model() {
        // Looked up on each call, so a test reads whatever instance the app returns at that moment
        // rather than one kept in a field.
        return DataModel_.getInstance_(app);
    }

    @Test
    public void settingsKeepTheOldUrlWhenUnreachableAndSaveAGoodOne() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        menu(login, R.id.main_settings);
        SettingsActivity_ settings = next(login, SettingsActivity_.class);
        String old = text(settings, R.id.settings_url);
        ((EditText) settings.findViewById(R.id.settings_url)).setText("http://127.0.0.1:1");
        // An unreachable URL must leave both the in-memory server URL and the settings file
        // untouched; the file is written only once a URL is accepted.
        click(settings, R.string.OK);
        assertEquals(app.getString(R.string.invalid_server_url), ShadowToast.getTextOfLatestToast());
        assertEquals(old, model().getWdSettings().getServerUrl());
        assertFalse(FileList.getWdSettingsFile().exists());

        ((EditText) settings.findViewById(R.id.settings_url)).setText(server.getUrl());
        // A reachable URL is written to the settings file, MainActivity starts and Settings
        // finishes.
        click(settings, R.string.OK);
        assertTrue(FileUtils.readFileToString(FileList.getWdSettingsFile(), "UTF-8").contains(server.getUrl()));
        next(settings, MainActivity_.class);
        assertTrue(settings.isFinishing());

        settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // A new Settings screen must read the saved URL back.
        assertEquals(server.getUrl(), text(settings, R.id.settings_url));
        settings.findViewById(R.id.automatic_synchronization).performClick();
        settings.findViewById(R.id.photo_synchronization).performClick();
        // Each switch click flips its preference, so both read false after one click from their
        // default.
        assertFalse(new WDPreferences_(app).synchronizeAutomatically().get());
        assertFalse(new WDPreferences_(app).synchronizePhotos().get());
        click(settings, R.string.sync_event_list);
        next(settings, SyncActivity_.class);
        click(settings, R.string.logging);
        next(settings, LogsActivity_.class);
        assertTrue(FileList.getSyncFilesDir().exists());
        // The sync folder exists before the click, and the delete button removes the directory
        // itself, not just its files.
        click(settings, R.string.delete_all_synchronization_files);
        assertFalse(FileList.getSyncFilesDir().exists());
    }

    @Test
    public void loginSendsAnOutdatedClientToUpdateRefusesAWrongPasswordAndLoadsTheUsersData() throws Exception {
        pointAtServer();
        // Version 9.0 is above the client's own, so login goes to UpdateActivity and the model
        // stays logged out; 2.0 lets the later logins through.
        server.setMinClientVersion("9.0");
        next(login(USER, PASSWORD), UpdateActivity_.class);
        assertFalse(model().isLoggedIn());

        server.setMinClientVersion("2.0");
        LoginActivity_ login = login(USER, "heslo123");
        assertEquals(app.getString(R.string.bad_password_or_username), ShadowToast.getTextOfLatestToast());
        assertFalse(model().isLoggedIn());
        assertFalse(login.isFinishing());
        // Clear must empty both fields; joining the two texts checks both in one assertion.
        click(login, R.string.clear);
        assertEquals("", text(login, R.id.login_txt_username) + text(login, R.id.login_txt_password));

        login = login(USER, PASSWORD);
        // A good login loads this user's plans and messages from the test server, sends logs and
        // schedules an alarm, and only then does Login finish.
        assertTrue(model().isLoggedIn());
        assertEquals(3, model().getStartupData().dayPlan.size());
        assertEquals(6, model().getStartupData().weekPlan.size());
        assertEquals(2, model().getUnreadMessageCount());
        assertFalse(model().getNetwatch().isEmpty());
        assertTrue(server.getLogs().containsKey(USER));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(login.isFinishing());

        // After a process restart the last user's name is restored from the saved file; the
        // delete-settings menu clears the fields and removes that file.
        restartProcess();
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals(USER, text(login, R.id.login_txt_username));
        menu(login, R.id.main_delete_settings);
        assertEquals("", text(login, R.id.login_txt_username) + text(login, R.id.login_txt_password));
        assertFalse(FileList.getLastUserSettingsFile().exists());
    }

    @Test
    public void synchronizeReplaysTheOfflineQueueAndFlagsConflictsAndBrokenFiles() throws Exception {
        loggedIn();
        // Going offline first makes every action wait in the queue as a local sync file instead of
        // reaching the server.
        offline();
        // a task action, a travel to a task and a favourite action, each started and ended
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        // Group 0 child 0 is the first of today's tasks, and dialog item 2 starts it, while item 3
        // travels to it.
        clickChild(tasks, 0, 0);
        choose(2);
        RunningActionActivity_ running = next(tasks, RunningActionActivity_.class);
        click(running, R.string.end);
        clickChild(tasks, 0, 0);
        choose(3);
        TravelActivity_ travel = Robolectric.buildActivity(TravelActivity_.class).setup().get();
        click(travel, R.string.onroad);
        RunningTravelActivity_ onRoad = next(travel, RunningTravelActivity_.class);
        ((EditText) onRoad.findViewById(R.id.running_travel_distance)).setText("12");
        click(onRoad, R.string.end);
        // Group 2 holds favourites, whose tap asks a yes/no question instead of showing the item
        // dialog.
        clickChild(tasks, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        running = next(tasks, RunningActionActivity_.class);
        ((EditText) running.findViewById(R.id.running_action_notes)).setText("Porada");
        click(running, R.string.end);
        File[] files = QueueManager_.getInstance_(app).getListOfSyncFiles();
        assertEquals(3, files.length);
        // a stopped action that lost its requests
        File broken = new File(files[0].getParentFile(), "1#" + LocalAction.class.getName() + "#h#unsynced");
        FileUtils.writeStringToFile(broken, "{\"stopped\":true,\"type\":\"task\"}", "UTF-8");

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // While offline, synchronize changes nothing and all four files stay unsynced.
        menu(main, R.id.main_synchronize);
        assertEquals(List.of(SyncFlag.unsynced, SyncFlag.unsynced, SyncFlag.unsynced, SyncFlag.unsynced), flags());
        // With a connected mobile network the queue replays in order: the server ends with three
        // stopped actions, and the broken file is flagged invalid instead of being sent.
        network(ConnectivityManager.TYPE_MOBILE);
        menu(main, R.id.main_synchronize);
        List<DispatchServer.Action> actions = server.getActions(USER);
        assertEquals(3, actions.size());
        assertEquals(List.of("task", "travel", "favourite"), actions.stream().map(a -> a.type).toList());
        assertTrue(actions.stream().noneMatch(a -> a.running));
        assertEquals("Z1001", actions.get(0).code);
        assertEquals(12.0, actions.get(1).distance, 0);
        assertEquals("Porada", actions.get(2).note);
        assertEquals(List.of(SyncFlag.invalid, SyncFlag.synced, SyncFlag.synced, SyncFlag.synced), flags());

        // the task's flag was not written (say the app died after the server's reply): sent again
        files = QueueManager_.getInstance_(app).getListOfSyncFiles();
        // Renaming the task's file back to unsynced replays an action the server already holds; it
        // comes back as conflict, and the server still has three actions.
        assertTrue(files[1].renameTo(new File(files[1].getPath().replace("#synced", "#unsynced"))));
        menu(main, R.id.main_synchronize);
        assertEquals(List.of(SyncFlag.invalid, SyncFlag.conflict, SyncFlag.synced, SyncFlag.synced), flags());
        assertEquals(3, server.getActions(USER).size());
    }

    @Test
    public void theAlarmPutsTheLocationIntoTheModelAndSendsGpsPointsOnlyByTheIntervals() throws Exception {
        // Taken before login so the alarm offset can be bounded: the next alarm must fall about
        // 600000 ms later, with 1 s of slack below and the elapsed test time plus 1 s above.
        long before = System.currentTimeMillis();
        loggedIn();
        assertEquals(2, server.getGpsPoints(USER).size());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long next = shadowOf(am).peekNextScheduledAlarm().triggerAtTime - before;
        assertTrue(next >= 599000 && next <= 601000 + System.currentTimeMillis() - before);

        // The alarm copies the new location into the model, yet the point count stays at two and a
        // further alarm is scheduled.
        gps(50.08804, 14.42076);
        alarm();
        assertEquals(50.08804, model().getLocation().getLatitude(), 0);
        assertEquals(2, server.getGpsPoints(USER).size());
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());

        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        idle();
        // Settings shows the coordinates cut to two decimals (50.08804 as 50.08), and the place
        // name reads empty.
        assertEquals("L:50.08, G:14.42", text(settings, R.id.settings_gps));
        assertEquals("empty", text(settings, R.id.settings_gps_name));
    }

    @Test
    public void exitSendsTheQueueAndClosesEveryScreenAndTheCurrentActionOpens() throws Exception {
        loggedIn();
        ActivityController<MainActivity_> mainScreen = Robolectric.buildActivity(MainActivity_.class).setup();
        Activity main = mainScreen.get();
        shadowOf(main).clearNextStartedActivities();
        // nothing runs yet: Go to current action opens nothing
        menu(main, R.id.main_goto_current);
        assertNull(shadowOf(main).getNextStartedActivity());

        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        clickChild(tasks, 0, 0);
        choose(2);
        next(tasks, RunningActionActivity_.class);
        // lastActionRunning reads t while the task runs and f once it has ended.
        assertEquals("t", model().createRuntimerRequest().lastActionRunning);
        // Pausing and resuming Main makes it refresh, so it shows the running-task banner and can
        // open the current action.
        mainScreen.pause().resume(); // back on Main
        idle();
        menu(main, R.id.main_goto_current);
        // The current-action intent carries the running Task as its TASK extra.
        assertEquals("Z1001", ((Task) shadowOf(main).peekNextStartedActivity().getSerializableExtra("TASK")).code);
        next(main, RunningActionActivity_.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_task_running_backround).getVisibility());
        main.findViewById(R.id.main_task_running_backround).performClick();
        RunningActionActivity_ running = next(main, RunningActionActivity_.class);
        click(running, R.string.end);
        assertEquals("f", model().createRuntimerRequest().lastActionRunning);

        // closeApp ends with System.exit(0): here the host notes and refuses it, so the test goes on
        List<Integer> exits = new ArrayList<>();
        SecurityManager host = System.getSecurityManager();
        // The replacement manager records each exit status and throws so the JVM keeps running;
        // checkPermission is overridden empty so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            menu(main, R.id.main_exit_menu);
        } finally {
            // The host's manager is restored in finally, so later tests run with it even if the
            // menu call throws.
            System.setSecurityManager(host);
        }
        // Exit must ask for status 0 exactly once, finish the open screens and send the queue, so
        // the server sees the task stopped.
        assertEquals(List.of(0), exits);
        assertTrue(tasks.isFinishing());
        assertTrue(running.isFinishing());
        assertFalse(server.getActions(USER).get(0).running);
    }

    /**
     * The device loses its network: the network state is no longer connected.
     */
    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is replaced; a later network call installs a connected one in
        // its place.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    private List<SyncFlag> flags() {
        List<SyncFlag> out = new ArrayList<>();
        // Flags come in the order the queue manager lists its files, each parsed from the file
        // name alone.
        for (File f : QueueManager_.getInstance_(app).getListOfSyncFiles()) {
            out.add(SyncFileDescription.parse(f.getName()).getSyncFlag());
        }
        return out;
    }

}
