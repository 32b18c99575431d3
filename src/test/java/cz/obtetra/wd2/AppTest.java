/*
 * Base class of the Robolectric tests. Before each test, startHost sets up the host: inline
 * background execution, mounted storage, a mobile network and a fresh DispatchServer loaded from
 * the stub data. After each test, cleanApp stops that server, clears the app's static singletons
 * and the AlarmReceiver state, drops log appenders and recreates empty app directories. The
 * helpers drive the app the way a user or the system would: pointing it at the server, logging in,
 * firing the alarm, opening menus, lists and dialogs, and clicking buttons. Each helper ends with
 * idle, so work posted to the main looper is done before the next step.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.activities.LoginActivity_;
import cz.obtetra.wd2.activities.SettingsActivity_;
import cz.obtetra.wd2.app.AlarmReceiver;
import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.app.WDBackgroundTasks_;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.app.WDIntentService;
import cz.obtetra.wd2.app.WDIntentService_;
import cz.obtetra.wd2.app.WDObjectMapper_;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.client.WorkusConnector_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.utils.FileList;
import cz.obtetra.wd2.utils.LocationComponent_;

import dispatch.DispatchServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as its users do, against the dispatch server stand-in on 127.0.0.1, and plays the
 * host's part: the device's storage, network and location, the alarm, the camera. Every test
 * starts from a clean app: the app's singletons and files go after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentTabHostShadow.class)
public abstract class AppTest {

    /**
     * The user name the tests log in with; the sync queue directory is also looked up under this
     * name.
     */
    protected static final String USER = "jan.novak";
    protected static final String PASSWORD = "Heslo123";

    /**
     * A new server for each test, started in startHost and stopped in cleanApp.
     */
    protected DispatchServer server;
    protected WDContext app;

    @Before
    public void startHost() throws Exception {
        app = (WDContext) RuntimeEnvironment.getApplication();
        // Runs each runnable on the calling thread, so a background method has finished by the
        // time its call returns and no test has to wait.
        BackgroundExecutor.setExecutor(Runnable::run);
        // Every test starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test starts on a connected mobile network; the tests switch to WiFi or to no
        // network themselves.
        network(ConnectivityManager.TYPE_MOBILE);
        // The app is pointed at the address from getUrl, not at a number built here.
        server = new DispatchServer(0, new File("stubs/server/data.json"));
        server.start();
    }

    @After
    public void cleanApp() throws Exception {
        server.stop();
        // Clearing happens after the server is stopped, so no request from this test is still
        // being served.
        restartProcess();
        setStatic(AlarmReceiver.class, "stopping", false);
        // Removes the appenders added during the test, so they do not keep writing during the next
        // one.
        Logger.getRootLogger().removeAllAppenders();
        // The whole app directory goes, and the sync and photo directories are made again empty,
        // so the next test finds them present.
        FileUtils.deleteQuietly(FileList.getRootDir());
        FileList.getSyncFilesDir().mkdirs();
        FileList.getPhotoFileDir().mkdirs();
    }

    /**
     * What a new process of the app forgets: its singletons.
     */
    protected static void restartProcess() throws Exception {
        // Clears the static instance_ field of each listed class, the way a new process would
        // start with none.
        for (Class<?> c : new Class<?>[] {DataModel_.class, QueueManager_.class, WDObjectMapper_.class,
                WDBackgroundTasks_.class, WorkusConnector_.class, WorkusClient_.class, LocationComponent_.class}) {
            setStatic(c, "instance_", null);
        }
        setStatic(AlarmReceiver.class, "sender", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField looks only in c itself, so the field must be declared by c and not
        // inherited from a parent class.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reports a connected active network of the given type, such as TYPE_WIFI.
     */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The device's position, as the location providers report it.
     */
    protected void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time.
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Settings, its URL field, OK: the user's way to point the app at a server.
     */
    protected void pointAtServer() {
        // setup takes the screen through create, start and resume.
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        ((EditText) settings.findViewById(R.id.settings_url)).setText(server.getUrl());
        // The OK button is found by its label, not by an id.
        click(settings, R.string.OK);
    }

    protected LoginActivity_ login(String user, String password) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.login_txt_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_txt_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // Runs what the click posted to the main thread before the login screen is handed back.
        idle();
        return login;
    }

    /**
     * Points the app at the server, logs in and lets the alarm run the service once.
     */
    protected void loggedIn() throws Exception {
        pointAtServer();
        login(USER, PASSWORD);
        // Needs an alarm that is still scheduled; the one used here is whatever is pending once
        // login has finished.
        alarm();
    }

    /**
     * The alarm goes off: the system delivers it to AlarmReceiver and runs the service it starts.
     */
    protected WDIntentService alarm() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(am).getNextScheduledAlarm();
        // Cancelled first, so it is no longer pending, as after it fired; send then delivers its
        // PendingIntent to the receiver.
        am.cancel(scheduled.operation);
        scheduled.operation.send();
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        // The service started by the receiver must be the generated WDIntentService_.
        assertEquals(WDIntentService_.class.getName(), start.getComponent().getClassName());
        // create runs onCreate, which fills the beans before onHandleIntent is called by hand
        // below.
        WDIntentService service = Robolectric.buildIntentService(WDIntentService_.class, start).create().get();
        // onHandleIntent is not public, so it is looked up on WDIntentService, where it is
        // declared, and made accessible.
        Method handle = WDIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, start);
        idle();
        return service;
    }

    /**
     * Runs every task queued on the main looper, including ones posted through a Handler, such as
     * startTaskWithQuestion.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen that the activity started last, created and resumed as the system does.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return controller(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        // Takes the next started activity off Robolectric's queue, so each started screen can be
        // picked up only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the real intent, so the new screen sees the extras it was started with.
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        idle();
        return started;
    }

    /**
     * Picks the item of the screen's options menu.
     */
    protected static void menu(Activity activity, int item) {
        RoboMenu menu = new RoboMenu(activity);
        // Fills the menu the way the screen itself would; the item is then looked up in that menu.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        idle();
    }

    /**
     * Opens the group of the list and clicks the row of the child.
     */
    protected static void clickChild(ExpandableListActivity activity, int group, int child) {
        ExpandableListView list = activity.getExpandableListView();
        // The group is expanded first, so the child has a flat position in the list; for a
        // collapsed group there would be none.
        list.expandGroup(group);
        View row = activity.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    /**
     * Picks the item of the choice dialog and confirms it with OK.
     */
    protected static void choose(AlertDialog dialog, int item) {
        // Picks the item first and only then confirms, as a user would in a choice dialog.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void choose(int item) {
        // Uses the dialog shown last anywhere in the app.
        choose(ShadowAlertDialog.getLatestAlertDialog(), item);
    }

    /**
     * Clicks the button that shows this text.
     */
    protected static void click(Activity activity, int text) {
        // Searches the whole window, not only the content view.
        View button = find(activity.getWindow().getDecorView(), activity.getString(text));
        button.performClick();
        idle();
    }

    /**
     * Searches depth first and returns the first Button whose text equals the given text exactly,
     * or null when none does.
     */
    static View find(View view, String text) {
        // contentEquals compares with any CharSequence, so styled button text matches as well.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        // The view with this id must be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
