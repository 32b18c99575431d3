/*
 * Hosts the main tab screen: tasks, travel, netwatch and messages tabs, two photo tabs in the full
 * edition, and a history tab last. On each resume it warns about low storage and registers a
 * receiver for "MAIN_ACTIVITY" broadcasts. It also sends the user to login or to unread messages
 * as needed, refreshes the running-action strip and checks the client version in the background.
 * The receiver is unregistered in onPause, so broadcast tab switches and strip resets take effect
 * only while the screen is in the foreground. Menu items open settings, reset, the running action
 * and new-task entry, and trigger synchronization or a synchronized exit.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDTabActivity;
import cz.obtetra.wd2.app.LE;
import cz.obtetra.wd2.app.WDBackgroundTasks;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.response.CheckConnection;
import cz.obtetra.wd2.dialog.CodeDialog;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Task;

import org.apache.log4j.Logger;

@EActivity(R.layout.main)
@OptionsMenu(R.menu.main_menu)
public class MainActivity extends WDTabActivity {

    Logger logger = Logger.getLogger(MainActivity.class);

    @Bean
    WDBackgroundTasks wdBackground;
    
    @Bean
    DataModel dataModel;

    @Bean
    ErrorDialog errorDialog; 

    @Bean
    WorkusClient client;    


    @Bean
    CodeDialog codeDialog;

    @ViewById(R.id.main_task_running_backround)
    TextView runningTask;
    
    @Bean
    WaitDialog waitDialog;
            
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        logger.info("Oncreate");
    }
    
    /**
     * Acts on marker extras. "MAIN_ACTIVITY_SWITCH_TAB" selects the tab index given in
     * "TAB_NUMBER", which defaults to 0, the tasks tab. "MAIN_ACTIVITY_RESET_NOTIFICATION_BAR"
     * refreshes the strip. One intent may carry both.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            if (intent.hasExtra("MAIN_ACTIVITY_SWITCH_TAB")) {
                int tabNumber = intent.getIntExtra("TAB_NUMBER", 0);
                switchTab(tabNumber);
            }

            if (intent.hasExtra("MAIN_ACTIVITY_RESET_NOTIFICATION_BAR")) {
                                
                resetNotificationBarStrip();
                // Removing the sticky broadcast keeps it from being delivered again when onResume
                // registers the receiver next time.
                removeStickyBroadcast(intent);
            }
        }
    };

    
    /**
     * Tab indices follow the addTab order in postConstruct, which differs by edition: history is
     * index 4 normally but 6 in the full edition, where the two photo tabs come before it.
     */
    @UiThread
    void switchTab(int tabNumber) {        
        getTabHost().setCurrentTab(tabNumber);
    }
        
    @Override
    protected void onPause() {
        super.onPause();

        logger.info("Pause");        
        // Paired with registerReceiver in onResume, so the receiver is registered only between
        // resume and pause.
        unregisterReceiver(receiver);        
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
    
    @AfterViews
    void postConstruct() {
        
        getTabHost().setup();

        TabHost.TabSpec spec = getTabHost().newTabSpec("tasks")
                .setIndicator(getResources().getString(R.string.tasklist), getResources().getDrawable(R.drawable.tab_tasks))
                .setContent(new Intent(getApplicationContext(), TaskActivity_.class));
        getTabHost().addTab(spec);

        spec = getTabHost().newTabSpec("travel").setIndicator(getResources().getString(R.string.travel), getResources().getDrawable(R.drawable.tab_travel))
                .setContent(new Intent(getApplicationContext(), TravelActivity_.class));
        getTabHost().addTab(spec);

        spec = getTabHost().newTabSpec("netwatch").setIndicator(getResources().getString(R.string.netwatch), getResources().getDrawable(R.drawable.tab_netwatch))
                .setContent(new Intent(getApplicationContext(), NetwatchActivity_.class));
        getTabHost().addTab(spec);

        spec = getTabHost().newTabSpec("messages").setIndicator(getResources().getString(R.string.messages), getResources().getDrawable(R.drawable.tab_messages))
                .setContent(new Intent(getApplicationContext(), MessagesActivity_.class));
        getTabHost().addTab(spec);

        if (LE.isFullEdition()) {
            spec = getTabHost().newTabSpec("photo").setIndicator(getResources().getString(R.string.photo), getResources().getDrawable(R.drawable.tab_photo))
                    .setContent(new Intent(getApplicationContext(), PhotoActivity_.class));
            getTabHost().addTab(spec);

            spec = getTabHost().newTabSpec("photoSync").setIndicator(getResources().getString(R.string.unsycned_photos), getResources().getDrawable(R.drawable.tab_photo))
                    .setContent(new Intent(getApplicationContext(), SyncPhotoActivity_.class));
            getTabHost().addTab(spec);
        }

        spec = getTabHost().newTabSpec("history").setIndicator(getResources().getString(R.string.history), getResources().getDrawable(R.drawable.tab_history))
                .setContent(new Intent(getApplicationContext(), SyncActivity_.class));
        getTabHost().addTab(spec);

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        int tabCount = tabWidget.getChildCount();
        // Sets each tab indicator's layout width to 80 pixels; the loop uses the child count, so
        // it also covers the two extra tabs of the full edition.
        for (int i = 0; i < tabCount; i++) {
            getTabHost().getTabWidget().getChildAt(i).getLayoutParams().width = 80;
        }
    }

    /**
     * Opens the screen for whatever is running, and a running action takes priority over travel.
     * The task is fetched from the server by the last action's code. If that request fails, the
     * error is only logged and the screen starts without a "TASK" extra.
     */
    @Background
    @Click(R.id.main_task_running_backround)
    void onRunningTaskClick() {
        
        if (dataModel.isActionRunning()) {
            
            Intent myIntent = new Intent(MainActivity.this, RunningActionActivity_.class);
                        
            try {
                Task task = client.getTask(dataModel.getLastAction().action.code);                
                myIntent.putExtra("TASK", task);
                
            } catch (CommunicationException ex) {
                logger.error("", ex);
            }                     
            
            startActivity(myIntent);
            
        } else if (dataModel.isTraveling()) {
            
            startActivity(new Intent(this, RunningTravelActivity_.class));
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        logger.info("Resume");
                
        // Check free space on device
        long free = dataModel.getFreeSpace();
        // The threshold is 25 * 1024 * 1024 = 26,214,400 bytes. Below it, the free size is
        // formatted into readable text for the warning toast, and the resume continues either way.
        if (free < 25 * 1024 * 1024) {
            String freeText = Formatter.formatFileSize(this, free);
            String message = getString(R.string.not_enough_space_on_device, freeText);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        
        // Senders must use this action string; onReceive then looks only at the extras.
        registerReceiver(receiver, new IntentFilter("MAIN_ACTIVITY"));
                                
        // Handle different running states
        resetNotificationBar();
                
        // Check for new client version, in the background so that a slow server does not hold
        // up the screen
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    CheckConnection checkConnection = client.checkConnection();
                    // The update screen opens only when the server is ready but does not accept
                    // the version; a CommunicationException is ignored here, so an unreachable
                    // server just skips the check.
                    if (checkConnection.status && !checkConnection.version) {
                        startActivity(new Intent(MainActivity.this, UpdateActivity_.class));
                    }

                } catch (CommunicationException ex) {
                }
            }
        });
    }

    @OptionsItem(R.id.main_settings)
    void showSettings() {
        startActivity(new Intent(this, SettingsActivity_.class));
    }
        
    /**
     * Pushes queued data to the server before closing. If sending fails, the wait dialog is
     * hidden, an error is shown, and the app closes once the user dismisses it, so both paths end
     * with the app closed.
     */
    @Background
    @OptionsItem(R.id.main_exit_menu)
    void exit() {

        try {
            
            // Synchronize and close the application
            waitDialog.show();
            client.sendDataToServerFromQueue();
            waitDialog.hide();
            
            WDContext.wd.closeApp(this);

        } catch (CommunicationException ex) {
            
            waitDialog.hide();

            errorDialog.showMessage(R.string.sync_failed_on_exit, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    WDContext.wd.closeApp(MainActivity.this);
                }

            });

        }

    }

    @OptionsItem(R.id.main_reset)
    void reset() {
        
        startActivity(new Intent(this, ResetActivity_.class));
    }

    @OptionsItem(R.id.main_goto_current)
    void gotoCurrentRunningAction() {
        
        // Unlike onRunningTaskClick, the task comes from local data through getTaskByCode rather
        // than from the server. The two checks are independent, so when both states are true, both
        // screens are started.
        if (dataModel.isActionRunning()) {
            
            Intent myIntent = new Intent(this, RunningActionActivity_.class);
            myIntent.putExtra("TASK", dataModel.getTaskByCode(dataModel.getLastAction().action.code));
            startActivity(myIntent);

        }

        if (dataModel.isTraveling()) {

            Intent myIntent = new Intent(this, RunningTravelActivity_.class);
            startActivity(myIntent);
        }

    }

    @OptionsItem(R.id.main_new_task)
    void startNewTaskFromCode() {
        
        // A new task cannot start while an action is running or a trip is under way; otherwise the
        // code dialog asks for the task code.
        if (dataModel.isActionRunning() || dataModel.isTraveling()) {
                        
            errorDialog.showMessage(R.string.action_running);
            
            return;
        }
        
        codeDialog.show(getResources().getString(R.string.task_code));        
    }

    @Background
    @OptionsItem(R.id.main_synchronize)
    void synchronize() {
        
        waitDialog.show();

        // The request flag is set before the synchronization call, and the finally block hides the
        // wait dialog on both success and failure.
        try {
            
            WDContext.wd.setSynchronizeTaskRequested(true);
            // Synchronize all
            wdBackground.synchronizeData(true, true);
            
        } catch (Exception ex) {
            waitDialog.hide();
            errorDialog.showMessage(ex);

        } finally {
            waitDialog.hide();
        }
        
    }
    
    /**
     * A user who is not logged in is sent to the login screen, but the steps below still run, so
     * unread messages can open their screen in the same pass.
     */
    @UiThread
    void resetNotificationBar() {
        
        // Handle login
        if (dataModel.isLoggedIn()) {
            
            logger.info("Skipping login action");
            
        } else {
            
            logger.info("Running login activity");
            Intent loginIntent = new Intent(MainActivity.this, LoginActivity_.class);
            startActivity(loginIntent);
        }
        
        // Handle new messages
        int cnt = dataModel.getUnreadMessageCount();
        if (cnt > 0) {
            Intent intent = new Intent(MainActivity.this, ReadMessageActivity_.class);
            startActivity(intent);
        }
        
        resetNotificationBarStrip();
        
    }

    @UiThread
    void resetNotificationBarStrip() {
        
        // Handle running actions
        if (dataModel.isActionRunning() || dataModel.isTraveling()) {
            
            // The strip takes its text from the last action even while traveling; a null
            // description shows as empty text instead of leaving the previous text.
            String text = dataModel.getLastAction().action.description;            
            if (text != null) {
                runningTask.setText(text);
            } else {
                runningTask.setText("");
            }
                        
            runningTask.setVisibility(View.VISIBLE);

        } else {

            runningTask.setVisibility(View.GONE);
        }
    }

}
