/*
 * Lets the user choose where a travel starts and ends, then sends a start-travel request and opens
 * the running-travel screen. The start and destination live in the two Pointer fields. The
 * listeners added in postConstruct write a text label whenever a non-null position reaches them. A
 * GPS choice is stored directly. Every other source opens a selection activity, which answers with
 * a "TRAVEL_ACTIVITY" broadcast that the receiver handles while the activity is resumed. When a
 * travel-finished broadcast arrives, the destination becomes the next start, and a task waiting at
 * the destination can be started from a prompt.
 */
package cz.obtetra.wd2.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.request.StartTaskActionRequest;
import cz.obtetra.wd2.client.request.StartTravelActionRequest;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.NullLocation;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;
import cz.obtetra.wd2.model.types.Task;
import cz.obtetra.wd2.model.types.TaskType;
import cz.obtetra.wd2.utils.Pointer;
import cz.obtetra.wd2.utils.PointerListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.travel)
public class TravelActivity extends WDActivity {

	/**
	 * Shared state of the screen: the dialog handlers and the broadcast receiver write these, and
	 * onClick and onResume read them.
	 */
	Pointer<Position> from = new Pointer<>();
	Pointer<Position> to = new Pointer<>();

	@ViewById(R.id.travel_txt_from)
	EditText fromTxt;

	@ViewById(R.id.travel_txt_to)
	EditText toTxt;

	@Bean
	ErrorDialog errorDialog;

	@Bean
	WaitDialog waitDialog;

	@Bean
	DataModel dataModel;

	Logger logger = Logger.getLogger(TravelActivity.class);

	@ViewById(R.id.travel_btn_onroad)
	Button rideButton;

	/**
	 * Runs on the UI thread because the broadcast receiver calls it, and the dialog must be shown
	 * from there; OK starts the task in the background.
	 */
	@UiThread
	public void startTaskWithQuestion(final Task task) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.start_task))
			.setMessage(task.summary)
			.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startTaskAction(task);
					dialog.dismiss();
			   	}
			})
			.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@AfterViews
	void postConstruct() {
		logger.info("Oncreate");
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The label is only refreshed for non-null positions, so clearing a pointer leaves the old
		// text, and callers clear the field themselves.
		from.addListener(new PointerListener<Position>() {

			@Override
			public void newValue(Position p) {
				if (p!=null) {
					fromTxt.setText(createStringLabelFromPosition(p));
				}
			}
		});
		to.addListener(new PointerListener<Position>() {

			@Override
			public void newValue(Position p) {
				if (p!=null) {
					toTxt.setText(createStringLabelFromPosition(p));
				}
			}
		});
	}


	public void fromClick(View v) {
		this.showLocationDialog(v, true, from);
	}

	public void toClick(View v) {
		this.showLocationDialog(v, false, to);
	}

	/**
	 * Both ends must be chosen before the request is built. The wait dialog is hidden on both the
	 * success path and the failure path.
	 */
	public void onClick(View v) {

		if (from.isNull() || to.isNull()) {
			errorDialog.showMessage(R.string.location_must_not_be_empty);
			return;
		}

		try {
			waitDialog.show();
			StartTravelActionRequest req = StartTravelActionRequest.getInstance();
			req.setTo(to.get());
			req.setFrom(from.get());
			Location l = dataModel.getLocation();
			// Without a fix yet, the place that the location service starts from is used.
			if (l == null) {
				l = NullLocation.getPrague();
			}
			req.setLatitude(l.getLatitude());
			req.setLongtitude(l.getLongitude());
			// If the model throws a CommunicationException, the running-travel screen is never
			// opened and the error is shown instead.
			dataModel.addStartTravel(req);
			this.startActivity( new Intent(this, RunningTravelActivity_.class) );
			waitDialog.hide();
		} catch (CommunicationException e) {
			waitDialog.hide();
			errorDialog.showMessage(e);
		}
	}

	/**
	 * Builds the text shown in the from/to fields. Each coordinate is cut to its first five
	 * characters: 50.087654 becomes "50.08", and -12.3456 becomes "-12.3". A task position shows
	 * the task summary when a task exists at that address, otherwise the raw address. A type
	 * outside the four handled cases yields an empty string.
	 */
	String createStringLabelFromPosition(Position p) {

		String res = "";
		if (p.type == PositionType.gps) {
			String lat = ""+p.data.latitude;
			String lon= ""+p.data.longitude;
			if (lat.length()>5) {
				lat = lat.substring(0,5);
			}
			if (lon.length()>5) {
				lon= lon.substring(0,5);
			}
			res = "L:"+lat+", G:"+lon;
		} else if (p.type == PositionType.task) {
			Task t = dataModel.getTaskByAddress(p.data.address);
			if (t != null && t.summary != null) {
				res = getResources().getString(R.string.task)+": "+t.summary;
			} else {
				res = getResources().getString(R.string.task)+": "+p.data.address;
			}
		} else if (p.type == PositionType.favourite) {
			res = getResources().getString(R.string.favourite)+": "+p.data.id;
		} else if (p.type == PositionType.address) {
			// The comma after street and number is left out only when both are empty, so a
			// position with just a town reads "address:   Town" instead of starting with a stray
			// comma.
			String komma = (StringUtils.isEmpty(p.data.street) && StringUtils.isEmpty(p.data.number) ? "" : ",");
			res = getResources().getString(R.string.address)+": "+p.data.street+" "+p.data.number+komma+" "+p.data.town;
		}

		return res;
	}

	/**
	 * The list holds only the sources that can work right now: GPS needs a current location, and
	 * Task needs at least one planned task. The remaining three are always offered. Because of
	 * this, indexes differ between calls, and the OK handler matches the chosen entry by its label
	 * text, not by its position.
	 */
	void showLocationDialog(View v, final boolean from, final Pointer<Position> position) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(v.getContext());
		List<String> choiceList = new ArrayList<>();
		if (gpsIsWorking()) {
			choiceList.add(getResources().getString(R.string.gps));
		}
		if (taskAreNonEmpty()) {
			choiceList.add(getResources().getString(R.string.task));
		}
		choiceList.add(getResources().getString(R.string.favourite_address));
		choiceList.add(getResources().getString(R.string.address));
		choiceList.add(getResources().getString(R.string.map));

		final String[] choices = choiceList.toArray(new String[0]);

		// Starts at 0 to match the item that is checked first, so pressing OK without touching the
		// list picks the top entry.
		final Pointer<Integer> positionSelected = new Pointer<Integer>(0);
		builder.setTitle(getResources().getString(R.string.location))
			.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					positionSelected.set(item);
				}
			})
			.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (choices[positionSelected.get()].equals(getResources().getString(R.string.gps))) {
						gpsSet(from, position);
					} else if (choices[positionSelected.get()].equals(getResources().getString(R.string.task))) {
						taskSet(from, position);
					} else if (choices[positionSelected.get()].equals(getResources().getString(R.string.address))) {
						addressSet(from, position);
					} else if (choices[positionSelected.get()].equals(getResources().getString(R.string.map))) {
						mapSet(from, position);
					} else if (choices[positionSelected.get()].equals(getResources().getString(R.string.favourite_address))) {
						favouriteAddressSet(from, position);
					}
					dialog.dismiss();
			   	}
			})
			 .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			          dialog.cancel();
			     }
			 });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Like taskSet, addressSet and mapSet, this only opens a selection activity and tells it which
	 * end is being chosen; the result comes back through the broadcast receiver, not through the
	 * pointer argument.
	 */
	void favouriteAddressSet(boolean from, Pointer<Position> position) {
		Intent i = new Intent(this, SelectFavouriteAddressActivity_.class);
		i.putExtra("TRAVEL_FROM", from);
		this.startActivity(i);
	}

	boolean gpsIsWorking() {
		return (dataModel.getLocation()!=null);
	}

	/**
	 * Counts the week plan and the day plan together, so a single task in either one is enough to
	 * offer the Task choice.
	 */
	boolean taskAreNonEmpty() {
		int count = dataModel.getStartupData().weekPlan.size()+dataModel.getStartupData().dayPlan.size();
		return (count>0);
	}

	void taskSet(boolean from, Pointer<Position> position) {
		Intent i = new Intent(this, SelectTaskActivity_.class);
		i.putExtra("TRAVEL_FROM", from);
		this.startActivity(i);
	}

	void addressSet(boolean from, Pointer<Position> position) {
		Intent i = new Intent(this, SelectAddressActivity_.class);
		i.putExtra("TRAVEL_FROM", from);
		this.startActivity(i);
	}

	void mapSet(boolean from, Pointer<Position> position) {
		waitDialog.show();
		Intent i = new Intent(this, SelectMapActivity_.class);
		i.putExtra("TRAVEL_FROM", from);
		this.startActivity(i);
		waitDialog.hide();
	}

	/**
	 * Copies the current fix into a default Position; if no location exists by now, the pointer is
	 * left unchanged.
	 */
	void gpsSet(boolean from, Pointer<Position> position) {
		Location loc = dataModel.getLocation();
		if (loc!=null) {
			Position p = Position.getDefault();
			p.data.latitude = loc.getLatitude();
			p.data.longitude = loc.getLongitude();
			p.data.timestamp = loc.getTime();
			position.set(p);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so positions sent back by
		// the selection activities are applied once this screen is in front again.
		registerReceiver(receiver, new IntentFilter("TRAVEL_ACTIVITY"));
		// Travel can only be started when neither an action nor a travel is running. If the last
		// action was a travel that ended at a task, the user is offered that task.
		if (!dataModel.isActionRunning() && !dataModel.isTraveling()) {
			// -- kontrola posledni cesty
			if (dataModel.getLastAction()!=null && dataModel.getLastAction().action.type.getCode() == TaskType.TRAVEL.getCode()
					&& from.get() != null && from.get().type == PositionType.task) {
				askForContinue(from.get().data.address);
		    }
			rideButton.setEnabled(true);
		} else {
			rideButton.setEnabled(false);
		}
	}

	/**
	 * Empty on purpose in the shown code: the back key does nothing on this screen, and
	 * onBackClick delegates to it.
	 */
	@Override
	public void onBackPressed() {

	}

	void askForContinue(final String address) {
		final Task task = dataModel.getTaskByAddress(address);
		// Without a task at that address there is nothing to continue with.
		if (task == null) {
			return;
		}
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.continue_with_task))
			.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startTaskAction(task);
					dialog.dismiss();
			   	}
			})
			.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * Runs off the UI thread because the request may reach the network. The request carries the
	 * device location, or the fallback location, plus a position built from the task's own
	 * coordinates and its code.
	 */
	@Background
	void startTaskAction(Task task) {

        waitDialog.show();
        Intent intent = new Intent(this, RunningActionActivity_.class);
        intent.putExtra("TASK", task);

        try {
			StartTaskActionRequest r = StartTaskActionRequest.getInstance();

			Location l = dataModel.getLocation();
			// Without a fix yet, the place that the location service starts from is used.
			if (l == null) {
				l = NullLocation.getPrague();
			}
			r.setLatitude(l.getLatitude());
			r.setLongtitude(l.getLongitude());
			r.setPosition(Position.getDefault());
			r.getPosition().data.latitude = task.latitude;
			r.getPosition().data.longitude = task.longtitude;
			r.setCode(task.code);
			dataModel.addStartTask(task, r);

			waitDialog.hide();
			startActivity(intent);
		} catch (CommunicationException e) {
			waitDialog.hide();
			errorDialog.showMessage(e);
        }
	}

	/**
	 * Receives the positions chosen in the selection activities and the end of a travel.
	 */

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Removing the sticky broadcast keeps it from being delivered again the next time
				// the receiver is registered in onResume.
				getApplicationContext().removeStickyBroadcast(intent);
				if (intent.hasExtra("TRAVEL_ACTIVITY_SET_LOCATIONS")) {
					from.set((Position) intent.getSerializableExtra("POSITION_FROM"));
					to.set((Position) intent.getSerializableExtra("POSITION_TO"));
				} else if (intent.hasExtra("TRAVEL_ACTIVITY_TRAVEL_SET_FROM_POSITION")) {
					Position position = (Position) intent.getSerializableExtra("POSITION");
					from.set(position);
				} else if (intent.hasExtra("TRAVEL_ACTIVITY_TRAVEL_SET_TO_POSITION")) {
					Position position = (Position) intent.getSerializableExtra("POSITION");
					to.set(position);
				} else if (intent.hasExtra("TRAVEL_ACTIVITY_TRAVEL_FINISHED")) {
					// The task is looked up before the pointers shift, because afterwards the
					// destination is gone. The old destination then becomes the start, and the
					// destination field is cleared by hand, since the listener ignores null.
					if (to.get() != null && to.get().type == PositionType.task) {
						Task task = dataModel.getTaskByAddress(to.get().data.address);
						if (task != null) {
							startTaskWithQuestion(task);
						}
					}
					from.set(to.get());
					to.set(null);
					toTxt.setText("");
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	};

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

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
}
