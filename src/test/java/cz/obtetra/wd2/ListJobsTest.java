/*
 * End-to-end tests for the history list, messages, netwatch events, the photo screen and the list
 * of unsynced photos, all built on AppTest's helpers. startAction starts a task action through the
 * task dialog. photoScreen registers a media scanner provider and opens the photo screen.
 * takePhoto plays the camera's part and brings the screen back. Most tests start with loggedIn,
 * then check both what is shown and the files left in the app's directories.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.obtetra.wd2.activities.MainActivity_;
import cz.obtetra.wd2.activities.MessagesActivity_;
import cz.obtetra.wd2.activities.NetwatchActivity_;
import cz.obtetra.wd2.activities.PhotoActivity_;
import cz.obtetra.wd2.activities.ReadMessageActivity_;
import cz.obtetra.wd2.activities.RunningActionActivity_;
import cz.obtetra.wd2.activities.SyncActivity_;
import cz.obtetra.wd2.activities.SyncPhotoActivity_;
import cz.obtetra.wd2.activities.TaskActivity_;
import cz.obtetra.wd2.adapters.SyncAdapter;
import cz.obtetra.wd2.adapters.SyncPhotoAdapter;
import cz.obtetra.wd2.model.types.Message;
import cz.obtetra.wd2.model.types.Netwatch;
import cz.obtetra.wd2.utils.FileList;

import dispatch.DispatchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * History, messages, netwatch, photo and unsynced photos, as a user runs them.
 */
public class ListJobsTest extends AppTest {

    /**
     * Matches two digits, a dot, two digits, a dot, four digits, a space, then two digits, a colon
     * and two digits.
     */
    private static final String DATE = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d";

    /**
     * The device's media scanner: the system has it scan the file a camera intent names.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Tasks tab, the day plan's task at this place, its dialog: Start action, OK.
     */
    protected RunningActionActivity_ startAction(int child) {
        TaskActivity_ tasks = Robolectric.buildActivity(TaskActivity_.class).setup().get();
        ExpandableListView list = tasks.getExpandableListView();
        // Clicks the child of group 0 straight through the activity's handler.
        tasks.onChildClick(list, list, 0, child, 0);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 2 of the task dialog, which is the start action, is then confirmed with OK.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's choice must have started the running action screen.
        return next(tasks, RunningActionActivity_.class);
    }

    protected static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks the list's row, then the question's button.
     */
    protected static void itemAndAnswer(ListView list, int position, int button) {
        // No row view is passed; only the position matters to the list's handler.
        list.performItemClick(null, position, position);
        idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The question must be the delete question; the given button then answers it.
        assertEquals(list.getContext().getString(R.string.delete_synchronize_item_action), shadowOf(question).getTitle());
        question.getButton(button).performClick();
        idle();
    }

    protected ActivityController<PhotoActivity_> photoScreen() {
        // The provider is created before the screen, so it is already there when the screen uses
        // it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ActivityController<PhotoActivity_> photo = Robolectric.buildActivity(PhotoActivity_.class).setup();
        idle();
        return photo;
    }

    /**
     * The photo button, then the camera writes a 2048x1536 JPEG to the file it was given and the
     * screen comes back.
     */
    protected static File takePhoto(ActivityController<PhotoActivity_> photo) throws Exception {
        click(photo.get(), R.string.takephoto);
        Intent camera = shadowOf(photo.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera must have been told to write into the photo directory.
        assertEquals(FileList.getPhotoFileDir(), file.getParentFile());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Creates a 2048 by 1536 image, saved as a JPEG at quality 90; the app is later
            // expected to halve it to 1024 by 768.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen goes through pause and stop and then comes back, as it does when the camera
        // app closes.
        photo.pause().stop().restart().start().resume();
        idle();
        return file;
    }

    @Test
    public void historyListsQueuedActionsWithStateAndDeletesOneAfterTheQuestionOrAll() throws Exception {
        loggedIn();
        MainActivity_ main = open(MainActivity_.class);
        // The first action is ended and then synchronized before the second one starts, so only
        // the second one stays unsynchronized.
        click(startAction(0), R.string.end);
        menu(main, R.id.main_synchronize);
        click(startAction(1), R.string.end);
        // The directory that holds this user's queued action files.
        File queue = new File(FileList.getSyncFilesDir(), USER);

        SyncActivity_ history = open(SyncActivity_.class);
        ListView list = history.getListView();
        SyncAdapter rows = (SyncAdapter) list.getAdapter();
        assertEquals(2, rows.getCount());
        // Newest first: the row for the second, unsynchronized action comes before the
        // synchronized one.
        assertTrue(rows.getTitle(rows.getItem(0)).matches(
                "Task " + DATE + " - " + DATE + " Přechod na firemní tarif – Husova 3 Not synchronized"));
        assertTrue(rows.getTitle(rows.getItem(1)).matches(
                "Task " + DATE + " - " + DATE + " Nová přípojka – Lipová 12 Synchronized"));

        // Answering no keeps both files.
        itemAndAnswer(list, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, queue.list().length);
        itemAndAnswer(list, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getCount());
        // Yes removed the synchronized row, and the file left is the unsynchronized one.
        assertTrue(queue.list()[0].endsWith("#unsynced"));

        // Clear only empties the list; the file stays, so a reopened screen shows it again.
        click(history, R.string.clear);
        assertEquals(0, rows.getCount());
        assertEquals(1, queue.list().length);
        history = open(SyncActivity_.class);
        rows = (SyncAdapter) history.getListView().getAdapter();
        assertEquals(1, rows.getCount());
        // Delete all removes the row and the file with it.
        menu(history, R.id.sync_delete_all);
        assertEquals(0, rows.getCount());
        assertEquals(0, queue.list().length);
    }

    @Test
    public void messagesNewestFirstUnreadOnesReadOneByOneAndANewOneOnSyncIsAnnounced() throws Exception {
        loggedIn();
        MainActivity_ main = open(MainActivity_.class);
        // Opening the main screen with unread messages starts the reader on its own.
        ReadMessageActivity_ read = next(main, ReadMessageActivity_.class);
        assertEquals("Messages: 2", text(read, R.id.read_message_unread_counter));
        assertEquals("Nová zakázka", text(read, R.id.read_message_subject));
        // Back does not close the reader; only OK moves on, from 2 unread to 1.
        read.onBackPressed();
        click(read, R.string.OK);
        assertFalse(read.isFinishing());
        assertEquals("Messages: 1", text(read, R.id.read_message_unread_counter));
        assertEquals("Materiál", text(read, R.id.read_message_subject));
        assertEquals("Ve skladu jsou nové antény.", text(read, R.id.read_message_message));
        click(read, R.string.OK);
        // OK on the last unread message closes the reader.
        assertTrue(read.isFinishing());

        // Eight new messages for this user on the server, waiting for the next sync.
        for (int i = 1; i <= 8; i++) {
            server.postMessage(USER, "Dispečink Brno", "Porucha " + i, "AP Lipová nejde.");
        }
        menu(main, R.id.main_synchronize);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 names the sender and the subject of the newest of the eight.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Dispečink Brno: Porucha 8", shadowOf(notification).getContentTitle().toString());
        // After the sync, tab index 3 is selected and the reader is started again.
        assertEquals(3, main.getTabHost().getCurrentTab());
        assertEquals(ReadMessageActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ListAdapter rows = open(MessagesActivity_.class).getListView().getAdapter();
        // 2 old plus 8 new gives 10, newest first; the test does not rely on the order among the
        // eight.
        assertEquals(10, rows.getCount());
        assertTrue(((Message) rows.getItem(0)).subject.startsWith("Porucha "));
        assertEquals("Materiál", ((Message) rows.getItem(8)).subject);
        assertEquals("Nová zakázka", ((Message) rows.getItem(9)).subject);
    }

    @Test
    public void netwatchListsTheServersEventsAndTheBackgroundSyncRefreshesIt() throws Exception {
        pointAtServer();
        // Logged in but without the alarm, so only the list loaded at login is shown.
        login(USER, PASSWORD);
        ListAdapter rows = open(NetwatchActivity_.class).getListView().getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("AP Lipová", ((Netwatch) rows.getItem(0)).deviceName);
        server.reportDown("AP Kounicova", "192.0.2.30", USER, "00:05:00");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a manual sync does not change the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(open(MainActivity_.class), R.id.main_synchronize);
        assertEquals(3, rows.getCount());

        network(ConnectivityManager.TYPE_MOBILE);
        // Back on a network, the alarm's background run fetches the new event and adds it at the
        // end.
        alarm();
        assertEquals(4, rows.getCount());
        assertEquals("AP Kounicova", ((Netwatch) rows.getItem(3)).deviceName);
    }

    @Test
    public void photoNeedsARunningActionThenIsMinifiedPreviewedAndCounted() throws Exception {
        loggedIn();
        ActivityController<PhotoActivity_> photo = photoScreen();
        shadowOf(app).clearNextStartedActivities();
        // Without a running action, the screen only shows a toast and starts no camera.
        click(photo.get(), R.string.takephoto);
        assertEquals(app.getString(R.string.action_must_be_running), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(photo.get()).getNextStartedActivity());

        startAction(0);
        click(photo.get(), R.string.takephoto);
        Intent camera = shadowOf(photo.get()).getNextStartedActivity();
        // An empty result file cannot be read as a picture, so nothing is counted.
        new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close(); // an empty file
        photo.pause().stop().restart().start().resume();
        idle();
        assertEquals(app.getString(R.string.cannot_save_photo), ShadowToast.getTextOfLatestToast());
        assertEquals("Unsynced photos: 0", text(photo.get(), R.id.photo_unsynced_label_count));

        File file = takePhoto(photo);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The 2048 by 1536 image is stored at half its size on each side.
        assertEquals(1024, bounds.outWidth);
        assertEquals(768, bounds.outHeight);
        assertNotNull(((ImageView) photo.get().findViewById(R.id.photo_result_photo)).getDrawable());
        assertEquals("Unsynced photos: 1", text(photo.get(), R.id.photo_unsynced_label_count));
        assertEquals(app.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsyncedPhotosAreListedDeletedRecompressedAndSentOnWifi() throws Exception {
        loggedIn();
        startAction(0);
        ActivityController<PhotoActivity_> photo = photoScreen();
        File first = takePhoto(photo);
        File second = takePhoto(photo);

        ActivityController<SyncPhotoActivity_> screen = Robolectric.buildActivity(SyncPhotoActivity_.class).setup();
        idle();
        ListView list = screen.get().getListView();
        SyncPhotoAdapter rows = (SyncPhotoAdapter) list.getAdapter();
        assertEquals(2, rows.getCount());
        // The kB size has one decimal, with a dot or a comma depending on the locale.
        assertTrue(rows.getTitle(rows.getItem(0)).matches(DATE + " Photo - Task code: Z1001 \\[ \\d+[.,]\\d kB \\] "));
        itemAndAnswer(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getCount());
        // Deleting a row also deletes its photo file.
        assertFalse(first.exists());

        // The timestamp is set to 0 so the test can see that recompressing rewrites the file.
        second.setLastModified(0);
        menu(screen.get(), R.id.sync_photo_recompress);
        // Recompressing empties the list until the screen is resumed and lists the file again.
        assertEquals(0, rows.getCount());
        assertTrue(second.lastModified() > 0);
        screen.pause().resume();
        idle();
        assertEquals(1, rows.getCount());

        MainActivity_ main = open(MainActivity_.class);
        menu(main, R.id.main_synchronize);
        // A sync over a mobile network sends no photos.
        assertTrue(server.getPhotos().isEmpty());
        long size = second.length();
        network(ConnectivityManager.TYPE_WIFI);
        menu(main, R.id.main_synchronize);
        Map<String, DispatchServer.Photo> kept = server.getPhotos();
        assertEquals("Z1001", kept.get(second.getName()).taskCode());
        // The server gets exactly as many bytes as the file held, and the file is removed once it
        // has been sent.
        assertEquals(size, kept.get(second.getName()).bytes().length);
        assertFalse(second.exists());
        assertEquals(0, rows.getCount());

        File third = takePhoto(photo);
        screen.pause().resume();
        idle();
        assertEquals(1, rows.getCount());
        // Clear only hides the row; the file stays until delete all removes it.
        click(screen.get(), R.string.clear);
        assertEquals(0, rows.getCount());
        assertTrue(third.exists());
        screen.pause().resume();
        idle();
        assertEquals(1, rows.getCount());
        menu(screen.get(), R.id.sync_delete_all);
        assertEquals(0, rows.getCount());
        assertFalse(third.exists());
    }
}
