/*
 * Shows a list of messages from the shared data model. The adapter is built once after the views
 * are set up and starts empty. Each resume clears it and refills it from the model's limited
 * message list, so the screen shows the model's current state whenever it comes to the front. Back
 * presses are swallowed, and the other lifecycle hooks only log.
 */
package cz.obtetra.wd2.activities;

import android.widget.ArrayAdapter;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.MessageAdapter;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Message;

import java.util.ArrayList;

import org.apache.log4j.Logger;

@EActivity(R.layout.messages)
public class MessagesActivity extends WDListActivity {
	ArrayAdapter adapter;
	Logger logger = Logger.getLogger(MessagesActivity.class);

	@Bean
	DataModel dataModel;

	@AfterViews
	void postConstruct() {
		logger.info("Oncreate");
		adapter = new MessageAdapter(this, R.layout.message_item, new ArrayList<Message>());
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		// Clearing first keeps a second resume from listing the same messages twice.
		adapter.clear();
		for (Message m : dataModel.getMessagesLimited()) {
			adapter.add(m);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("Pause");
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
