/*
 * Declares two boolean user settings, photo synchronization and automatic synchronization, each
 * true until stored otherwise.
 */
package cz.obtetra.wd2.app;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * User preferences
 */
@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface WDPreferences {
	@DefaultBoolean(true)
	boolean synchronizePhotos();
	
	@DefaultBoolean(true)
	boolean synchronizeAutomatically();
}
