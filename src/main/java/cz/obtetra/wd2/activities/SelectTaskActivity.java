/*
 * Lets the user pick one unsolved task, grouped as today and the rest of the week, and passes on
 * that task's address as a position. postConstruct builds the two group headers and binds the
 * todayData and weekData lists to the adapter once. synchronize refills those same list objects in
 * place on every resume. A child tap stores the chosen position and highlights the row; OK sends
 * it in a sticky broadcast whose extra key depends on the from extra, while cancel and back finish
 * with RESULT_CANCELED.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDExpandableListActivity;
import cz.obtetra.wd2.adapters.TaskDescriptor;
import cz.obtetra.wd2.adapters.TaskSimpleExpandableListAdapter;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;
import cz.obtetra.wd2.model.types.Status;
import cz.obtetra.wd2.model.types.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@EActivity(R.layout.select_task)
public class SelectTaskActivity extends WDExpandableListActivity {
    Logger logger = Logger.getLogger(SelectTaskActivity.class);

    @Bean
    DataModel dataModel;
    @Bean
    ErrorDialog errorDialog;
    @Extra("TRAVEL_FROM")
    Boolean from;

    /**
     * Child rows for group 0 and group 1; these list objects are given to the adapter once, so
     * synchronize must clear and refill them rather than assign new lists.
     */
    ArrayList<HashMap<String, Object>> todayData = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> weekData = new ArrayList<HashMap<String, Object>>();

    SimpleExpandableListAdapter adapter;
    /**
     * Row that is currently highlighted, kept so the next selection can reset its background; null
     * until the first tap.
     */
    View lastColored;

    /**
     * Selected position
     */
    Position position;

    @AfterViews
    void postConstruct() {
        logger.info("Oncreate");

        // Each header map uses the key "name"; the order here fixes group 0 as today and group 1
        // as week, matching the order of childData below.
        ArrayList<HashMap<String, String>> headerData = createHeaderAndSections();

        ArrayList<ArrayList<HashMap<String, Object>>> childData = new ArrayList<ArrayList<HashMap<String, Object>>>();
        childData.add(todayData);
        childData.add(weekData);
        // Fills both lists before the adapter exists, so this first call skips
        // notifyDataSetChanged because adapter is still null.
        synchronize();

        // Set up our adapter
        adapter = new TaskSimpleExpandableListAdapter(this,headerData, childData);
        setListAdapter(adapter);
    }

    /**
     * Create header sections (today and week).
     *
     * @return String data
     */
    ArrayList<HashMap<String, String>> createHeaderAndSections() {
        ArrayList<HashMap<String, String>> headerData = new ArrayList<HashMap<String, String>>();

        // Header
        HashMap<String, String> todayGrp = new HashMap<String, String>();
        todayGrp.put("name", getResources().getString(R.string.task_today));
        headerData.add(todayGrp);

        HashMap<String, String> weekGrp = new HashMap<String, String>();
        weekGrp.put("name", getResources().getString(R.string.task_week));
        headerData.add(weekGrp);

        return headerData;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child maps are the ones built by createTask, so they hold the type, code and name keys.
        Map<String, Object> item = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);

        Class type = (Class) item.get(TaskDescriptor.type.toString());
        String code = (String) item.get(TaskDescriptor.code.toString());
        // Only Task rows set a position; any other type leaves position unchanged, yet the click
        // is still reported as handled.
        if (type.equals(Task.class)) {
            Task task = dataModel.getTaskByCode(code);
            // A fresh default position is built on every tap, so a later tap replaces the earlier
            // choice; only the task's address is copied into it.
            position = Position.getDefault();
            position.type = PositionType.task;
            position.data.address = task.address;
            task.selected = true;
            setSelectionBackground(v);

        }

        return true;
    }

    void setSelectionBackground(View view) {
        // Resets the earlier row first, so at most one row shows the pressed colour at a time.
        if (lastColored != null) {
            lastColored.setBackgroundColor(getResources().getColor(R.color.background_color));
        }

        lastColored = view;
        view.setBackgroundColor(getResources().getColor(R.color.button_background_to_pressed));
    }

    /**
     * Click OK.
     *
     * @param view Event
     */
    public void okClick(View view) {
        // With no task tapped yet, an error is shown and the screen stays open.
        if(position == null) {
            errorDialog.showMessage(R.string.location_must_not_be_empty);
        }
        else {
            // Sticky broadcast with action "TRAVEL_ACTIVITY", so a receiver that registers after
            // this screen finishes still gets it; the position goes under "POSITION" and again
            // under a key that says which end of the travel it sets.
            Intent data = new Intent("TRAVEL_ACTIVITY");
            data.putExtra("POSITION",position);

            // from is a Boolean unboxed here, so whoever starts this screen must supply the
            // TRAVEL_FROM extra.
            if(from) {
                data.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_FROM_POSITION", position);
            }
            else {
                data.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_TO_POSITION", position);
            }
            sendStickyBroadcast(data);
            finish();
        }
    }

    public void cancelClick(View view) {
        // Only the cancel path sets a result; the OK path reports through the broadcast instead.
        setResult(RESULT_CANCELED);
        finish();
    }

    HashMap<String, Object> createTask(Task task) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(TaskDescriptor.code.toString(), task.code);
        map.put(TaskDescriptor.name.toString(), task.summary);
        map.put(TaskDescriptor.type.toString(), Task.class);
        return map;
    }

    /**
     * Refill today and week lists with unsolved tasks.
     */
    @UiThread
    protected void synchronize() {
        todayData.clear();
        // After the loop this holds the weekPosition of the last dayPlan task, or "0" if dayPlan
        // is empty. Week tasks with that value are skipped so today's tasks are not listed twice:
        // if today's tasks have "3", only unsolved week tasks with other values appear.
        String thisDayWeek = "0";

        for (Task task : dataModel.getStartupData().dayPlan) {
            thisDayWeek = task.weekPosition;
            // Solved tasks are left out of both groups.
            if (!task.status.equals(Status.SOLVED)) {
                todayData.add(createTask(task));
            }
        }

        weekData.clear();
        for (Task task : dataModel.getStartupData().weekPlan) {
            if (!task.weekPosition.equals(thisDayWeek) && !task.status.equals(Status.SOLVED)) {
                weekData.add(createTask(task));
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.info("Resume");
        synchronize();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button.
        cancelClick(null);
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

}
