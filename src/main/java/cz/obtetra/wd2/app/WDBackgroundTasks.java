/*
 * Runs one synchronization pass. It uploads queued local actions, refreshes server data, fetches
 * netwatch and task data when they have been requested, then uploads photos. It sends sticky
 * broadcasts so screens can refresh. If the refresh raises the message count and finds an unread
 * message, it posts a notification and may open the message reader. A listener registered after
 * injection keeps the latest cellular signal strength.
 */
package cz.obtetra.wd2.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.Scope;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.ReadMessageActivity_;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.client.ProgressMonitor;
import cz.obtetra.wd2.client.SignalStrengthWrapper;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.response.CheckPhoto;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.Photo;
import cz.obtetra.wd2.model.types.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handles network operations, signal level, data transfer and connection to server.
 */
@EBean(scope = Scope.Singleton)
public class WDBackgroundTasks {

    @Pref
    WDPreferences_ preferences;

    @SystemService
    NotificationManager notificationManager;

    @SystemService
    ConnectivityManager connectivityManager;

    @SystemService
    TelephonyManager telephonyManager;

    @Bean
    DataModel dataModel;

    @Bean
    WorkusClient client;

    Logger logger = Logger.getLogger(WDBackgroundTasks.class);
    /**
     * Notification id. Every new-message notification reuses 1, so each one replaces the one
     * before.
     */
    int NOTIFICATION = 1;
    /**
     * Written by the telephony listener; it stays null until the first callback arrives.
     */
    SignalStrength signalStrength = null;

    @AfterInject
    public void afterInject() {
        logger.info("Oncreate");
        initializeSignalStrengthListener();
    }

    /**
     * Runs only when automatic sync is on or allChanges forces it, and then only with a network
     * available and while not traveling. The queue is sent before any data is pulled back. A
     * CommunicationException ends the pass quietly, and other exceptions are logged.
     */
    public void synchronizeData(boolean allPhotosFlag, boolean allChanges) {
        try {
            if (preferences.synchronizeAutomatically().get() || allChanges) {
                if (dataModel.isNetworkAvailable() && !dataModel.isTraveling()) {
                    client.sendDataToServerFromQueue();
                    boolean foundNewmsg = false;
                    // Example: 5 messages before and 7 after starts the unread scan; 7 and 7 does
                    // not, even if a status changed.
                    int sizeBeforeReceive = dataModel.getStartupData().lastMessages.size();
                    client.synchronizeRuntimer(new ProgressMonitor());

                    if (sizeBeforeReceive < dataModel.getStartupData().lastMessages.size()) {
                        Message lastMessage = null;
                        // Keeps the last unread message in list order, and only that one is shown
                        // in the notification.
                        for (Message m : dataModel.getStartupData().lastMessages) {
                            if (m.status == dataModel.getStartupData().messageUnreadStatus) {
                                foundNewmsg = true;
                                lastMessage = m;
                            }
                        }
                        if (foundNewmsg)
                            notifyNewMessage(lastMessage.from, lastMessage.subject, lastMessage.message);
                    }

                    // Each request flag is cleared only after its sync returns. If the sync
                    // throws, the flag stays set and the next pass tries again.
                    if (WDContext.wd.isNetwatchRequested()) {
                        client.synchronizeNetwatch(new ProgressMonitor());
                        WDContext.wd.setNetwatchRequested(false);
                        // A sticky broadcast lets a screen that registers later still receive the
                        // update.
                        Intent intent = new Intent("NETWATCH_ACTIVITY");
                        intent.putExtra("UPDATE", "");
                        WDContext.wd.sendStickyBroadcast(intent);
                    }

                    if (WDContext.wd.isSynchronizeTaskRequested()) {
                        client.synchronizeTasks(new ProgressMonitor());
                        WDContext.wd.setSynchronizeTaskRequested(false);
                        Intent intent = new Intent("TASK_ACTIVITY");
                        intent.putExtra("UPDATE", "");
                        WDContext.wd.sendStickyBroadcast(intent);
                    }

                    sendPhotosToServer(allPhotosFlag);
                }
            }

        } catch (CommunicationException ce) {
            // DO NOTHING
        } catch (Exception ex) {
            logger.error("", ex);

        }
    }

    /**
     * Runs only when photo sync is enabled and isSignalStrong holds, which here means the device
     * is on Wi-Fi.
     */
    public synchronized void sendPhotosToServer(boolean allPhotosFlag) throws CommunicationException {
        if (preferences.synchronizePhotos().get() && isSignalStrong()) {
            // With allPhotosFlag false, the post-decrement lets the first photo through and breaks
            // at the second. Example: of three photos only the first is handled, and with the flag
            // true all three are.
            int maxSendedPhotosInSync = 1;
            List<Photo> removePhotoList = new ArrayList<>();
            // The model's photo lock is held for the whole loop. Removals are collected and
            // applied after it, so the list is not changed while it is being iterated.
            synchronized (dataModel.getPhotoLock()) {
                for (Photo photo : dataModel.getLastPhotos()) {
                    if (maxSendedPhotosInSync-- == 0 && !allPhotosFlag) {
                        break;
                    }
                    if (photo.getFile().exists()) {
                        // The server is asked first whether it already holds this file name, so a
                        // saved photo is only deleted locally, not sent again. A photo whose file
                        // is missing, or whose upload reports an error, stays in the list.
                        CheckPhoto cp = client.checkPhoto(photo.getFile().getName());
                        if (cp.saved) {
                            photo.getFile().delete();
                            removePhotoList.add(photo);
                        } else {
                            CommunicationObject co = client.sendPhoto(photo.getFile(), photo.getTaskCode(),
                                    photo.getHash());
                            if (!co.error) {
                                photo.getFile().delete();
                                removePhotoList.add(photo);
                            }

                        }
                    }
                }
                dataModel.getLastPhotos().removeAll(removePhotoList);
            }
            // The counter broadcast goes out even when no photo was handled.
            Intent photoIntent = new Intent("PHOTO_ACTIVITY");
            photoIntent.putExtra("PHOTO_ACTIVITY_UPDATE_COUNTER", true);
            WDContext.wd.sendStickyBroadcast(photoIntent);
        }
    }

    public void notifyNewMessage(String from, String subject, String message) {
        Notification notification = new Notification(R.drawable.white_bubbles, message, System.currentTimeMillis());

        // ask main activity to switch tab
        Intent mainIntent = new Intent("MAIN_ACTIVITY");
        mainIntent.putExtra("MAIN_ACTIVITY_SWITCH_TAB", true);
        // Asks the main screen to switch to tab 3.
        mainIntent.putExtra("TAB_NUMBER", 3);
        WDContext.wd.sendBroadcast(mainIntent);

        // start read message activity
        if (dataModel.getUnreadMessageCount() > 0) {
            Intent intent = new Intent(WDContext.wd, ReadMessageActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WDContext.wd.startActivity(intent);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(
                WDContext.wd,
                0,
                new Intent(WDContext.wd, ReadMessageActivity_.class),
                0);
        notification.setLatestEventInfo(WDContext.wd, from + ": " + subject, message, contentIntent);
        // Sound and vibration follow the startup settings, and auto-cancel removes the
        // notification once it is tapped.
        if (dataModel.getStartupData().playNewMsgTone)
            notification.defaults |= Notification.DEFAULT_SOUND;

        if (dataModel.getStartupData().vibrateNewMsg)
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION, notification);
    }

    public boolean isOnWifi() {
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means no active network, which counts as not on Wi-Fi.
        return (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public boolean isSignalStrong() {
        return isOnWifi();
    }

    private void initializeSignalStrengthListener() {
        PhoneStateListener phoneStateListener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthChanged(int asu) {
                super.onSignalStrengthChanged(asu);
            }

            @Override
            public void onDataConnectionStateChanged(int state) {
                super.onDataConnectionStateChanged(state);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                WDBackgroundTasks.this.signalStrength = signalStrength;
            }

        };
        // Subscribes only to signal-strength changes, which feed onSignalStrengthsChanged.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * True only for GSM level 3 or 4, and false until a first reading arrives.
     */
    public boolean isSignalStrengthEnough() {
        if (signalStrength != null) {
            SignalStrengthWrapper ssw = new SignalStrengthWrapper(signalStrength);
            int level = ssw.getGsmLevel();
            if (level == 4 || level == 3) {
                return true;
            }
        }
        return false;
    }
}
