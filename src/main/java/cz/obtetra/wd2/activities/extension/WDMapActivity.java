/*
 * Abstract map base activity that registers itself with the WDContext application object in
 * onCreate and exits the process from onRestart or onResume while that context's isClosing() is
 * true; unlike the other base activities it logs nothing.
 */
package cz.obtetra.wd2.activities.extension;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

import cz.obtetra.wd2.app.WDContext;

/**
 * Base map activity
 *
 */
public abstract class WDMapActivity extends MapActivity {

    private WDContext wd;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (wd.isClosing()) {
            System.exit(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wd.isClosing()) {
            System.exit(0);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that the closing checks in onRestart and onResume have a context to
        // query.
        wd = (WDContext) getApplicationContext();
        wd.addActivity(this);
    }

    /**
     * Answers MapActivity's route query with false for every subclass that does not override it.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
}
