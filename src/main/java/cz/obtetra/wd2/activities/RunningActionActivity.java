/*
 * Screen for ending the task action that is running now. It works out which task that action
 * belongs to and shapes the payment and contract-number fields by task type. On confirmation it
 * builds a stop request, queues it in DataModel, and sends the departure position to the travel
 * screen by sticky broadcast. The task comes from the TASK extra, else from a favourite, else from
 * a local lookup or a download by the last action's code, else it is rebuilt from the last action,
 * and it may stay null. Validation failures show the error dialog and leave the screen open.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.app.LE;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.request.GetContractNumberRequest;
import cz.obtetra.wd2.client.request.StopTaskActionRequest;
import cz.obtetra.wd2.client.response.GetContractNumber;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.NullLocation;
import cz.obtetra.wd2.model.types.FavouriteTask;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;
import cz.obtetra.wd2.model.types.Status;
import cz.obtetra.wd2.model.types.Task;
import cz.obtetra.wd2.model.types.TaskType;

import org.apache.log4j.Logger;

@EActivity(R.layout.running_action)
public class RunningActionActivity extends WDActivity {

	@Bean WorkusClient client;
	@Bean DataModel dataModel;
	@Bean ErrorDialog errorDialog;
	@Bean WaitDialog waitDialog;

	@ViewById(R.id.running_action_title) TextView titleText;
	@ViewById(R.id.running_action_information) TextView informationText;
	@ViewById(R.id.running_action_money) EditText moneyEdit;
	@ViewById(R.id.running_action_money_label) TextView moneyEditLabel;
	@ViewById(R.id.contract_id) Button contractButton;
	@ViewById(R.id.running_action_notes) EditText notes;
	@ViewById(R.id.running_action_is_finished) CheckBox isFinished;
	@ViewById(R.id.running_action_customer_number) EditText contractNumberEdit;
	@ViewById(R.id.running_action_customer_number_label) TextView customerNumberEditLabel;
	
	
	@Extra("TASK") Task task;
	@Extra("FAVOURITE_TASK") FavouriteTask favouriteTask;
	
	/**
	 * Gives the code of the last recorded action. It falls back to Task.OFFLINE when there is no
	 * last action or it holds no action, and the same value drives both the task lookup and the
	 * title.
	 */
	private String getCode() {
		
		return dataModel.getLastAction()==null?Task.OFFLINE:dataModel.getLastAction().action==null?Task.OFFLINE:dataModel.getLastAction().action.code;
		
	}
	
	
	/**
	 * Consumes the contract-number broadcast. Removing the sticky intent first stops it being
	 * delivered again at the next registration. The number goes into the field, the locally stored
	 * task for the current code, and this screen's task.
	 */
	BroadcastReceiver receiver =  new BroadcastReceiver() {
		
		@Override public void onReceive(Context context, Intent data) {
			
			removeStickyBroadcast(data);
			
			String contractNumber = data.getStringExtra("CONTRACT_NUMBER");
			
			RunningActionActivity.this.contractButton.setVisibility(View.GONE);
			RunningActionActivity.this.contractNumberEdit.setText(contractNumber);
			
			// A favourite or downloaded task is not stored locally; the screen's own task always
			// takes the number.
			Task task = dataModel.getTaskByCode(getCode());
			if (task != null) {
				task.contractNumber = contractNumber;
			}
			RunningActionActivity.this.task.contractNumber = contractNumber;
		}
	};
	
	Logger logger = Logger.getLogger(RunningActionActivity.class);
	
	@Override
	protected void onResume() {
		super.onResume();
		
		logger.info("Resume");
		
		// Registered only between onResume and onPause, so contract numbers are taken in only
		// while the screen is visible. A matching sticky intent already pending is delivered as
		// soon as the receiver registers.
		registerReceiver(receiver, new IntentFilter("RUNNING_ACTION_ACTIVITY"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		logger.info("Pause");
		unregisterReceiver(receiver);
	}
	
	/**
	 * Resolves the task first, then sets up the fields. CUSTOMER shows money and contract number,
	 * SERVICE_CUSTOMER shows money only, and any other type, or no task, hides both and clears
	 * them.
	 */
	@AfterViews void postConstruct() {

		logger.info("Oncreate");
		
		notes.setText("");
		
		if (task == null) {
			if (favouriteTask != null) {
				task = favouriteTask.convertToFavouriteLocalTask();
			}
			else {
				// hledej tu task lokalne a podle kod, lokalni task je inicilizovany 
				task = dataModel.getTaskByCode(getCode());
				
				if (task == null) {
					try{
						// neni tu, zkus ho stahnout z nastroje
						task = client.getTask(getCode());
					}
					catch(CommunicationException e) {
						//ignore, tak nebude nic
					}
				}
			}
		}

		// Last resort when every lookup failed. It builds a default task of the last action's type
		// and copies that action's code and description, using the description as the summary too.
		if (task==null && dataModel.getLastAction()!=null && dataModel.getLastAction().action!=null) {
			//rekonstruuj ukol
			task =  Task.getDefault(dataModel.getLastAction().action.type);
			task.code = dataModel.getLastAction().action.code;
			task.description = dataModel.getLastAction().action.description;
			//summary dat takto
			task.summary = task.description;
		}
		
		titleText.setText(getResources().getString(R.string.task)+": "+getCode());

		if (task == null) {
			moneyEdit.setVisibility(View.GONE);
			contractNumberEdit.setVisibility(View.GONE);
			contractButton.setVisibility(View.GONE);
			moneyEditLabel.setVisibility(View.GONE);
			customerNumberEditLabel.setVisibility(View.GONE);
			moneyEdit.setText("");
			contractNumberEdit.setText("");
		}
		else {
			if (task.type.equals(TaskType.CUSTOMER)) {
				moneyEdit.setText("");
				contractNumberEdit.setText("");
			}
			else if (task.type.equals(TaskType.SERVICE_CUSTOMER)) {
				moneyEdit.setText("");
				contractNumberEdit.setText("");
				contractNumberEdit.setVisibility(View.GONE);
				contractButton.setVisibility(View.GONE);
				customerNumberEditLabel.setVisibility(View.GONE);
			}
			else {
				moneyEdit.setVisibility(View.GONE);
				contractNumberEdit.setVisibility(View.GONE);
				contractButton.setVisibility(View.GONE);
				moneyEditLabel.setVisibility(View.GONE);
				customerNumberEditLabel.setVisibility(View.GONE);
				moneyEdit.setText("");
				contractNumberEdit.setText("");	
			}
		
		}
		
		
		// without a contract id there is nothing to fetch the contract number for
		if (task!=null && task.contractId == null) {
			contractButton.setVisibility(View.GONE);
		}
		
		//pokud uz ukol cislo smlouvy ma, nastav ho v poli
		if (task!=null && task.contractNumber!=null) {
			contractButton.setVisibility(View.GONE);
			contractNumberEdit.setText(task.contractNumber);
		}

		// editing is allowed only when no contract id is set
		if (task!=null) {
			contractNumberEdit.setEnabled(task.contractId == null);
		}
		

		// light edition always lets the contract number be typed in by hand
		if (LE.isLightEdition()) {
			contractButton.setVisibility(View.GONE);
			contractNumberEdit.setEnabled(true);
		}
		
		
		//kdyz se rekne detaily
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onDetailsClick(v);
			}
		});

		// With no task, a favourite still shows its name and forces the finished box on and
		// unclickable.
		if (task != null) {
			informationText.setText(task.summary);
			isFinished.setEnabled(true);
		}
		else if (favouriteTask != null) {
			informationText.setText(favouriteTask.name);
			isFinished.setChecked(true);
			isFinished.setClickable(false);
		}
	}

	
	//ukonci aktivitu
	@UiThread void endTaskActivity() {
		finish();
	}
	
	// opens the task details
	public void onDetailsClick(View v) {

		Intent i = new Intent(this, DetailsActivity_.class);
		
		i.putExtra("CODE", getCode());
		if (task != null) {
			i.putExtra("TASK", task);
		} 
		
		startActivity(i);
	}
	
	// opens the tariff screen or fetches the contract number for the task
	public void onGetContractIdClick(View v) {
		// Expects task to be set; postConstruct hides this button whenever task is null. Otherwise
		// the server is asked on the calling thread for a number for task.contractId. On success
		// the number is locked into the field and the button hidden; when the response sets its
		// error flag, the server's error code is shown.
		if (task.promptIpAddress) {
			Intent i = new Intent(this, TarifActivity_.class);
			i.putExtra("TASK", task);
			startActivity(i);
		}
		else {
			GetContractNumberRequest req = new GetContractNumberRequest();
			req.contractId = task.contractId;
			try {
				GetContractNumber resp = this.client.getContractNumber(req);

				if (resp.error) {
					//hlas chybu
					errorDialog.showMessage(resp.errorCode);
				}
				else {
					//nastav vygenerovane cislo smlouvy
					contractNumberEdit.setText(resp.contractNumber);
					// a schovej tlacitko s dialogem
					contractButton.setVisibility(View.GONE);
					// a zamez editaci textu
					contractNumberEdit.setEnabled(false);
					customerNumberEditLabel.setEnabled(false);
				}
			}
			catch(CommunicationException e) {
				errorDialog.showMessage(e);
			}
		}
	}
	
	//vrat se o jednu aktivitu zpet
	public void onBackClick(View v) {
		onBackPressed();
	}
	
	
	//stiskl tlacitko konec
	public void onStartClick(View v) {
		stopTask();
	}
	
	
	/**
	 * Runs in the background. A null request means a validation message has already been shown, so
	 * nothing is queued and the screen stays open.
	 */
	@Background void stopTask() {
		try {
			//vytvor novy request
			StopTaskActionRequest request = createStopRequest();
			
			if (request == null) return;
			
			//uloz pozadavek
			dataModel.addStopTask(request);
	
			//vytvor pozici ze ktere se vyjada
			Position from = Position.getDefault();
			from.type = PositionType.task;
			Location location = dataModel.getLocation();
			// Without a fix yet, the place that the location service starts from is used.
			if (location == null) {
				location = NullLocation.getPrague();
			}

			if (task == null) {
				from.type = PositionType.gps;
				from.data.latitude = location.getLatitude();
				from.data.longitude = location.getLongitude();
			}
			else {
				//nema adresu??
				String address = task.address;
				if (address == null) {
					from.type = PositionType.gps;
					from.data.latitude = location.getLatitude();
					from.data.longitude = location.getLongitude();
				}
				else {
					from.data.address = address;
				}
			}

			Intent intent = new Intent("TRAVEL_ACTIVITY");
			intent.putExtra("TRAVEL_ACTIVITY_SET_LOCATIONS", true);
			intent.putExtra("POSITION_FROM", from);
			// Sticky, so the travel screen still gets the position if its receiver registers after
			// this screen has finished.
			sendStickyBroadcast(intent);

			finish();
		}
		catch(CommunicationException e) {
			errorDialog.showMessage(e);
		}
	}
	
	/**
	 * Throws when the model cannot tell which action is running. Otherwise it builds the request
	 * from the last action's hash and id, then adds the solved flag, payment, contract number and
	 * note as the task requires. For example, a finished customer task with money "250" sends
	 * payment 250, while money "" shows an error and returns null.
	 */
	StopTaskActionRequest createStopRequest() throws CommunicationException {
		
	    if (dataModel.cannotGetStart()) {
	    	throw new CommunicationException(this.getString(R.string.cannot_stop_last_action_donow_which_one));
	    }
	    
		StopTaskActionRequest req = StopTaskActionRequest.getInstance(dataModel.getLastAction().action.hash, dataModel.getLastAction().action.id);
		
		boolean finished = isFinished.isChecked();
		
		//Favourite tasks must be finished
		if (task != null && task.favouriteTask) {
			finished = true;
		}

		
		req.setSolved(finished ? 1 : 0);

		if (task == null) {
			if (checkNoteMustBeFilled(req, finished)) {
				errorDialog.showMessage(R.string.note_required);
				req = null;
			}
		}
		else {
			if (task.type.equals(TaskType.CUSTOMER) || task.type.equals(TaskType.SERVICE_CUSTOMER)) {

				// Each helper returns true only after it has shown an error, and that aborts the
				// stop by returning null.
				if (addPayment(req, finished)) return null;

				if (addContractNumberIfSet(req)) return null;

				if (checkNoteMustBeFilled(req, finished)) {
					errorDialog.showMessage(R.string.note_required);
					return null;
				}
					
			}

			//tohle bude vse pokud se ukol chysta dat dokonceny:
			if (finished) {
				//uloz zaskrtnuti jako stav ukolu
				task.status = Status.SOLVED;
				dataModel.updateTaskStatusToSolved(task);
			}

			addNoteIfSet(req);
		}

		return req;
	}

	/**
	 * Anything other than digits sends a payment of 0, and this counts as an error only when the
	 * task is being finished. For example "12a" on an unfinished task silently sends 0.
	 */
	private boolean addPayment(StopTaskActionRequest req, boolean finished) {
		String payment = moneyEdit.getText().toString();
		boolean result = false;
		if (isIntegerNumber(payment)) {
			req.setPayment(Integer.valueOf(payment));
		}
		else {
			req.setPayment(0);
			
			if (finished) {
				errorDialog.showMessage(R.string.customer_payment_must_be_number);
				result = true;
			}								
		}
		return result;
	}

	/**
	 * A contract number already stored on the task is not sent again. Otherwise the field is sent
	 * only when it is all digits, and the method always returns false.
	 */
	private boolean addContractNumberIfSet(StopTaskActionRequest req) {
		//pokud cislo smlouvy nebylo fixne nastaveno v editu
		if (task.contractNumber == null) {
			String contractNumberText = contractNumberEdit.getText().toString();
			if (isIntegerNumber(contractNumberText)) {
				req.setContract(Integer.valueOf(contractNumberText));
			}
		}
		return false;
	}
	
	private void addNoteIfSet(StopTaskActionRequest req) {
		//pokud je zadana poznamka prihod
		if (noteIsFilled()) {
			req.setNote(notes.getText().toString());
		}
	}
	
	/**
	 * A note of only spaces counts as empty.
	 */
	private boolean noteIsFilled() {
		return notes != null && notes.getText() != null && !"".equals(notes.getText().toString().trim());
	}

	// favourite tasks require a note when finished
	boolean checkNoteMustBeFilled(StopTaskActionRequest req, boolean finished) {
		boolean isNotFilled = false;
		if (task != null && task.favouriteTask) {
			if (noteIsFilled() || !finished) {
			}
			else {
				isNotFilled = true;
			}
		}
		if (favouriteTask != null) {
			if (noteIsFilled() || !finished) {
			}
			else {
				isNotFilled = true;
			}
		}
		return isNotFilled;
	}
	
	/**
	 * Only ASCII digits pass, so signs, decimals and surrounding spaces are rejected. For example
	 * "007" passes but " 12" fails.
	 */
	boolean isIntegerNumber(String val) {
		return  val != null && !"".equals(val.trim()) && val.matches("[0-9]+");
	}

	@Override
	public void onBackPressed() {
		
		// Back always opens the main screen and never finishes this one.
		startActivity(new Intent(this,MainActivity_.class));
		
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
