/*
 * A Robolectric shadow for TabActivity, used by every AppTest through its Config; it answers
 * getTabHost with the TabHost found in the activity's own content view.
 */
package cz.obtetra.wd2;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * On a device getTabHost() is the TabHost of the content view; Robolectric's own shadow hands out a
 * detached one, on which setup() finds no tabs.
 */
@Implements(TabActivity.class)
public class ContentTabHostShadow extends ShadowActivityGroup {

    @RealObject
    TabActivity activity;

    @Implementation
    protected TabHost getTabHost() {
        // Looks the TabHost up by the id android.R.id.tabhost; this is null when the layout has no
        // view with that id.
        return (TabHost) activity.findViewById(android.R.id.tabhost);
    }
}
