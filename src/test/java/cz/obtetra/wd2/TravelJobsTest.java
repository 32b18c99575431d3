/*
 * Drives the travel screen end to end under Robolectric: choosing where a trip starts and ends
 * through the choice dialog and the task, favourite, address and map pickers, then running and
 * ending the trip, and checking what lands in the queue's last save and, after a sync, on the
 * local dispatch server. Each test builds the activities in the order a user reaches them. The
 * travel tab is paused while a picker is in front and resumed after it closes, and the picked
 * value is read only after that resume. The helpers at the end do the taps, tab selection and
 * choice-dialog picks that Robolectric does not do by itself.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cz.obtetra.wd2.activities.MainActivity_;
import cz.obtetra.wd2.activities.RunningActionActivity_;
import cz.obtetra.wd2.activities.RunningTravelActivity_;
import cz.obtetra.wd2.activities.SelectAddressActivity_;
import cz.obtetra.wd2.activities.SelectFavouriteAddressActivity_;
import cz.obtetra.wd2.activities.SelectMapActivity_;
import cz.obtetra.wd2.activities.SelectTaskActivity_;
import cz.obtetra.wd2.activities.TaskActivity_;
import cz.obtetra.wd2.activities.TravelActivity_;
import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.client.request.StopTravelActionRequest;

import com.google.android.maps.MapView;

import dispatch.DispatchServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TravelJobsTest extends AppTest {

    /**
     * Covers the GPS and task choices, the refusals met on the way, the saved stop request, the
     * offer to start the destination task and the trip as the server stores it after a sync.
     */
    @Test
    public void travelToATaskIsQueuedWithItsDistanceSyncedAndOffersTheTask() throws Exception {
        loggedIn();
        gps(49.19, 16.60);
        // Runs the alarm so the model holds the fixed position before any screen is built; the
        // third test leaves it out to cover a trip with no fix yet.
        alarm();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ActivityController<TravelActivity_> tab = travelTab(main);
        TravelActivity_ travel = tab.get();

        // With no location chosen, on road is refused with the empty-location toast.
        click(travel, R.string.onroad);
        assertEquals(app.getString(R.string.location_must_not_be_empty), ShadowToast.getTextOfLatestToast());

        travel.findViewById(R.id.travel_btn_from).performClick();
        chooseText(R.string.gps);
        // The position shows with the trailing zero of 16.60 dropped.
        assertEquals("L:49.19, G:16.6", text(travel, R.id.travel_txt_from));

        travel.findViewById(R.id.travel_btn_to).performClick();
        chooseText(R.string.task);
        // The chosen destination is checked only after the tab is resumed below.
        tab.pause();
        SelectTaskActivity_ select = next(travel, SelectTaskActivity_.class);
        ExpandableListView list = select.getExpandableListView();
        // The task list starts collapsed; group 0 is expanded and idle() lets the adapter catch up
        // before the row is looked up.
        list.expandGroup(0);
        idle();
        // The flat position counts group headers: with group 0 expanded, its child 0 is flat row
        // 1, right under the header at row 0.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // The click passes a view the adapter builds for that row, as a tap on the row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        click(select, R.string.OK);
        tab.resume();
        assertEquals("Task: Nová přípojka – Lipová 12", text(travel, R.id.travel_txt_to));

        click(travel, R.string.onroad);
        tab.pause();
        RunningTravelActivity_ running = next(travel, RunningTravelActivity_.class);
        ((EditText) running.findViewById(R.id.running_travel_distance)).setText("12km");
        // The text 12km is not taken as a distance: the screen answers with the same toast as for
        // an empty field, and the trip stays open.
        click(running, R.string.end);
        assertEquals(app.getString(R.string.distance_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) running.findViewById(R.id.running_travel_distance)).setText("12");
        click(running, R.string.end);

        // The stop request the queue saved last carries the whole number typed and the GPS points
        // of the trip, latitude as text.
        StopTravelActionRequest stop = QueueManager_.getInstance_(app).getLastSave().getStopTravelActionRequest();
        assertEquals(12, stop.getDistance());
        assertEquals("49.19", stop.getGpsLocation().get(0).latitude);

        // Back on the travel screen, the ended trip's destination becomes the new start, To is
        // cleared and a dialog offers to start that task.
        tab.resume();
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.start_task), shadowOf(offer).getTitle());
        assertEquals("Nová přípojka – Lipová 12", shadowOf(offer).getMessage());
        assertEquals("Task: Nová přípojka – Lipová 12", text(travel, R.id.travel_txt_from));
        assertEquals("", text(travel, R.id.travel_txt_to));

        // Synchronize from Main's menu sends the queue to the local server, where the trip is then
        // the user's first action: stopped, with a distance of 12.0.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.main_synchronize));
        idle();
        DispatchServer.Action trip = server.getActions(USER).get(0);
        assertEquals("travel", trip.type);
        assertFalse(trip.running);
        assertEquals(12.0, trip.distance, 0);
        assertEquals("49.19", trip.gpsPoints.get(0).lat());
        // to holds the raw JSON the app posted, so only the address inside it is checked.
        assertTrue(trip.to.contains("Lipová 12, Brno"));
    }

    @Test
    public void favouriteAddressAddressAndMapPointAreHandedBackToTravel() throws Exception {
        loggedIn();
        gps(49.19, 16.60);
        alarm();
        ActivityController<TravelActivity_> tab = travelTab(Robolectric.buildActivity(MainActivity_.class).setup().get());
        TravelActivity_ travel = tab.get();

        travel.findViewById(R.id.travel_btn_from).performClick();
        chooseText(R.string.favourite_address);
        tab.pause();
        SelectFavouriteAddressActivity_ favourite = next(travel, SelectFavouriteAddressActivity_.class);
        ListView rows = favourite.getListView();
        // Clicks the row at position 1 with id 1; the From text expected for it is Favourite: 2.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        click(favourite, R.string.OK);
        tab.resume();
        assertEquals("Favourite: 2", text(travel, R.id.travel_txt_from));

        travel.findViewById(R.id.travel_btn_to).performClick();
        chooseText(R.string.address);
        tab.pause();
        SelectAddressActivity_ address = next(travel, SelectAddressActivity_.class);
        ((EditText) address.findViewById(R.id.address_txt_street)).setText("Lipová");
        ((EditText) address.findViewById(R.id.address_txt_number)).setText("12");
        // With street and number but no town, OK is refused with the town toast and the picker
        // stays open.
        click(address, R.string.OK);
        assertEquals(app.getString(R.string.town_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.address_txt_town)).setText("Brno");
        click(address, R.string.OK);
        tab.resume();
        assertEquals("Address: Lipová 12, Brno", text(travel, R.id.travel_txt_to));

        travel.findViewById(R.id.travel_btn_from).performClick();
        chooseText(R.string.map);
        tab.pause();
        SelectMapActivity_ map = next(travel, SelectMapActivity_.class);
        // OK before any point of the map was tapped is refused with the empty-location toast.
        click(map, R.string.OK);
        assertEquals(app.getString(R.string.location_must_not_be_empty), ShadowToast.getTextOfLatestToast());
        RoboMenu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        // The satellite menu item switches the map view's satellite flag on.
        map.onOptionsItemSelected(menu.findItem(R.id.map_menu_satelite));
        MapView view = (MapView) map.findViewById(R.id.mapview);
        assertTrue(view.isSatellite());
        tap(map, 260, 80); // right of and above the map's centre
        View ok = find(map.getWindow().getDecorView(), app.getString(R.string.OK));
        // The centre of OK in window coordinates: a button at (10, 400) sized 100 by 48 is tapped
        // at (60, 424).
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        tap(map, at[0] + ok.getWidth() / 2, at[1] + ok.getHeight() / 2); // the finger on OK, not on the map
        // A tapped point followed by OK finishes the picker. The travel screen then shows the
        // tapped point, a little north and east of the 49.19, 16.60 fix.
        assertTrue(map.isFinishing());
        tab.resume();
        assertEquals("L:49.20, G:16.61", text(travel, R.id.travel_txt_from));
    }

    @Test
    public void travelStartsAndItsTaskStartsBeforeTheFirstLocationFix() throws Exception {
        // Logs in against the local server without running the alarm, then picks entry 3 of the
        // dialog TaskJobsTest.open returns for task S2001.
        pointAtServer();
        login(USER, PASSWORD); // the alarm has not run yet: the model has no location
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        choose(TaskJobsTest.open(tasks, "S2001"), 3);
        TravelActivity_ travel = Robolectric.buildActivity(TravelActivity_.class).setup().get();
        idle();
        // On road goes straight to the running trip here, although the first test shows it refused
        // when no location is chosen, and no fix exists yet.
        click(travel, R.string.onroad);
        RunningTravelActivity_ road = next(travel, RunningTravelActivity_.class);
        ((EditText) road.findViewById(R.id.running_travel_distance)).setText("4");
        click(road, R.string.end);
        // Accepting the offer that follows the ended trip starts the task: the next screen is the
        // running action, and the saved start request names S2001.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next(travel, RunningActionActivity_.class);
        assertEquals("S2001", QueueManager_.getInstance_(app).getLastSave().getStartTaskActionRequest().getCode());
    }

    /**
     * A finger put down and lifted at one point of the screen.
     */
    protected void tap(Activity activity, float x, float y) {
        // Both events share the down time now, and the lift comes 50 ms later, so the pair forms
        // one gesture at (x, y); idle() then runs whatever the tap posted.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The user picks Main's Travel tab. Robolectric's TabHost keeps the tabs but starts no content:
     * the host starts the tab's intent as the tab would.
     */
    protected ActivityController<TravelActivity_> travelTab(MainActivity_ main) {
        // The intent comes from Main's tab spec tagged travel, so the activity gets the same
        // extras the tab would give it.
        Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("travel")).getContentAsIntent();
        ActivityController<TravelActivity_> tab = Robolectric.buildActivity(TravelActivity_.class, content).setup();
        idle();
        return tab;
    }

    /**
     * In the open choice dialog: the item showing this text, then OK.
     */
    protected void chooseText(int item) {
        // Items are compared with the resource text using equals, so they must be plain strings.
        // The first match is chosen; when nothing matches, an AssertionError naming the text is
        // thrown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (app.getString(item).equals(list.getAdapter().getItem(i))) {
                choose(dialog, i);
                return;
            }
        }
        throw new AssertionError("no " + app.getString(item));
    }
}
