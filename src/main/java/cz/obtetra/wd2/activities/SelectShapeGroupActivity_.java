/*
 * Prepares SelectShapeGroupActivity. The data model and error dialog are obtained before the
 * superclass onCreate, and the select_shape_group layout is then installed. Installing it binds
 * the filter text box and search frame, finishes bean setup and calls postConstruct. The options
 * menu is inflated from shapegroup_menu, and its filter item calls filter.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection, view binding and menu wiring for
 * SelectShapeGroupActivity.
 */
public final class SelectShapeGroupActivity_
    extends SelectShapeGroupActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must come before super.onCreate so that dataModel and errorDialog are already
        // assigned for the superclass.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_shape_group);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
    }

    private void afterSetContentView_() {
        // Both views come from the same layout and are bound before postConstruct, which runs
        // last.
        filterText = ((EditText) findViewById(R.id.task_find));
        taskSearchFrame = ((FrameLayout) findViewById(R.id.task_search_frame));
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        postConstruct();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shapegroup_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the superclass reports the item as handled, filter is not called; any other unhandled
        // id returns false.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.shapegroup_filter:
                filter();
                _handled = true;
                break;

        }
        return _handled;
    }

}
