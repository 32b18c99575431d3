/*
 * Lets the user pick one of the favourite addresses in the startup data and sends it on as a
 * position by sticky broadcast. onResume refills listAddresses from the data model and notifies
 * the adapter built in postConstruct, so the list is rebuilt each time the screen returns. A row
 * tap stores the pending position and highlights that row. okClick then broadcasts it as the
 * travel start or destination, depending on the TRAVEL_FROM extra. Cancel and back just finish
 * with RESULT_CANCELED.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDListActivity;
import cz.obtetra.wd2.adapters.SelectableFavouriteAddressAdapter;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.FavouriteAddress;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@EActivity(R.layout.select_favorite)
public class SelectFavouriteAddressActivity extends WDListActivity {

	Logger logger = Logger.getLogger(SelectFavouriteAddressActivity.class);

	@Extra("TRAVEL_FROM")
	Boolean from;

	/**
	 * Row view highlighted last, kept so the next tap can restore its background; null until the
	 * first tap.
	 */
	View lastColored;

	SelectableFavouriteAddressAdapter adapter;

	@Bean
	DataModel dataModel;

	@Bean
	ErrorDialog errorDialog;

	List<FavouriteAddress> listAddresses = new ArrayList<FavouriteAddress>();

	/**
	 * Pending choice; stays null until a row is tapped, and okClick treats null as nothing chosen.
	 */
	Position position;
	
	@AfterViews
	protected void postConstruct() {
		logger.info("Oncreate");
		setTitle(R.string.select_address);
		adapter = new SelectableFavouriteAddressAdapter(this, R.layout.task_item, listAddresses);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = adapter.getItem(position);
				if (o instanceof FavouriteAddress) {
					FavouriteAddress address = adapter.getItem(position);
					// Only the favourite's id is stored, with type favourite, not its coordinates.
					SelectFavouriteAddressActivity.this.position = Position.getDefault();
					SelectFavouriteAddressActivity.this.position.type = PositionType.favourite;
					SelectFavouriteAddressActivity.this.position.data.id = address.id;
					address.selected = true;
					setSelectionBackground(view);

				}
			}
		});
	}

	/**
	 * Resets the previous row to the default background before colouring the new one, so at most
	 * one row looks selected.
	 */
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
		if (position == null) {
			errorDialog.showMessage(R.string.address_must_not_be_empty);
		} else {
			// The same Position goes under POSITION and also under either the from or the to key,
			// chosen by the from extra; a sticky broadcast stays available after this activity
			// finishes.
			Intent intent = new Intent("TRAVEL_ACTIVITY");
			intent.putExtra("POSITION", position);
			if (from) {
				intent.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_FROM_POSITION", position);
			} else {
				intent.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_TO_POSITION", position);
			}
			sendStickyBroadcast(intent);
			finish();
		}
	}

	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	protected void synchronize() {
		// Clears and refills the very list the adapter was built on, so notifyDataSetChanged is
		// enough to redraw it.
		listAddresses.clear();
		for (FavouriteAddress fa : dataModel.getStartupData().favouriteAddresses) {
			listAddresses.add(fa);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		cancelClick(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
		synchronize();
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
