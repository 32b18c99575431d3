/*
 * Runs the task screens as a logged-in user: the grouped task list and its filter, details, the
 * view-only map, starting tasks from the dialog, from a typed code and after travel, ending with
 * payment, and the tariff screen that returns a contract number. Queued actions are read back
 * through queued, and server results through DispatchServer. The helpers at the end find list
 * items by code or name and tap them, so tests don't depend on row positions. Screens that return
 * results keep ActivityControllers so they can be paused and resumed in the order a real return
 * needs.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.MapView;

import cz.obtetra.wd2.activities.DetailsActivity_;
import cz.obtetra.wd2.activities.MainActivity_;
import cz.obtetra.wd2.activities.RunningActionActivity_;
import cz.obtetra.wd2.activities.RunningTravelActivity_;
import cz.obtetra.wd2.activities.SelectMapActivity_;
import cz.obtetra.wd2.activities.SelectShapeGroupActivity_;
import cz.obtetra.wd2.activities.TarifActivity_;
import cz.obtetra.wd2.activities.TaskActivity_;
import cz.obtetra.wd2.activities.TravelActivity_;
import cz.obtetra.wd2.app.QueueManager_;
import cz.obtetra.wd2.client.request.StopTaskActionRequest;
import cz.obtetra.wd2.client.response.StartupData;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.types.Status;
import cz.obtetra.wd2.model.types.Task;

import dispatch.DispatchServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The task list, details, starting, running and stopping a task, the tariff screen, favourite
 * tasks and the task on the map, each run as the user does after logging in.
 */
public class TaskJobsTest extends AppTest {

    @Test
    public void taskListShowsTodayWeekAndFavouritesAndTheFilterNarrowsThem() throws Exception {
        loggedIn();
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        // Groups 0, 1 and 2 are today's tasks, the week's tasks and the favourites.
        assertEquals(List.of("Z1001", "Z1002", "S2001"), group(tasks, 0));
        assertEquals(List.of("A3001", "S2002", "Z1003"), group(tasks, 1));
        assertEquals(List.of("Porada v kanceláři", "Kontrola vysílače", "Servis u zákazníka"), group(tasks, 2));

        View frame = tasks.findViewById(R.id.task_search_frame);
        assertEquals(View.GONE, frame.getVisibility());
        menu(tasks, R.id.main_show_hide_search);
        assertEquals(View.VISIBLE, frame.getVisibility());
        EditText find = tasks.findViewById(R.id.task_find);
        // One p matches all three favourites; the upper-case search still matches, so the filter
        // ignores case on Czech letters too.
        find.setText("p");
        assertEquals(3, group(tasks, 2).size());
        find.setText("PŘÍPOJKA");
        assertEquals(List.of("Z1001"), group(tasks, 0));
        assertEquals(List.of("Z1003"), group(tasks, 1));
        assertEquals(List.of(), group(tasks, 2));
        // Releasing the search key hides the search frame again.
        tasks.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        assertEquals(View.GONE, frame.getVisibility());

        AlertDialog dialog = open(tasks, "Z1003");
        assertEquals("Task Z1003", shadowOf(dialog).getTitle().toString());
        // The other tests pick dialog items by these indices: 0 details, 1 map, 2 start, 3 travel.
        assertArrayEquals(new CharSequence[] {app.getString(R.string.details), app.getString(R.string.show_on_map),
                app.getString(R.string.start_action), app.getString(R.string.travel_to_action)}, shadowOf(dialog).getItems());
    }

    @Test
    public void detailsShowTheTaskRowsWithThePhoneLinked() throws Exception {
        loggedIn();
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        choose(open(tasks, "Z1001"), 0);
        DetailsActivity_ details = next(tasks, DetailsActivity_.class);
        ListView rows = details.getListView();
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 is built with a null convertView, and row 1 reuses it, which checks that the
        // adapter resets the autolink mask on a recycled row.
        View phone = rows.getAdapter().getView(0, null, rows);
        assertEquals("Telefon:", text(phone, R.id.keyvalue_key));
        assertEquals("+420 601 123 456", text(phone, R.id.keyvalue_value));
        assertEquals(Linkify.PHONE_NUMBERS, ((TextView) phone.findViewById(R.id.keyvalue_value)).getAutoLinkMask());
        View customer = rows.getAdapter().getView(1, phone, rows);
        assertEquals("Karel Dvořák", text(customer, R.id.keyvalue_value));
        assertEquals(0, ((TextView) customer.findViewById(R.id.keyvalue_value)).getAutoLinkMask());
    }

    @Test
    public void showOnMapCentresTheViewOnlyMapOnTheTask() throws Exception {
        loggedIn();
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        choose(open(tasks, "S2002"), 1);
        SelectMapActivity_ map = next(tasks, SelectMapActivity_.class);
        MapView view = map.findViewById(R.id.mapview);
        // The map centre is in microdegrees, so 49223500 is 49.2235°.
        assertEquals(List.of(49223500, 16676200), List.of(view.getMapCenter().getLatitudeE6(), view.getMapCenter().getLongitudeE6()));
        // The second overlay's private items list is read by reflection; its first item is the
        // task's marker, with the code as title and the task text as snippet.
        Object tag = ((List<?>) field(view.getOverlays().get(1), "items")).get(0);
        assertEquals(List.of("S2002", "Kontrola vysílače Hády"), List.of(field(tag, "title"), field(tag, "snippet")));
        // The cancel button is hidden, because the map is only for viewing here.
        assertEquals(View.GONE, map.findViewById(R.id.map_cancel_btn).getVisibility());

        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // A tap on the map must leave the same marker object in place.
        assertSame(tag, ((List<?>) field(view.getOverlays().get(1), "items")).get(0));
        click(map, R.string.OK);
        assertTrue(map.isFinishing());
        // OK finishes the map without any TRAVEL_ACTIVITY broadcast.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) assertNotEquals("TRAVEL_ACTIVITY", sent.getAction());
    }

    @Test
    public void taskStartsFromTheDialogFromTravelAndFromACode() throws Exception {
        loggedIn();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        // An unknown code shows cannot_find_task and queues nothing.
        taskCode(main.get(), "X9999");
        assertEquals(app.getString(R.string.cannot_find_task), ShadowToast.getTextOfLatestToast());
        assertNull(queued());
        taskCode(main.get(), "Z1003");
        RunningActionActivity_ action = next(main.get(), RunningActionActivity_.class);
        assertEquals("Z1003", queued().getStartTaskActionRequest().getCode());
        // After a resume, Main shows the running task's text on the banner.
        main.pause().resume();
        idle();
        assertEquals("Nová přípojka – Kounicova 20", text(main.get(), R.id.main_task_running_backround));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_task_running_backround).getVisibility());
        // While an action runs, a new task is refused with the action_running toast.
        menu(main.get(), R.id.main_new_task);
        assertEquals(app.getString(R.string.action_running), ShadowToast.getTextOfLatestToast());
        click(action, R.string.end);

        // Z1900 appears in neither plan group, yet it starts and shows its description.
        taskCode(main.get(), "Z1900");
        action = next(main.get(), RunningActionActivity_.class);
        assertEquals("Z1900", queued().getStartTaskActionRequest().getCode());
        assertEquals("Volná zakázka – Pekařská 8", text(action, R.id.running_action_information));
        click(action, R.string.end);

        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        choose(open(tasks, "Z1001"), 2);
        action = next(tasks, RunningActionActivity_.class);
        assertEquals("Z1001", queued().getStartTaskActionRequest().getCode());
        click(action, R.string.end);

        choose(open(tasks, "S2001"), 3);
        // Travel from the dialog switches Main's tab host to tab 1 rather than starting an
        // activity, so the TravelActivity is built by hand.
        assertEquals(1, main.get().getTabHost().getCurrentTab());
        TravelActivity_ travel = Robolectric.buildActivity(TravelActivity_.class).setup().get();
        idle();
        assertEquals(app.getString(R.string.task) + ": Porucha u zákazníka – Cejl 40", text(travel, R.id.travel_txt_to));
        click(travel, R.string.onroad);
        RunningTravelActivity_ road = next(travel, RunningTravelActivity_.class);
        ((EditText) road.findViewById(R.id.running_travel_distance)).setText("4");
        click(road, R.string.end);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.start_task), shadowOf(question).getTitle().toString());
        // Ending the trip asks whether to start the task, and yes starts it.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        action = next(travel, RunningActionActivity_.class);
        assertEquals("S2001", queued().getStartTaskActionRequest().getCode());
        // Five sync files: the Z1003, Z1900 and Z1001 actions, the travel and the S2001 action.
        assertEquals(5, QueueManager_.getInstance_(app).getListOfSyncFiles().length);
    }

    @Test
    public void runningTaskEndsSolvedWithPaymentAndNoteAndSyncsToTheServer() throws Exception {
        loggedIn();
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        choose(open(tasks, "Z1002"), 2);
        RunningActionActivity_ action = next(tasks, RunningActionActivity_.class);
        click(action, R.string.get_contract_id);
        assertEquals("24000101", text(action, R.id.running_action_customer_number));

        ((CheckBox) action.findViewById(R.id.running_action_is_finished)).setChecked(true);
        ((EditText) action.findViewById(R.id.running_action_money)).setText("15OO");
        click(action, R.string.end);
        assertEquals(app.getString(R.string.customer_payment_must_be_number), ShadowToast.getTextOfLatestToast());
        assertFalse(queued().isStopped());
        assertFalse(DataModel_.getInstance_(app).getTaskByCode("Z1002").status.equals(Status.SOLVED));

        ((EditText) action.findViewById(R.id.running_action_money)).setText("1500");
        ((EditText) action.findViewById(R.id.running_action_notes)).setText("Anténa vyměněna");
        click(action, R.string.end);
        LocalAction queued = queued();
        assertTrue(queued.isStopped());
        StopTaskActionRequest stop = queued.getStopTaskActionRequest();
        // The stop request carries solved as 1 with the payment, contract and note.
        assertEquals(List.of(1, 1500, 24000101, "Anténa vyměněna"),
                List.of(stop.getSolved(), stop.getPayment(), stop.getContract(), stop.getNote()));
        StartupData plans = DataModel_.getInstance_(app).getStartupData();
        // Only Z1002 turns SOLVED in both plans, and a rebuilt list no longer shows it among
        // today's tasks.
        for (Task t : plans.dayPlan) assertEquals(t.code.equals("Z1002"), t.status.equals(Status.SOLVED));
        for (Task t : plans.weekPlan) assertEquals(t.code.equals("Z1002"), t.status.equals(Status.SOLVED));
        assertEquals(List.of("Z1001", "S2001"), group(Robolectric.buildActivity(TaskActivity_.class).setup().get(), 0));

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        menu(main, R.id.main_synchronize);
        DispatchServer.Action done = server.getActions(USER).get(0);
        assertEquals("Z1002", done.code);
        assertFalse(done.running);
        assertTrue(done.solved);
        assertEquals(List.of(1500, 24000101, "Anténa vyměněna"), List.of(done.payment, done.contract, done.note));
    }

    @Test
    public void tariffScreenBringsTheServersContractNumberBack() throws Exception {
        loggedIn();
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        choose(open(tasks, "Z1001"), 2);
        // The controller is kept so the running screen can be paused and resumed around Tarif, as
        // on a real return from a child screen.
        ActivityController<RunningActionActivity_> running = controller(tasks, RunningActionActivity_.class);
        click(running.get(), R.string.get_contract_id);
        running.pause();
        ActivityController<TarifActivity_> tarifScreen = controller(running.get(), TarifActivity_.class);
        TarifActivity_ tarif = tarifScreen.get();
        // OK and get_ip both refuse until a shape group is chosen, and Tarif stays open.
        click(tarif, R.string.OK);
        assertEquals(app.getString(R.string.shape_group_not_set), ShadowToast.getTextOfLatestToast());
        assertFalse(tarif.isFinishing());
        click(tarif, R.string.get_ip);
        assertEquals(app.getString(R.string.shape_group_not_set), ShadowToast.getTextOfLatestToast());

        // The group the filter pln finds has no free address; the one SEV finds gives one, and
        // next_ip moves on to another.
        pickShapeGroup(tarifScreen, "pln");
        assertEquals("Plná", text(tarif, R.id.tarif_txt_shape_group));
        click(tarif, R.string.get_ip);
        assertEquals(app.getString(R.string.e_no_ip_address), ShadowToast.getTextOfLatestToast());

        pickShapeGroup(tarifScreen, "SEV");
        click(tarif, R.string.get_ip);
        assertEquals("192.0.2.10", text(tarif, R.id.tarif_txt_ip));
        click(tarif, R.string.next_ip);
        assertEquals("192.0.2.12", text(tarif, R.id.tarif_txt_ip));
        Spinner tariffs = tarif.findViewById(R.id.tarif_txt_combo);
        assertEquals(2, tariffs.getAdapter().getCount());
        assertEquals("Internet 50/10", tariffs.getAdapter().getItem(1));
        tariffs.setSelection(1);
        click(tarif, R.string.OK);
        assertTrue(tarif.isFinishing());
        // The contract number appears only once Tarif is paused and the running screen resumes.
        tarifScreen.pause();
        running.resume();
        idle();
        assertEquals("24000101", text(running.get(), R.id.running_action_customer_number));
    }

    @Test
    public void tariffBringsTheContractNumberBackForATaskFromTheServer() throws Exception {
        pointAtServer();
        login("eva.svobodova", "Heslo456");
        // The alarm runs after this second user's login; Z1001 is then started from the server,
        // and the contract number still comes back through Tarif.
        alarm();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        taskCode(main.get(), "Z1001"); // not in her plans: the server's task
        ActivityController<RunningActionActivity_> running = controller(main.get(), RunningActionActivity_.class);
        click(running.get(), R.string.get_contract_id);
        running.pause();
        ActivityController<TarifActivity_> tarif = controller(running.get(), TarifActivity_.class);
        pickShapeGroup(tarif, "SEV");
        click(tarif.get(), R.string.get_ip);
        click(tarif.get(), R.string.OK);
        tarif.pause();
        running.resume();
        idle();
        assertEquals("24000101", text(running.get(), R.id.running_action_customer_number));
    }

    @Test
    public void favouriteTaskStartsFromTheQuestionAndNeedsANoteToFinish() throws Exception {
        loggedIn();
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        AlertDialog question = open(tasks, "Servis u zákazníka");
        assertEquals(app.getString(R.string.start_favourite_action_question), shadowOf(question).getTitle().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        RunningActionActivity_ action = next(tasks, RunningActionActivity_.class);
        // Yes on the question queues a favourite start request with id 3.
        assertEquals("3", queued().getStartFavouriteTaskRequest().getFavouriteId());

        ((EditText) action.findViewById(R.id.running_action_money)).setText("300");
        // A favourite needs a note: a payment alone is refused and the action keeps running.
        click(action, R.string.end);
        assertEquals(app.getString(R.string.note_required), ShadowToast.getTextOfLatestToast());
        assertFalse(queued().isStopped());
        ((EditText) action.findViewById(R.id.running_action_notes)).setText("Výměna konektoru");
        click(action, R.string.end);
        assertTrue(queued().isStopped());
        assertEquals("Výměna konektoru", queued().getStopTaskActionRequest().getNote());
    }

    /** Codes (tasks) or names (favourites) of one group of the task list. */
    static List<String> group(TaskActivity_ tasks, int group) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = tasks.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            Map<?, ?> child = (Map<?, ?>) adapter.getChild(group, i);
            // A child map with a code key is a task; otherwise its name is used, which is how
            // favourites are listed.
            out.add((String) (child.containsKey("code") ? child.get("code") : child.get("name")));
        }
        return out;
    }

    /** Taps the task or favourite with this code or name and returns the dialog it opens. */
    static AlertDialog open(TaskActivity_ tasks, String item) {
        // Searches the three groups in order and taps the first match; an item in no group fails
        // the test.
        for (int g = 0; g < 3; g++) {
            int c = group(tasks, g).indexOf(item);
            if (c >= 0) {
                clickChild(tasks, g, c);
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no " + item);
    }

    /** Picks the shape group the filter finds in SelectShapeGroup and comes back to Tarif. */
    static void pickShapeGroup(ActivityController<TarifActivity_> tarif, String filter) {
        click(tarif.get(), R.string.select_shape_group);
        // Tarif is paused before SelectShapeGroup is built, and it is resumed and idled afterwards
        // so the picked group is applied.
        tarif.pause();
        SelectShapeGroupActivity_ groups = next(tarif.get(), SelectShapeGroupActivity_.class);
        menu(groups, R.id.shapegroup_filter);
        ((EditText) groups.findViewById(R.id.task_find)).setText(filter);
        ListView list = groups.getListView();
        // The filter must leave exactly one group, which is clicked and then confirmed.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(groups, R.string.OK);
        tarif.resume();
        idle();
    }

    /** Main menu, new task from code: types the code into the dialog and presses OK. */
    static void taskCode(Activity main, String code) {
        menu(main, R.id.main_new_task);
        // The code dialog is found as the latest dialog, so nothing else may open one between the
        // menu tap and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_text)).setText(code);
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        idle();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones; setAccessible opens private ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The latest action in the app's queue of sync files. */
    LocalAction queued() throws Exception {
        // Returns the newest queued action, and null while nothing has been queued.
        return QueueManager_.getInstance_(app).getLastSave();
    }

    static String text(View view, int id) {
        // The id must name a TextView or a subclass such as EditText, or the cast fails.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
