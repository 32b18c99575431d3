/*
 * Wraps ReadMessageActivity so that its data model and a string resource are set before its own
 * onCreate, and its four text views are bound each time content is set. onCreate calls init_, then
 * the superclass, then setContentView, whose overloads all end in afterSetContentView_; no methods
 * are moved to other threads.
 */
package cz.obtetra.wd2.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean and resource injection and view binding for ReadMessageActivity.
 */
public final class ReadMessageActivity_
    extends ReadMessageActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_message);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        Resources resources_ = this.getResources();
        // Read from string resources before super.onCreate, so the superclass can use it from the
        // start.
        messagesString = resources_.getString(R.string.messages);
    }

    private void afterSetContentView_() {
        // Each lookup yields null if the id is missing from the current layout, and a view of
        // another type throws ClassCastException at the cast.
        fromView = ((TextView) findViewById(R.id.read_message_from));
        messageView = ((TextView) findViewById(R.id.read_message_message));
        subjectView = ((TextView) findViewById(R.id.read_message_subject));
        // No postConstruct call follows; the bound fields are ready as soon as setContentView
        // returns.
        unreadMessageCount = ((TextView) findViewById(R.id.read_message_unread_counter));
        ((DataModel_) dataModel).afterSetContentView_();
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
