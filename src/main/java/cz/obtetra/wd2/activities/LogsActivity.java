/*
 * Shows the lines of the application log file as a list and lets the user clear them. Each resume
 * reads the whole file on a background thread behind a wait dialog. It then hands the lines to
 * updateUI, which replaces the list contents on the UI thread.
 */
package cz.obtetra.wd2.activities;

import android.view.View;
import android.widget.ArrayAdapter;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.LogsAdapter;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.utils.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.logs)
public class LogsActivity extends WDListActivity {

    Logger logger = Logger.getLogger(LogsActivity.class);
    
    @Bean
    WaitDialog waitDialog;
    
    ArrayAdapter adapter;
    
    @AfterViews
    void postConstruct() {
        
        logger.info("Oncreate");
        
        adapter = new LogsAdapter(this, R.layout.log_item, new ArrayList<String>());
        setListAdapter(adapter);
    }
    
    /**
     * The list is emptied at once on the UI thread, while the file itself is deleted in the
     * background by clearLogs.
     */
    public void clearClick(View v) {
        
        adapter.clear();
        
        clearLogs();
    }
    
    @Background
    void clearLogs() {
        
        waitDialog.show();
        FileList.getLogFile().delete();
        waitDialog.hide();
    }
    
    public void backClick(View v) {
        
        onBackPressed();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        logger.info("Resume");
        
        synchronize();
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
    
    @Background
    void synchronize() {
        
        waitDialog.show();
        
        List <String> logMessages = new ArrayList<String>();

        // If the file cannot be read, for example after it was deleted, the IOException is
        // swallowed and the empty list created above is shown instead.
        try {
            logMessages = FileUtils.readLines(FileList.getLogFile());
        } catch (IOException ex) {            
        }

        updateUI(logMessages);
        
        waitDialog.hide();
    }
    
    @UiThread
    void updateUI(List <String> logMessages) {
        
        // Clearing before adding keeps repeated resumes from duplicating lines.
        adapter.clear();
        
        for (String m: logMessages) {
            adapter.add(m);            
        }    
    }
}
