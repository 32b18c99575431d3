/*
 * Prepares TarifActivity, a form with IP and port fields, a tariff spinner and a shape group
 * field. Before the superclass onCreate, it obtains the data model, dialogs and client and reads
 * the TASK extra. Installing the tarif layout binds the widgets, attaches click listeners to the
 * shape group selector and the get-IP button, finishes bean setup and calls postConstruct. Methods
 * that update the form are queued to the main thread, while getIpClick and setData run on
 * BackgroundExecutor.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean and extra injection, view binding, click wiring and thread dispatch
 * for TarifActivity.
 */
public final class TarifActivity_
    extends TarifActivity
{

    /**
     * Tied to the main thread's looper, so updateNextBtn, updateIpAddressField and restoreButton
     * always run on the UI thread in the order they were posted.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tarif);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        client = WorkusClient_.getInstance_(this);
        injectExtras_();
    }

    /**
     * A present extra of the wrong type is logged and the field keeps its default value.
     */
    private void injectExtras_() {
        // The intent is used only to reach its extras; without extras, task keeps its default
        // value.
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("TASK")) {
                try {
                    // The cast is checked at this assignment, so a wrong type lands in the catch
                    // below instead of surfacing later.
                    task = cast_(extras_.get("TASK"));
                } catch (ClassCastException e) {
                    Log.e("TarifActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T cast_(Object object) {
        return ((T) object);
    }

    private void afterSetContentView_() {
        txtIP = ((EditText) findViewById(R.id.tarif_txt_ip));
        // btnGetIp is the same view that receives the get-IP click listener further down.
        btnGetIp = ((Button) findViewById(R.id.tarif_getip));
        txtPort = ((EditText) findViewById(R.id.tarif_txt_port));
        comboTarif = ((Spinner) findViewById(R.id.tarif_txt_combo));
        editShapeGroup = ((EditText) findViewById(R.id.tarif_txt_shape_group));
        {
            // Each listener block is enclosed in braces so both can reuse the name view. A missing
            // id leaves that control without a listener.
            View view = findViewById(R.id.tarif_selectshapegroup);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // selectShapeGroupClick is not overridden in this class, so it runs
                        // directly on the UI thread that delivered the click.
                        TarifActivity_.this.selectShapeGroupClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.tarif_getip);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Goes through the getIpClick override below, so the button's work runs on
                        // a background thread rather than the UI thread.
                        TarifActivity_.this.getIpClick();
                    }

                }
                );
            }
        }
        ((DataModel_) dataModel).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((WorkusClient_) client).afterSetContentView_();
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

    /**
     * Queued on the Handler so it can be called from background threads; the superclass method
     * runs after this call has returned.
     */
    @Override
    public void updateNextBtn() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    TarifActivity_.super.updateNextBtn();
                } catch (RuntimeException e) {
                    Log.e("TarifActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Uses the same dispatch as updateNextBtn: the field update always happens on the main thread,
     * later than the call.
     */
    @Override
    public void updateIpAddressField() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    TarifActivity_.super.updateIpAddressField();
                } catch (RuntimeException e) {
                    Log.e("TarifActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Also posted, so when several updates are queued they run one after another in queue order.
     */
    @Override
    public void restoreButton() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    TarifActivity_.super.restoreButton();
                } catch (RuntimeException e) {
                    Log.e("TarifActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The superclass getIpClick runs off the UI thread. A RuntimeException is logged, and the
     * click then has no further effect.
     */
    @Override
    public void getIpClick() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TarifActivity_.super.getIpClick();
                } catch (RuntimeException e) {
                    Log.e("TarifActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The Intent is captured as final and processed on a background thread, so the method returns
     * before the data has been applied.
     */
    @Override
    public void setData(final Intent data) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TarifActivity_.super.setData(data);
                } catch (RuntimeException e) {
                    Log.e("TarifActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
