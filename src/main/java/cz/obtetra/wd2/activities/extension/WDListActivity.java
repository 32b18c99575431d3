/*
 * List variant of the base activity: onCreate registers it with the WDContext application object,
 * pause and resume are logged, and the process exits on restart or resume while that context
 * reports isClosing().
 */
package cz.obtetra.wd2.activities.extension;

import android.app.ListActivity;
import android.os.Bundle;

import cz.obtetra.wd2.app.WDContext;

import org.apache.log4j.Logger;

public class  WDListActivity extends ListActivity {

	private WDContext wd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be a WDContext; onRestart and onResume depend on this field
		// being set first.
		wd = (WDContext) getApplicationContext();
		wd.addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.getLogger(getClass()).info("Paused");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (wd.isClosing()) {
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.getLogger(getClass()).info("Resumed");
		if (wd.isClosing()) {
			System.exit(0);
		}
	}
}
