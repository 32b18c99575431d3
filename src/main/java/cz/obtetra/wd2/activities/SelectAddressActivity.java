/*
 * Screen for typing a street, number and town. It packs them into an address Position and sends it
 * to the travel screen by sticky broadcast, as the start or the destination depending on the
 * TRAVEL_FROM extra. Cancel reports RESULT_CANCELED and closes.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.PositionType;

import org.apache.log4j.Logger;

@EActivity(R.layout.address)
public class SelectAddressActivity extends WDActivity {
	
	@Bean ErrorDialog errorDialog;
	@Extra("TRAVEL_FROM") Boolean from;
	
	@ViewById(R.id.address_txt_street) EditText txtStreet;
	@ViewById(R.id.address_txt_number) EditText txtNumber;
	@ViewById(R.id.address_txt_town) EditText txtTown;

	Logger logger = Logger.getLogger(SelectAddressActivity.class);
	
	@AfterViews void postConstruct() {
		
		logger.info("Oncreate");
		
		// Makes the window fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void okClick(View v) {

		Position position = Position.getDefault();
		position.type = PositionType.address;
		position.data.street = txtStreet.getText().toString();
		position.data.town = txtTown.getText().toString();
		position.data.number = txtNumber.getText().toString();
		
		// Only the town is required; street and number may be left empty.
		if (position.data.town == null || "".equals(position.data.town)) {
			errorDialog.showMessage(R.string.town_cannot_be_empty);
			return;
		}
		
		Intent data = new Intent("TRAVEL_ACTIVITY");
		// The position is sent under POSITION and again under a key that marks it as the start or
		// the destination.
		data.putExtra("POSITION", position);
		
		// from is unboxed here, so the TRAVEL_FROM extra must be present when this screen is
		// started.
		if (from) {
			data.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_FROM_POSITION",position);	
		}
		else {
			data.putExtra("TRAVEL_ACTIVITY_TRAVEL_SET_TO_POSITION",position);	
		}
		
		sendStickyBroadcast(data);
		
		finish();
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
