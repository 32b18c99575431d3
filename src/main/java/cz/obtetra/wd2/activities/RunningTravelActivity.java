/*
 * Screen shown while a trip is under way, showing the last action's description. When the trip is
 * ended it checks the distance entered, queues a stop-travel request with the current GPS location
 * in DataModel, and tells the travel screen by sticky broadcast that the trip is over. Model and
 * input errors keep the screen open and show a message.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.request.StopTravelActionRequest;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Action;
import cz.obtetra.wd2.model.types.LastAction;

import org.apache.log4j.Logger;

@EActivity(R.layout.running_travel)
public class RunningTravelActivity extends WDActivity {

	@Bean DataModel dataModel;
	@Bean WaitDialog waitDialog;
	@Bean ErrorDialog errorDialog;
	
	@ViewById(R.id.running_travel_title) TextView titleText;
	@ViewById(R.id.timer_show) TextView timerText;
	@ViewById(R.id.running_travel_information) TextView informationText;
	@ViewById(R.id.running_travel_distance) EditText distanceEdit;
	
	
	Logger logger = Logger.getLogger(RunningTravelActivity.class);
	
	@AfterViews protected void postConstruct() {

		logger.info("Oncreate");
		
		titleText.setText(getResources().getString(R.string.travel)+" "+getResources().getString(R.string.onroad));

		LastAction lastAction = dataModel.getLastAction();
		
		if (lastAction != null) {
			Action action = lastAction.action;
			if (action != null) {
				String description = action.description;
				informationText.setText(description.trim());
			}
		}
		
		distanceEdit.setText("");
	}

	//ukonci aktivitu
	@UiThread public void endTravelActivity() {
		finish();
	}

	
	//vrat se o jednu aktivitu zpet
	public void onBackClick(View v) {
		onBackPressed();
	}

	//stiskl tlacitko konec
	public void onEndClick(View v) {

		try {
			
		    // Refuses to stop when the model cannot tell which action is running. The exception is
		    // caught below and shown as a message.
		    if (dataModel.cannotGetStart()) {
		    	throw new CommunicationException(this.getString(R.string.cannot_stop_last_action_donow_which_one));
		    }
			
			String distance = distanceEdit.getText().toString();

			// Digits only: "42" passes, while "4.2", "-3" or blank input show the empty-distance
			// message.
			if (distance != null && !"".equals(distance.trim()) && distance.matches("[0-9]+")) {
				
				// Without a last action nothing is queued, yet the finished broadcast is still
				// sent and the screen still closes.
				if (dataModel.getLastAction()!=null && dataModel.getLastAction().action != null) {
					StopTravelActionRequest request = StopTravelActionRequest.getInstance(dataModel.getLastAction().action.hash, dataModel.getLastAction().action.id);
					request.setGpsLocation(dataModel.getGpsLocation());
					request.setDistance(Integer.valueOf(distance));
					dataModel.addStopTravelAction(request);
				}
				
				Intent i = new Intent("TRAVEL_ACTIVITY");
				i.putExtra("TRAVEL_ACTIVITY_TRAVEL_FINISHED",true);
				// Sticky, so the travel screen receives it even if it registers its receiver after
				// this screen closes.
				sendStickyBroadcast(i);
				
				finish();
			}
			else {
				errorDialog.showMessage(R.string.distance_cannot_be_empty);
			}
		}
		catch(CommunicationException e) {
			errorDialog.showMessage(e);
		}
		catch(NumberFormatException e) {
			// more digits than a whole number holds
			errorDialog.showMessage(R.string.e_wrong_distance);
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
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
