/*
 * Prepares SelectAddressActivity before and after its layout is set. Before the superclass
 * onCreate runs, it obtains the error dialog and copies the TRAVEL_FROM intent extra into from.
 * Once the address layout is installed, it binds the street, number and town fields, finishes the
 * dialog's setup and calls postConstruct. Every setContentView variant leads into the same binding
 * step, so postConstruct always sees the bound fields.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;

/**
 * Subclass that supplies bean injection, extra injection and view binding for
 * SelectAddressActivity.
 */
public final class SelectAddressActivity_
    extends SelectAddressActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so errorDialog and from are already assigned when the
        // superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Installing the layout here is what triggers afterSetContentView_, so view binding and
        // postConstruct happen after super.onCreate returns.
        setContentView(R.layout.address);
    }

    private void init_(Bundle savedInstanceState) {
        errorDialog = ErrorDialog_.getInstance_(this);
        injectExtras_();
    }

    /**
     * The order matters: views are looked up first, the dialog is completed next, and
     * postConstruct comes last so it can use both. Any later setContentView call repeats the whole
     * sequence, including postConstruct.
     */
    private void afterSetContentView_() {
        txtStreet = ((EditText) findViewById(R.id.address_txt_street));
        txtNumber = ((EditText) findViewById(R.id.address_txt_number));
        txtTown = ((EditText) findViewById(R.id.address_txt_town));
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

    /**
     * A missing key leaves the field at its default; a value of the wrong type is logged and
     * ignored.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("TRAVEL_FROM")) {
                try {
                    // The cast to the field's type is checked at this assignment inside the try,
                    // which is why a mismatched extra is caught below rather than failing later.
                    from = cast_(extras_.get("TRAVEL_FROM"));
                } catch (ClassCastException e) {
                    Log.e("SelectAddressActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private<T> T cast_(Object object) {
        return ((T) object);
    }

}
