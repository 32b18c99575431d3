/*
 * Expandable-list variant of the base activity: onCreate registers it with the WDContext
 * application object, pause and resume are logged, and onRestart or onResume exits the process
 * while isClosing() returns true.
 */
package cz.obtetra.wd2.activities.extension;

import android.app.ExpandableListActivity;
import android.os.Bundle;

import cz.obtetra.wd2.app.WDContext;

import org.apache.log4j.Logger;

public class  WDExpandableListActivity extends ExpandableListActivity {

	private WDContext wd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be a WDContext; the stored reference is what
		// the later lifecycle checks read.
		wd = (WDContext) getApplicationContext();
		wd.addActivity(this);
	}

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
		Logger.getLogger(getClass()).info("Paused");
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
