/*
 * Wraps LoginActivity so that its beans and a string resource are set before its own onCreate, its
 * views and click handlers are bound after the layout is set, and some actions run on a fixed
 * thread. onCreate calls init_, then the superclass, then setContentView, whose overloads all end
 * in afterSetContentView_: it binds the fields, wires the clear and submit buttons, runs each
 * bean's hook and finally postConstruct. login and deleteSettings are moved to BackgroundExecutor
 * threads, and the options menu dispatches selected items to the superclass's actions.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.LoadDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean and resource injection, view binding, click and menu wiring and
 * thread dispatch for LoginActivity.
 */
public final class LoginActivity_
    extends LoginActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the beans and messagesLogin are usable from the
        // superclass's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }

    private void init_(Bundle savedInstanceState) {
        errorDialog = ErrorDialog_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        client = WorkusClient_.getInstance_(this);
        dataModel = DataModel_.getInstance_(this);
        loadDialog = LoadDialog_.getInstance_(this);
        // Read from string resources at creation time, ahead of any layout.
        messagesLogin = getResources().getString(R.string.logging_in);
    }

    private void afterSetContentView_() {
        // findViewById returns null if the id is missing from the current layout, and a view of
        // another type throws ClassCastException at this cast.
        txtUsername = ((EditText) findViewById(R.id.login_txt_username));
        txtPassword = ((EditText) findViewById(R.id.login_txt_password));
        versionTxt = ((TextView) findViewById(R.id.login_version));
        buildDateTxt = ((TextView) findViewById(R.id.login_builddate));
        {
            View view = findViewById(R.id.login_clear);
            // The listener is attached only if the view exists, so a layout without this button
            // just has no clear action.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The call goes through this subclass, so any thread dispatch overridden
                        // here applies.
                        LoginActivity_.this.clear();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.login_submit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // login is overridden below, so a submit tap starts work on a background
                        // thread and the click handler returns at once.
                        LoginActivity_.this.login();
                    }

                }
                );
            }
        }
        ((ErrorDialog_) errorDialog).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((WorkusClient_) client).afterSetContentView_();
        ((DataModel_) dataModel).afterSetContentView_();
        ((LoadDialog_) loadDialog).afterSetContentView_();
        // Called last, after the views are bound and every bean has run its hook, so postConstruct
        // can rely on all of them; any later setContentView call runs it again.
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
        getMenuInflater().inflate(R.menu.login_menu, menu);
        // The menu is inflated first; the superclass's return value then decides whether it is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; if it handles the item, none of the cases below
        // run.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.main_exit_menu:
                // exit, settings and reset are not overridden in this class, so they run directly
                // on the thread delivering the menu event.
                exit();
                _handled = true;
                break;

            case R.id.main_settings:
                settings();
                _handled = true;
                break;

            case R.id.main_reset:
                reset();
                _handled = true;
                break;

            case R.id.main_delete_settings:
                deleteSettings();
                _handled = true;
                break;

        }
        // False for any id not listed, so the framework continues its own handling.
        return _handled;
    }

    @Override
    public void login() {
        // The superclass's login runs on a background thread and must not touch views directly;
        // the caller returns before it starts.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LoginActivity_.super.login();
                } catch (RuntimeException e) {
                    Log.e("LoginActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void deleteSettings() {
        // Moves the superclass's deleteSettings off the calling thread; failures are only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LoginActivity_.super.deleteSettings();
                } catch (RuntimeException e) {
                    Log.e("LoginActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
