/*
 * Shows the key/value detail rows of one task in a list. The task comes either directly in the
 * "TASK" extra or, when that extra is absent, from a lookup of the "CODE" extra in the cached
 * startup data, first in the day plan and then in the week plan. Each resume reloads the rows on a
 * background thread, and updateUI then replaces the adapter contents on the UI thread.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.view.View;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.KeyValueAdapter;
import cz.obtetra.wd2.client.response.StartupData;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.KeyValue;
import cz.obtetra.wd2.model.types.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@EActivity(R.layout.details)
public class DetailsActivity extends WDListActivity {

    KeyValueAdapter adapter;
    
    @Bean
    ErrorDialog errorDialog; 
    
    @Bean
    WaitDialog waitDialog;

    @Bean
    DataModel dataModel;

    @Extra("TASK")
    Task extraTask;

    @Extra("CODE")
    String code;
    
    Logger logger = Logger.getLogger(DetailsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info("Oncreate");
        setTitle(R.string.details);

        setContentView(R.layout.details);

        // Starts with an empty backing list, and only updateUI fills it, so the screen shows no
        // rows until the first resume has finished.
        adapter = new KeyValueAdapter(this, R.layout.details_item, new ArrayList<KeyValue>());
        setListAdapter(adapter);
    }    


    @Override
    protected void onResume() {
        super.onResume();

        logger.info("Resumed");
        synchronize();
    }
    
    /**
     * A task passed in as an extra takes priority over the code lookup. In the lookup, the first
     * task whose code matches is used, and the day plan is searched before the week plan. If
     * nothing matches, updateUI is not called and the list keeps what it showed before.
     */
    @Background
    void synchronize() {

        StartupData startupData = dataModel.getStartupData();
        
        if (extraTask == null ) {

            for(Task task: startupData.dayPlan) {
                if (task.code.equals(code)) {
                    updateUI(task.taskDetail);
                    return;
                }
            }

            for(Task task: startupData.weekPlan) {
                if (task.code.equals(code)) {
                    updateUI(task.taskDetail);
                    return;
                }
            }
            
        } else {
            updateUI(extraTask.taskDetail);
        }
    }
    
    @UiThread
    void updateUI(List<KeyValue> details) {
        // Clearing first makes each call a full replacement, so repeated resumes do not duplicate
        // rows; a null list leaves the screen empty.
        adapter.clear();
        
        if (details != null) {
            for(KeyValue keyValue: details) {
                adapter.add(keyValue);
            }                            
        }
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

    public void onClick(View view) {
        finish();
    }

}
