/*
 * Wraps NetwatchActivity so that its model and dialogs are set before its own onCreate,
 * postConstruct runs after each setContentView, and updateUI always executes on the main thread.
 * onCreate calls init_, then the superclass, then setContentView, whose overloads all end in the
 * beans' hooks and postConstruct.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean injection and thread dispatch for NetwatchActivity.
 */
public final class NetwatchActivity_
    extends NetwatchActivity
{

    /**
     * Bound to the Looper of the thread that instantiates the activity, the main thread for
     * framework-started activities; updateUI posts through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netwatch);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
    }

    private void afterSetContentView_() {
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        // Called after all three beans have run their hooks, so postConstruct can rely on them.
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
    public void updateUI() {
        // Returns at once; the superclass's updateUI runs later on the main thread, and a
        // RuntimeException there is logged and dropped.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    NetwatchActivity_.super.updateUI();
                } catch (RuntimeException e) {
                    Log.e("NetwatchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
