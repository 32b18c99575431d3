/*
 * Shows the signed-in user's tasks in an expandable list with three groups: today's plan, the rest
 * of the week, and favourite tasks. It lets the user open, map, start or travel to each task.
 * postConstruct builds the three child lists once and hands them to the adapter. syncModel later
 * refills those same list objects from the data model's startup data, optionally filtered by a
 * search string, and notifies the adapter. Refreshes come from onResume, from a "TASK_ACTIVITY"
 * broadcast received between onResume and onPause, and from the filter text watcher.
 */
package cz.obtetra.wd2.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SimpleExpandableListAdapter;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDExpandableListActivity;
import cz.obtetra.wd2.adapters.TaskDescriptor;
import cz.obtetra.wd2.adapters.TaskSimpleExpandableListAdapter;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.request.StartFavouriteTaskRequest;
import cz.obtetra.wd2.client.request.StartTaskActionRequest;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.NullLocation;
import cz.obtetra.wd2.model.MapActivityParams;
import cz.obtetra.wd2.model.PositionParams;
import cz.obtetra.wd2.model.types.FavouriteTask;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;
import cz.obtetra.wd2.model.types.Status;
import cz.obtetra.wd2.model.types.Task;
import cz.obtetra.wd2.model.types.TaskType;
import cz.obtetra.wd2.utils.Pointer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Activity for showing tasks
 */
@EActivity(R.layout.task)
@OptionsMenu(R.menu.task_menu)
public class TaskActivity extends WDExpandableListActivity {

	Logger logger = Logger.getLogger(TaskActivity.class);

	@Bean
	WaitDialog waitDialog;
	@Bean
	ErrorDialog errorDialog;
	@Bean
	DataModel dataModel;
	@ViewById(R.id.task_search_frame)
	FrameLayout taskSearchFrame;
	@ViewById(R.id.task_find)
	EditText filterText;

	/**
	 * Adapter over the group headers and the three child lists below; syncModel checks it for null
	 * because postConstruct fills the lists before creating it.
	 */
	SimpleExpandableListAdapter adapter;
	/**
	 * Child rows for group 0, with weekData for group 1 and favouriteData for group 2. Each
	 * instance must stay the one given to the adapter, so syncModel clears and refills the lists
	 * rather than replacing them.
	 */
	ArrayList<HashMap<String, Object>> todayData;
	ArrayList<HashMap<String, Object>> weekData;
	ArrayList<HashMap<String, Object>> favouriteData;


	@AfterViews
	public void postConstruct() {
		logger.info("Oncreate");
		taskSearchFrame.setVisibility(View.GONE);

		// The group order here (today, week, favourites) must match the order in which the child
		// lists are added below.
		ArrayList<HashMap<String, String>> todayWeekData = createHeaderAndSections();

		ArrayList<ArrayList<HashMap<String, Object>>> childData = new ArrayList<ArrayList<HashMap<String, Object>>>();
		filterText.addTextChangedListener(new TaskFilterTextWatcher(this));

		todayData = new ArrayList<HashMap<String, Object>>();
		childData.add(todayData);
		weekData = new ArrayList<HashMap<String, Object>>();
		childData.add(weekData);
		favouriteData = new ArrayList<HashMap<String, Object>>();
		childData.add(favouriteData);
		// This first fill runs before the adapter exists, so no change notification is sent.
		syncModel(null);

		adapter =
			new TaskSimpleExpandableListAdapter(this, todayWeekData,
				childData);
		setListAdapter(adapter);
	}

	public void clearClick(View view) {
		((EditText) findViewById(R.id.task_find)).setText("");
	}

	/**
	 * Each child map stores its source class under the type key, and that class picks the lookup:
	 * plan tasks by code, favourites by id. The click is always reported as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		Class<?> type = (Class<?>) item.get(TaskDescriptor.type.toString());

		if (type.equals(Task.class)) {
			String taskCode = (String) item.get(TaskDescriptor.code.toString());
			Task task = dataModel.getTaskByCode(taskCode);
			showDialog(v, task);
		}
		if (type.equals(FavouriteTask.class)) {
			String taskId = (String) item.get(TaskDescriptor.id.toString());
			FavouriteTask f = dataModel.getFavouriteTaskById(taskId);
			startFavouriteQuestion(f);
		}
		return true;
	}

	/**
	 * Builds one header map per group, keyed by "name", in the fixed order that the adapter and
	 * the child lists rely on.
	 */
	ArrayList<HashMap<String, String>> createHeaderAndSections() {
		ArrayList<HashMap<String, String>> todayWeekData = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> todayGrp = new HashMap<String, String>();
		todayGrp.put("name", getResources().getString(R.string.task_today));
		todayWeekData.add(todayGrp);

		HashMap<String, String> weekGrp = new HashMap<String, String>();
		weekGrp.put("name", getResources().getString(R.string.task_week));
		todayWeekData.add(weekGrp);

		HashMap<String, String> favouriteGrp = new HashMap<String, String>();
		favouriteGrp.put("name", getResources().getString(R.string.favourite_tasks));
		todayWeekData.add(favouriteGrp);
		return todayWeekData;
	}

	/**
	 * Row for a plan task; it keeps the code so onChildClick can look the full task up again in
	 * the data model.
	 */
	HashMap<String, Object> createTask(Task task) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(TaskDescriptor.code.toString(), task.code);
		map.put(TaskDescriptor.name.toString(), task.summary);
		map.put(TaskDescriptor.type.toString(), Task.class);
		return map;
	}

	/**
	 * Row for a favourite; it keeps the id so onChildClick can fetch it with getFavouriteTaskById.
	 */
	HashMap<String, Object> createTask(FavouriteTask task) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(TaskDescriptor.id.toString(), task.id);
		map.put(TaskDescriptor.name.toString(), task.name);
		map.put(TaskDescriptor.type.toString(), FavouriteTask.class);
		return map;
	}

	/**
	 * Rebuilds all three lists from the startup data. A null search keeps every entry; otherwise
	 * only entries whose name or summary contains the search, ignoring case, are kept. When the
	 * user is logged out or the startup data is null, nothing changes and the previous rows stay.
	 * The day plan must be processed before the week plan, because the week filter uses the last
	 * week position seen in the day plan.
	 */
	void syncModel(String search) {
		if (dataModel.isLoggedIn()) {
			favouriteData.clear();
			if (dataModel.getStartupData() != null) {
				if (dataModel.getStartupData().favouriteTasks != null) {
					for (FavouriteTask f : dataModel.getStartupData().favouriteTasks) {
						if (search != null) {
							if (f.name.toLowerCase().contains(search.toLowerCase()))
								favouriteData.add(createTask(f));
						} else
							favouriteData.add(createTask(f));
					}
				}
				todayData.clear();
				// Starting value used when the first day-plan task has no week position.
				String thisDayWeek = "0";
				if (dataModel.getStartupData().dayPlan != null) {
					for (Task task : dataModel.getStartupData().dayPlan) {
						// tasks without a week position inherit the previous one
						if (task.weekPosition == null)
							task.weekPosition = thisDayWeek;
						// After the loop, thisDayWeek holds the week position of the last day-plan
						// task, or "0" if the plan is empty or null. For example, day tasks with
						// positions null and "3" give "0" then "3", and week-plan tasks at "3" are
						// then left out. The inherited value is written back into the model's task
						// objects.
						thisDayWeek = task.weekPosition;
						// Solved tasks and tasks flagged as favourites never appear in this group,
						// whether or not a search is active.
						if (!task.status.equals(Status.SOLVED) && !task.favouriteTask)
							if (search != null) {
								if (task.summary.toLowerCase().contains(search.toLowerCase()))
									todayData.add(createTask(task));
							} else
								todayData.add(createTask(task));
					}
				}
				weekData.clear();
				if (dataModel.getStartupData().weekPlan != null) {
					for (Task task : dataModel.getStartupData().weekPlan) {

						// Keeps week-plan tasks that are unsolved, not favourites and not in the
						// day plan's last week position.
						if (!task.weekPosition.equals(thisDayWeek) &&
						    !task.status.equals(Status.SOLVED) && !task.favouriteTask)
							if (search != null) {
								if (task.summary.toLowerCase().contains(search.toLowerCase()))
									weekData.add(createTask(task));
							} else
								weekData.add(createTask(task));
					}
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes the sticky copy of the broadcast so it is not delivered again on the next
	 * registration, and reloads only when the intent carries the UPDATE extra.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getApplicationContext().removeStickyBroadcast(intent);
			if (intent.hasExtra("UPDATE"))
				syncModel(null);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		// Tells the main activity to reset the notification bar, using a sticky broadcast so the
		// message stays until it is received. It then flags that task synchronisation is wanted.
		Intent mainIntent = new Intent("MAIN_ACTIVITY");
		mainIntent.putExtra("MAIN_ACTIVITY_RESET_NOTIFICATION_BAR", true);
		WDContext.wd.sendStickyBroadcast(mainIntent);
		WDContext.wd.setSynchronizeTaskRequested(true);
		// The receiver is registered here and unregistered in onPause, so updates are handled only
		// while the screen is resumed; the following syncModel picks up changes made while paused.
		registerReceiver(receiver, new IntentFilter("TASK_ACTIVITY"));
		syncModel(null);
	}

	/**
	 * The back key is consumed and does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * A solved task only gets a message. Otherwise a single-choice list maps the highlighted index
	 * to an action when OK is pressed: 0 details, 1 map, 2 start, 3 travel. Entries 2 and 3 are
	 * added only when neither an action nor a journey is running, so those indexes can only be
	 * chosen then.
	 */
	void showDialog(View view, final Task task) {
		// Holds the highlighted choice between the list listener and the OK listener. It starts at
		// 0 to match the preselected first item, so pressing OK without touching the list opens
		// the details.
		final Pointer<Integer> pointerSelection = new Pointer<Integer>(0);
		if (task.status.equals(Status.SOLVED)) {
			errorDialog.showMessage(R.string.i_task_solved);
		} else {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(view.getContext());
			List<String> choices = new ArrayList<String>();
			choices.add(getResources().getString(R.string.details));
			choices.add(getResources().getString(R.string.show_on_map));
			if (!dataModel.isActionRunning() && !dataModel.isTraveling()) {
				choices.add(getResources().getString(R.string.start_action));
				choices.add(getResources().getString(R.string.travel_to_action));
			}
			builder.setTitle(getResources().getString(R.string.task) + " " + task.code).
				setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int pos) {
						dialogInterface.dismiss();
						if (pointerSelection.get() == 0)
							startDetailsAction(task);
						else if (pointerSelection.get() == 1)
							showOnMap(task);
						else if (pointerSelection.get() == 2)
							startTaskAction(task);
						else if (pointerSelection.get() == 3)
							startTravelAction(task);
					}
				}).
				setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).
				setSingleChoiceItems(choices.toArray(new String[]{}), 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						pointerSelection.set(which);
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Opens the details screen for the task's code; the wait dialog shown here is hidden in
	 * onPause.
	 */
	@Background
	void startDetailsAction(Task task) {
		waitDialog.show();
		Intent intent = new Intent(this, DetailsActivity_.class);
		intent.putExtra("CODE", task.code);
		startActivity(intent);
	}

	/**
	 * Opens the map in view-only mode, centred on a single tag titled with the task code.
	 * Coordinates are set only when both latitude and longitude are present.
	 */
	@Background
	void showOnMap(Task task) {
		waitDialog.show();
		PositionParams tag = new PositionParams().title(task.code).description(task.summary);
		if (task.latitude != null && task.longtitude != null)
			tag.latitude(task.latitude).longtitude(task.longtitude);
		Intent intent = new Intent(this, SelectMapActivity_.class);
		MapActivityParams params = new MapActivityParams().centerViewOn(tag).addTag(tag).viewOnly(true);
		intent.putExtra("MAP_PARAMS", params);
		startActivity(intent);
	}

	/**
	 * Administration tasks cannot be travelled to. Otherwise the travel screen gets a sticky
	 * broadcast with the current position as the origin and the task address as the destination.
	 * The main activity is then asked to switch to tab 1.
	 */
	void startTravelAction(Task task) {
		if (task.type.equals(TaskType.ADMINISTRATION)) {
			errorDialog.showMessage(R.string.cannot_travel_to_administration_task);
		} else {
			Position fromLocation = Position.getDefault();
			Location location = dataModel.getLocation();
			// Without a fix yet, the place that the location service starts from is used.
			if (location == null) {
				location = NullLocation.getPrague();
			}
			fromLocation.data.latitude = location.getLatitude();
			fromLocation.data.longitude = location.getLongitude();
			Position toLocation = Position.getDefault();
			toLocation.type = PositionType.task;
			toLocation.data.address = task.address;

			Intent data = new Intent("TRAVEL_ACTIVITY");
			data.putExtra("TRAVEL_ACTIVITY_SET_LOCATIONS", "");
			data.putExtra("POSITION_FROM", fromLocation);
			data.putExtra("POSITION_TO", toLocation);
			sendStickyBroadcast(data);

			Intent mainIntent = new Intent("MAIN_ACTIVITY");
			mainIntent.putExtra("MAIN_ACTIVITY_SWITCH_TAB", true);
			mainIntent.putExtra("TAB_NUMBER", 1);
			sendBroadcast(mainIntent);
		}
	}

	/**
	 * Builds the start request with the device location as the current coordinates and the task's
	 * own coordinates as the position. It records the task and the request in the data model, then
	 * opens the running-action screen with the task. A CommunicationException from this sequence
	 * is shown in the error dialog.
	 */
	@Background
	void startTaskAction(Task task) {
		try {
			Intent intent = new Intent(this, RunningActionActivity_.class);
			intent.putExtra("TASK", task);
			StartTaskActionRequest request = StartTaskActionRequest.getInstance();
			request.setCode(task.code);
			Location location = dataModel.getLocation();
			// Without a fix yet, the place that the location service starts from is used.
			if (location == null) {
				location = NullLocation.getPrague();
			}
			request.setLatitude(location.getLatitude());
			request.setLongtitude(location.getLongitude());
			request.setPosition(Position.getDefault());
			request.getPosition().data.latitude = task.latitude;
			request.getPosition().data.longitude = task.longtitude;
			// ulozime task do modelu
			dataModel.addStartTask(task, request);
			startActivity(intent);
		} catch (CommunicationException e) {
			errorDialog.showMessage(e);
		}
	}

	/**
	 * Works like startTaskAction for a favourite task, except that the request position is also
	 * the device location.
	 */
	@Background
	void startFavouriteTaskAction(FavouriteTask task) {
		try {
			Intent intent = new Intent(this, RunningActionActivity_.class);
			intent.putExtra("FAVOURITE_TASK", task);
			StartFavouriteTaskRequest request = StartFavouriteTaskRequest.getDefault();
			request.setFavouriteId(task.id);
			Location location = dataModel.getLocation();
			// Without a fix yet, the place that the location service starts from is used.
			if (location == null) {
				location = NullLocation.getPrague();
			}
			request.setLatitude(location.getLatitude());
			request.setLongtitude(location.getLongitude());
			request.setPosition(Position.getDefault());
			request.getPosition().data.latitude = location.getLatitude();
			request.getPosition().data.longitude = location.getLongitude();
			dataModel.addFavouriteStartTask(task, request);
			startActivity(intent);
		} catch (CommunicationException e) {
			errorDialog.showMessage(e);
		}
	}

	/**
	 * A favourite can be started only when no action or journey is running; otherwise an
	 * action-running message is shown instead of the confirmation.
	 */
	void startFavouriteQuestion(final FavouriteTask task) {
		if(!dataModel.isActionRunning() && !dataModel.isTraveling()){
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.start_favourite_action_question)).
				setMessage(task.name).
				setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int pos) {
						startFavouriteTaskAction(task);
						dialogInterface.dismiss();
					}
				}).
				setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}else
			errorDialog.showMessage(R.string.action_running);
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("Pause");
		unregisterReceiver(receiver);
		waitDialog.hide();
	}

	/**
	 * The search key toggles the search frame and returns false; all other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (taskSearchFrame.getVisibility() == View.GONE) {
				taskSearchFrame.setVisibility(View.VISIBLE);
			} else {
				taskSearchFrame.setVisibility(View.GONE);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Menu entry that performs the same search-frame toggle as the search key.
	 */
	@OptionsItem(R.id.main_show_hide_search)
	public void filter() {
		if (taskSearchFrame.getVisibility() == View.GONE) {
			taskSearchFrame.setVisibility(View.VISIBLE);
		} else {
			taskSearchFrame.setVisibility(View.GONE);
		}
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
