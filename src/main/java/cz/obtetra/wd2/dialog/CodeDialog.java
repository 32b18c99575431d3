/*
 * Asks the user for a task code in a small dialog and, on OK, fetches that task through the
 * client, builds a start request carrying the current or fallback location, records it in the data
 * model and opens the running-action screen with the task. The host activity, client, data model
 * and error reporter are injected, and postConstruct has to run before show so that the error
 * reporter and the application object are bound. A missing task and a communication failure end in
 * the same path: the dialog closes and the message is reported.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.RunningActionActivity_;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.client.request.StartTaskActionRequest;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.NullLocation;
import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.Task;

@EBean
public class CodeDialog {

    @RootContext
    Activity context;

    @Bean
    ErrorDialog errorDialog;

    @Bean
    WorkusClient client;

    @Bean
    DataModel dataModel;

    /**
     * Application object cast to WDContext and used here only to read string resources; it is set
     * in postConstruct, and the cast throws if the application is of another class.
     */
    WDContext wd;

    @AfterViews
    void postConstruct() {
        // Points the error reporter at this same activity so its toasts and alerts attach to this
        // screen.
        this.errorDialog.setContext(context);
        this.wd = (WDContext) context.getApplicationContext();
    }

    public void show(String title) {

        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle(title);

        final EditText text = (EditText) dialog.findViewById(R.id.dialog_text);

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button okButton = (Button) dialog.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only CommunicationException is caught. It closes the dialog and shows the
                // exception's message as a toast.
                try {
                    String code = text.getText().toString();
                    Task task = client.getTask(code);
                    if (task == null) {
                        // A null task is turned into a CommunicationException so the not-found
                        // case reuses the catch below.
                        throw new CommunicationException(wd.getResources().getString(R.string.cannot_find_task));
                    }

                    StartTaskActionRequest request = StartTaskActionRequest.getInstance();
                    // Uses the code returned with the task rather than the typed text.
                    request.setCode(task.code);
                    request.setPosition(Position.getDefault());
                    Location location = dataModel.getLocation();
                    // Without a fix yet, the place that the location service starts from is used.
                    if (location == null) {
                        location = NullLocation.getPrague();
                    }
                    request.setLatitude(location.getLatitude());
                    request.setLongtitude(location.getLongitude());
                    // The coordinates are written twice, into the request itself and into its
                    // position data, so both carry the same point.
                    request.getPosition().data.latitude = location.getLatitude();
                    request.getPosition().data.longitude = location.getLongitude();

                    dataModel.addStartTask(task, request);

                    Intent intent = new Intent(context, RunningActionActivity_.class);
                    intent.putExtra("TASK", task);
                    // The start task is already stored in the data model when the dialog closes
                    // and the next activity starts.
                    dialog.dismiss();
                    context.startActivity(intent);
                } catch (CommunicationException ex) {
                    dialog.dismiss();
                    errorDialog.showMessage(ex);
                }
            }

        });

        dialog.show();
    }
}
