/*
 * Wraps MessagesActivity so that its data model is set before its own onCreate and postConstruct
 * runs once the layout is in place; every setContentView overload ends with the model's hook and
 * postConstruct.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection and the after-views call for MessagesActivity.
 */
public final class MessagesActivity_
    extends MessagesActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate so dataModel is usable from the superclass's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
    }

    private void afterSetContentView_() {
        ((DataModel_) dataModel).afterSetContentView_();
        // Runs after the model's hook on every setContentView call, so it repeats if content is
        // set again.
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

}
