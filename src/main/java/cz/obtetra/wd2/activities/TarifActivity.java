/*
 * Lets the user pick a tariff, a shape group, an IP address and a port for a task, and requests a
 * contract number for them. onResume fills the spinner with the tariffs whose attribute set
 * matches the task's. The shape group arrives by broadcast from SelectShapeGroupActivity into
 * receiver, which resets any fetched addresses. getIpClick first fetches the group's address list
 * and then steps through it on later presses. okClick calls setData, which validates the inputs,
 * calls the server, broadcasts the contract number as a sticky intent and closes the activity.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.request.GetContractNumberRequest;
import cz.obtetra.wd2.client.response.GetContractNumber;
import cz.obtetra.wd2.client.response.IpAdress;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.ShapeGroup;
import cz.obtetra.wd2.model.types.Tarif;
import cz.obtetra.wd2.model.types.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@EActivity(R.layout.tarif)
public class TarifActivity extends WDActivity {

    @Bean
    DataModel dataModel;

    @Bean
    ErrorDialog errorDialog;

    @Bean
    WaitDialog waitDialog;

    @Bean
    WorkusClient client;

    @Extra("TASK")
    Task task;

    @ViewById(R.id.tarif_txt_ip)
    EditText txtIP;

    @ViewById(R.id.tarif_getip)
    Button btnGetIp;

    @ViewById(R.id.tarif_txt_port)
    EditText txtPort;

    @ViewById(R.id.tarif_txt_combo)
    Spinner comboTarif;

    @ViewById(R.id.tarif_txt_shape_group)
    EditText editShapeGroup;

    /**
     * Holds only tariff names; position i in this adapter is always the tariff at tarifs.get(i).
     */
    ArrayAdapter tarifAdapter;


    public static final String EXTRA_SHAPE_GROUP = "EXTRA_SHAPE_GROUP";

    // List of tarifs which is bounded to combo-box
    List<Tarif> tarifs;

    /**
     * A null value means no addresses have been fetched for the current shape group. position is
     * the index of the address shown in txtIP.
     */
    String[] ipAddresses;
    int position=0;
    /**
     * Set only by receiver; getIpClick and setData both refuse to proceed while it is null.
     */
    ShapeGroup shapeGroup;

    Logger logger = Logger.getLogger(TarifActivity.class);

    /**
     * The adapter is attached empty here; onResume fills it on every resume.
     */
    @AfterViews
    void postConstruct() {
        logger.info("Oncreate");
        tarifAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item);
        comboTarif.setAdapter(tarifAdapter);

    }

    public void cancelClick(View v) {
        finish();
    }

    public void okClick(View v) {
        // setData broadcasts this intent as sticky once it has added the contract number, so
        // listeners registered for this action receive the result.
        Intent data = new Intent("RUNNING_ACTION_ACTIVITY");
        setData(data);
    }

    @Click(R.id.tarif_selectshapegroup)
    void selectShapeGroupClick(){
        // The chosen group comes back through a broadcast with the action TARIF_ACTIVITY, which
        // receiver handles.
        Intent intent = new Intent(this, SelectShapeGroupActivity_.class);
        startActivity(intent);
    }

    @Background
    @Click(R.id.tarif_getip)
    void getIpClick() {
        try{
            if(shapeGroup==null){
                errorDialog.showMessage(R.string.shape_group_not_set);
                return;
            }
            String shapeGroupId = ""+shapeGroup.id;

            // The button works in two steps. The first press fetches the list and shows entry 0.
            // Later presses step forward. For example, with 3 addresses, presses two and three
            // show entries 1 and 2, and a fourth press finds 2+1 < 3 false and shows the no-more
            // message.
            if(ipAddresses==null){

                waitDialog.show();
                IpAdress response = client.getIp(shapeGroupId);
                waitDialog.hide();
                // A null or empty list leaves ipAddresses null, so the next press fetches again.
                // The error flag is checked on its own, separately from the list.
                if(response.ipAddresses!=null && response.ipAddresses.length>0){
                    ipAddresses = response.ipAddresses;
                    updateNextBtn();
                }
                if(response.error){
                    errorDialog.showMessage(response.errorCode);
                }

            } else{
                // The next address is shown only if there is one left
                if (position + 1 < ipAddresses.length){
                    updateIpAddressField();
                } else{
                    errorDialog.showMessage(R.string.no_more_ip_adrreses);
                }
            }

        }catch(Exception ex){
            // Also hides the wait dialog when getIp itself threw, so the dialog does not stay
            // open.
            waitDialog.hide();
            errorDialog.showMessage(ex);
        }
    }

    @UiThread
    void updateNextBtn(){
        // Relabels the button for stepping and shows the first address, while position stays at 0.
        btnGetIp.setText(getString(R.string.next_ip));
        txtIP.setText(ipAddresses[0]);
    }

    /**
     * Checked again here, as two quick taps may both pass the check in the background before
     * either increments.
     */
    @UiThread
    void updateIpAddressField(){
        if (position + 1 < ipAddresses.length) {
            txtIP.setText(ipAddresses[++position]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger.info("Resume");

        // Registered here and unregistered in onPause, so shape group broadcasts are handled only
        // while the activity is in front.
        registerReceiver(receiver, new IntentFilter("TARIF_ACTIVITY"));

        // Rebuilt from scratch on every resume. Each tariff's attribute_set_id is turned into a
        // string before it is compared with the task's, for example 5 becomes "5". Both lists are
        // appended in the same step, which keeps their indices aligned for setData.
        tarifAdapter.clear();
        tarifs = new ArrayList<Tarif>();

        // Get all tarifs from startup data
        for (Tarif tarif : dataModel.getStartupData().tariffs) {
            if (("" + tarif.attribute_set_id).equals(task.attribute_set_id)) {
                tarifs.add(tarif);

                tarifAdapter.add(tarif.name);
            }
        }
    }

    @UiThread
    void restoreButton(){
        btnGetIp.setText(R.string.get_ip);
    }

    @Background
    public void setData(Intent data) {

        waitDialog.show();

        try {
            GetContractNumberRequest req = new GetContractNumberRequest();
            req.contractId = task.contractId;
            // Without a tariff of the task's attribute set, nothing is selected.
            if (comboTarif.getSelectedItemPosition() < 0) {
                waitDialog.hide();
                errorDialog.showMessage(R.string.e_wrong_tariff);
                return;
            }
            // The spinner position indexes tarifs directly; this relies on the order built in
            // onResume.
            req.tariff = tarifs.get(comboTarif.getSelectedItemPosition()).id;
            if (shapeGroup == null) {
                waitDialog.hide();
                errorDialog.showMessage(R.string.shape_group_not_set);
                return;
            }
            req.shapeGroup = shapeGroup.id;
            // An empty port is sent as null, but an empty IP stops the request.
            String port = txtPort.getText().toString();
            if ("".equals(port)) {
                port = null;
            }
            req.port = port;
            req.ip = txtIP.getText().toString();
            if (req.ip == null || "".equals(req.ip)) {
                waitDialog.hide();
                errorDialog.showMessage(R.string.bad_port_or_ip_format);
                return;
            }

            GetContractNumber resp = client
                    .getContractNumber(req);

            // On a server error, dismissing the error dialog closes the activity through
            // cancelClick; a CommunicationException below ends the same way.
            if (resp.error) {
                waitDialog.hide();
                errorDialog.showMessage(resp.errorCode,
                        new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelClick(null);
                            }
                        });
            } else {
                waitDialog.hide();
                // The contract number goes into the intent that okClick created. Because the
                // broadcast is sticky, a receiver that registers later still gets it. The activity
                // then finishes.
                data.putExtra("CONTRACT_NUMBER",
                        resp.contractNumber);

                sendStickyBroadcast(data);
                finish();
            }
        } catch (CommunicationException e) {
            waitDialog.hide();
            errorDialog.showMessage(e, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelClick(null);
                }
            });
        }

    }

    // Receives the shape group chosen in SelectShapeGroupActivity
    BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            // Removing the sticky broadcast keeps it from being delivered again when onResume
            // registers the receiver once more.
            removeStickyBroadcast(intent);

            try {
                getApplicationContext().removeStickyBroadcast(intent);

                // A broadcast without the extra leaves the current group and addresses unchanged.
                if (!intent.hasExtra(EXTRA_SHAPE_GROUP)) return;

                ShapeGroup sg = (ShapeGroup) intent.getSerializableExtra(EXTRA_SHAPE_GROUP);
                editShapeGroup.setText(sg.name);
                shapeGroup = sg;
                // A new group makes the fetched addresses invalid. Resetting the list, the
                // position and the button label means the next press fetches again.
                ipAddresses=null;
                position=0;
                restoreButton();
            } catch (Exception ex) {
                // Any failure here is only logged, and the previous group stays selected.
                logger.error("", ex);
            }
		}
	};

    @Override
    protected void onPause() {
        super.onPause();

        logger.info("Pause");

        // Prevent memory leak
        unregisterReceiver(receiver);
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
