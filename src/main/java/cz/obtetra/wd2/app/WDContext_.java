/*
 * Fills the injected bean fields from their singleton factories before the parent's onCreate runs.
 */
package cz.obtetra.wd2.app;

import cz.obtetra.wd2.model.DataModel_;

public final class WDContext_ extends WDContext {
	private void init_() {
		objectMapper = WDObjectMapper_.getInstance_(this);
		backgroundTasks = WDBackgroundTasks_.getInstance_(this);
		dataModel = DataModel_.getInstance_(this);
	}
	public void onCreate() {
		init_();
		super.onCreate();
	}
}
