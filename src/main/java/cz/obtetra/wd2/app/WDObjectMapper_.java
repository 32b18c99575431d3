/*
 * Keeps a single WDObjectMapper for the process. It is created on the first getInstance_ call and
 * bound to the application context.
 */
package cz.obtetra.wd2.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class WDObjectMapper_ extends WDObjectMapper {
	
	private Context context_;
	
	private static WDObjectMapper_ instance_;
	
	private WDObjectMapper_(Context context) {
		context_ = context;
		init_();
	}
	
	public void afterSetContentView_() {
		if (!(context_ instanceof Activity)) {
			return;
		}
	}
	
	public View findViewById(int id) {
		Activity activity_ = (Activity) context_;
		return activity_.findViewById(id);
	}
	
	private void init_() {
		if (context_ instanceof Activity) {
			Activity activity_ = (Activity) context_;
		}
	}
	
	public void rebind(Context context) {
	}
	
	/**
	 * Builds the instance only on the first call; later calls return it whatever context they
	 * pass.
	 */
	public static WDObjectMapper_ getInstance_(Context context) {
		if (instance_ == null) {
			// Holds the application context rather than the caller's, so a passed Activity is not
			// kept alive.
			instance_ = new WDObjectMapper_(context.getApplicationContext());
		}
		return instance_;
	}
}
