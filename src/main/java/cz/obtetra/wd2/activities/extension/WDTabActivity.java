/*
 * Tab variant of the base activity: onCreate registers it with the WDContext application object,
 * only resume is logged, and the process exits on restart or resume while that context's
 * isClosing() is true.
 */
package cz.obtetra.wd2.activities.extension;

import android.app.TabActivity;
import android.os.Bundle;

import cz.obtetra.wd2.app.WDContext;

import org.apache.log4j.Logger;

/**
 * Base tab activity
 * 
 */
public class WDTabActivity extends TabActivity {

	private WDContext wd;
	/**
	 * One logger per instance, always named after this base class rather than the runtime
	 * subclass.
	 */
	Logger logger = Logger.getLogger(WDTabActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wd = (WDContext) getApplicationContext();
		wd.addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		logger.info("Resumed");
		if (wd.isClosing()) {
			System.exit(0);
		}
	}
}
