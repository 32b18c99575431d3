/*
 * Lets the user pick a shape group from the startup data, optionally filtered by text, and sends
 * it by sticky broadcast under TarifActivity.EXTRA_SHAPE_GROUP. postConstruct hides the search
 * frame, builds the adapter over listShapeGroups and hooks the filter field to
 * ShapeGroupTextWatcher. synchronize rebuilds that list in place and notifies the adapter. A row
 * tap records the group and highlights its row for okClick.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.SelectableShapeGroupAdapter;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.ShapeGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@EActivity(R.layout.select_shape_group)
@OptionsMenu(R.menu.shapegroup_menu)
public class SelectShapeGroupActivity extends WDListActivity {

	Logger logger = Logger.getLogger(SelectShapeGroupActivity.class);
	@Bean
	DataModel dataModel;
	@Bean
	ErrorDialog errorDialog;

	List<ShapeGroup> listShapeGroups = new ArrayList<ShapeGroup>();
	SelectableShapeGroupAdapter adapter;
	@ViewById(R.id.task_find)
	EditText filterText;
	ShapeGroup selectedShapeGroup;
	View lastColored;

	@ViewById(R.id.task_search_frame)
	FrameLayout taskSearchFrame;

	@AfterViews
	protected void postConstruct() {
		logger.info("Oncreate");
		// The search frame starts hidden; the search key and the filter menu item both toggle it.
		taskSearchFrame.setVisibility(View.GONE);
		setTitle(R.string.select_address);
		adapter = new SelectableShapeGroupAdapter(this, R.layout.task_item, listShapeGroups);
		setListAdapter(adapter);
		filterText.addTextChangedListener(new ShapeGroupTextWatcher(this));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = adapter.getItem(position);
				if (o instanceof ShapeGroup) {
					ShapeGroup sg = adapter.getItem(position);
					sg.selected = true;
					// This is what okClick sends; it stays null until a row is tapped.
					selectedShapeGroup = sg;
					setSelectionBackground(view);
				}
			}
		});

	}

	public void clearClick(View v) {
		EditText filter = (EditText) findViewById(R.id.task_find);
		// setText also fires the registered text watcher, just as typing does.
		filter.setText("");
	}

	void setSelectionBackground(View view) {
		if (lastColored != null) {
			lastColored.setBackgroundColor(this.getResources().getColor(R.color.background_color));
		}
		lastColored = view;
		if (view != null) {
			view.setBackgroundColor(this.getResources().getColor(R.color.button_background_to_pressed));
		}
	}

	public void okClick(View v) {
		if (selectedShapeGroup == null) {
			errorDialog.showMessage(R.string.address_must_not_be_empty);
		} else {
			Intent intent = new Intent("TARIF_ACTIVITY");
			intent.putExtra(TarifActivity.EXTRA_SHAPE_GROUP, selectedShapeGroup);
			sendStickyBroadcast(intent);
			finish();
		}
	}

	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	protected void synchronize(String search) {
		listShapeGroups.clear();
		for (ShapeGroup sg : dataModel.getStartupData().shapeGroups) {
			// Null keeps every group. Otherwise the match is a case-insensitive substring test on
			// identificator, then on name; e.g. search "ab" keeps a group whose identificator is
			// "XAB1". The else-if adds a group at most once, and an empty string matches every
			// group with a non-null identificator or name.
			if (search == null) {
				listShapeGroups.add(sg);
			} else {
				if (sg.identificator != null && sg.identificator.toLowerCase().contains(search.toLowerCase())) {
					listShapeGroups.add(sg);
				} else if (sg.name != null && sg.name.toLowerCase().contains(search.toLowerCase())) {
					listShapeGroups.add(sg);
				}
			}

		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		// Each resume reloads the full, unfiltered list, whatever text is in the filter field.
		synchronize(null);
	}

	@Override
	public void onBackPressed() {
		cancelClick(null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean back = false;
		// The search key only toggles the frame and returns false; all other keys get the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			if (taskSearchFrame.getVisibility() == View.GONE) {
				taskSearchFrame.setVisibility(View.VISIBLE);
			} else {
				taskSearchFrame.setVisibility(View.GONE);
			}
			break;
		default:
			back = super.onKeyUp(keyCode, event);
			break;
		}
		return back;
	}

	@OptionsItem(R.id.shapegroup_filter)
	public void filter() {
		if (taskSearchFrame.getVisibility() == View.GONE) {
			taskSearchFrame.setVisibility(View.VISIBLE);
		} else {
			taskSearchFrame.setVisibility(View.GONE);
		}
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
