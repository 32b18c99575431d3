/*
 * Lists netwatch entries from the shared data model and keeps them fresh while the screen is in
 * front. On resume it sets the netwatch-requested flag on WDContext.wd, registers a receiver for
 * "NETWATCH_ACTIVITY" broadcasts and redraws the list. The receiver redraws again whenever an
 * incoming intent carries an "UPDATE" extra. updateUI clears and refills the adapter on the UI
 * thread. On pause the receiver is unregistered, so registration and unregistration are paired
 * across resume and pause.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ArrayAdapter;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.NetwatchAdapter;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Netwatch;

import java.util.ArrayList;

import org.apache.log4j.Logger;

@EActivity(R.layout.netwatch)
public class NetwatchActivity extends WDListActivity {
	ArrayAdapter adapter;
	Logger logger = Logger.getLogger(NetwatchActivity.class);

	@Bean
	DataModel dataModel;

	@Bean
	ErrorDialog errorDialog;

	@Bean
	WaitDialog waitDialog;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast is removed before its extras are checked, so a later
			// registration does not get this same intent delivered again.
			getApplicationContext().removeStickyBroadcast(intent);
			if (intent.hasExtra("UPDATE")) {
				updateUI();
			}

		}
	};

	@AfterViews
	void postConstruct() {
		logger.info("Oncreate");
		adapter = new NetwatchAdapter(this, R.layout.netwatch_item, new ArrayList<Netwatch>());
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		WDContext.wd.setNetwatchRequested(true);
		registerReceiver(receiver,new IntentFilter("NETWATCH_ACTIVITY"));
		updateUI();
	}

	@UiThread
	void updateUI() {
		adapter.clear();
		for (Netwatch n : dataModel.getNetwatch()) {
			adapter.add(n);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("Pause");
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two calls must stay in step.
		unregisterReceiver(receiver);	
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.info("Stop");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logger.info("Lowmemory");
	}

}
