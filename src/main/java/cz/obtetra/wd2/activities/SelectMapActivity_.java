/*
 * Prepares SelectMapActivity around its own onCreate. Before the superclass onCreate runs, it
 * obtains the data model and error dialog, loads the two marker drawables, and reads the
 * TRAVEL_FROM and MAP_PARAMS extras. When the superclass installs a layout, the map view is bound,
 * both beans finish setup and postConstruct runs. The options menu comes from map_menu, and its
 * satellite item calls switchSatellite.
 */
package cz.obtetra.wd2.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.model.DataModel_;

/**
 * Subclass that supplies bean, resource and extra injection, view binding and the options menu for
 * SelectMapActivity. The layout is chosen by SelectMapActivity.onCreate itself, so this class
 * does not set one.
 */
public final class SelectMapActivity_
    extends SelectMapActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // No setContentView follows here: mapView stays unset and postConstruct never runs unless
        // super.onCreate installs a layout itself.
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        Resources resources_ = this.getResources();
        // Both drawables are loaded before super.onCreate, so imgYouAreHere and imgPicker are
        // already set when the superclass onCreate runs.
        imgYouAreHere = resources_.getDrawable(R.drawable.red_accessibility);
        imgPicker = resources_.getDrawable(R.drawable.red_location2);
        errorDialog = ErrorDialog_.getInstance_(this);
        injectExtras_();
    }

    private void afterSetContentView_() {
        // The cast assumes the mapview id refers to a MapView in whichever layout was installed;
        // findViewById returns null if the id is absent.
        mapView = ((MapView) findViewById(R.id.mapview));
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

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("TRAVEL_FROM")) {
                try {
                    from = cast_(extras_.get("TRAVEL_FROM"));
                } catch (ClassCastException e) {
                    Log.e("SelectMapActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            // Each extra is handled on its own, so a badly typed TRAVEL_FROM does not stop
            // MAP_PARAMS from being read.
            if (extras_.containsKey("MAP_PARAMS")) {
                try {
                    mapActivityParams = cast_(extras_.get("MAP_PARAMS"));
                } catch (ClassCastException e) {
                    Log.e("SelectMapActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private<T> T cast_(Object object) {
        return ((T) object);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated before super is called, so the superclass onCreateOptionsMenu sees
        // them and its return value is passed back unchanged.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance. Only items it leaves unhandled reach the switch,
        // and any id other than the satellite item returns false.
        boolean _handled = super.onOptionsItemSelected(item);
        if (_handled) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.map_menu_satelite:
                switchSatellite();
                _handled = true;
                break;

        }
        return _handled;
    }

}
