/*
 * Wraps DetailsActivity so that its beans and intent extras are in place before its own onCreate
 * runs, and so that two of its methods always run on a fixed thread. onCreate fills the dialog and
 * model fields and the TASK and CODE extras, then hands over to the superclass, then sets the
 * layout. Every setContentView overload ends by letting the injected beans react to the new
 * content. updateUI is always posted to the main thread and synchronize always runs on a
 * BackgroundExecutor thread, so callers may invoke either from any thread and get control back at
 * once.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.types.KeyValue;

import java.util.List;

/**
 * Subclass that supplies bean and extra injection and thread dispatch for DetailsActivity.
 */
public final class DetailsActivity_
    extends DetailsActivity
{

    /**
     * Created when the activity object is instantiated, so it binds to that thread's Looper, which
     * is the main thread for activities the framework starts; updateUI posts through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the beans and extras are already set when the superclass's
        // onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // DetailsActivity.onCreate already set this layout; it is set again here as the processor
        // did, which binds everything a second time.
        setContentView(R.layout.details);
    }

    private void init_(Bundle savedInstanceState) {
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
        injectExtras_();
    }

    /**
     * A present extra of the wrong type is logged and the field keeps its default value.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("TASK")) {
                try {
                    // T is inferred from the field type, so the cast is checked at this assignment
                    // inside the try; a key present with a null value sets the field to null, and
                    // an absent key leaves it untouched.
                    extraTask = cast_(extras_.get("TASK"));
                } catch (ClassCastException e) {
                    Log.e("DetailsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("CODE")) {
                try {
                    code = cast_(extras_.get("CODE"));
                } catch (ClassCastException e) {
                    Log.e("DetailsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Lets each bean react after a content change; unlike most sibling activities, no
     * postConstruct call follows here.
     */
    private void afterSetContentView_() {
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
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

    @Override
    public void updateUI(final List<KeyValue> details) {
        // Returns at once; the list is passed by reference and not copied, so any change made to
        // it before the posted runnable runs is what the superclass sees.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DetailsActivity_.super.updateUI(details);
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void synchronize() {
        // The superclass's synchronize runs on a background thread, so it must not touch views
        // directly; a runtime failure there is only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DetailsActivity_.super.synchronize();
                } catch (RuntimeException e) {
                    Log.e("DetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
