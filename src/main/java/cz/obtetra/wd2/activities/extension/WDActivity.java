/*
 * Base activity that registers itself with the WDContext application object in onCreate, logs
 * pause and resume, and ends the whole process with System.exit(0) when it restarts or resumes
 * while that context's isClosing() is true.
 */
package cz.obtetra.wd2.activities.extension;

import android.app.Activity;
import android.os.Bundle;

import cz.obtetra.wd2.app.WDContext;

import org.apache.log4j.Logger;

public class WDActivity extends Activity {

	private WDContext wd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be a WDContext or this cast throws; the field is set here
		// because onRestart and onResume read it later.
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
