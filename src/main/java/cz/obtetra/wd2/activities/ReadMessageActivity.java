/*
 * Shows unread messages one at a time from the data model's startup data and closes itself when
 * none remain. Each resume and each click scans lastMessages in order for the first message whose
 * status equals the startup data's unread status. That message fills the from, subject and body
 * views, and the unread counter is refreshed. A click marks the shown message read by setting its
 * status to 0 and then shows the next one. finish is called as soon as a scan finds nothing, and
 * back presses are ignored.
 */
package cz.obtetra.wd2.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Message;

import org.apache.log4j.Logger;

@EActivity(R.layout.read_message)
public class ReadMessageActivity extends WDActivity{
	Logger logger = Logger.getLogger(ReadMessageActivity.class);

	@Bean
	DataModel dataModel;

	@ViewById(R.id.read_message_from)
	TextView fromView;

	@ViewById(R.id.read_message_message)
	TextView messageView;

	@ViewById(R.id.read_message_subject)
	TextView subjectView;

	@ViewById(R.id.read_message_unread_counter)
	TextView unreadMessageCount;

	@StringRes(R.string.messages)
	String messagesString;


	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		if (showOldestUnreadMessage() == null) { // nothing left to read
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("Oncreate");
	}

	/**
	 * Returns the message now on screen. When there is no unread message it returns null and
	 * leaves the text views unchanged, though the counter is still refreshed.
	 */
	Message showOldestUnreadMessage() {
		setUnreadMessageCounter();
		// Messages are scanned in list order, so the first unread one in lastMessages is shown.
		for (Message message : dataModel.getStartupData().lastMessages) {
			if (message.status == dataModel.getStartupData().messageUnreadStatus) {
				messageView.setText(message.message);
				fromView.setText(message.from);
				subjectView.setText(message.subject);
				return message;
			}
		}
		return null;
	}

	void setUnreadMessageCounter() {
		int count = dataModel.getUnreadMessageCount();
		// With a count of 3, this is the messages label followed by ": 3". The count comes from
		// the model, not from the scan below.
		unreadMessageCount.setText(messagesString + ": " + count);
	}

	public void onClick(View view) {
		// This returns the message already on screen, which is still unread.
		Message message = showOldestUnreadMessage();
		if (message == null) {
			finish();
		} else {
			// Setting status to 0 drops the message from the next scan, as long as the unread
			// status is not 0; the change is made on the object held in the startup data.
			message.status = 0;
			// Shows the next unread message, or finishes when none is left.
			if (showOldestUnreadMessage() == null) {
				finish();
			}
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
