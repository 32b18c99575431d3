/*
 * Shows error text taken from a resource id, an ErrorCode or an exception's localized message. The
 * variants that take a dismiss listener log the text and open a modal alert with an OK button, and
 * the others show a long toast. Each entry point resolves its text against the held activity's
 * resources and then funnels into one of two display methods marked to run on the UI thread.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.ErrorCode;
import cz.obtetra.wd2.utils.ErrorCodeTranslator;

import org.apache.log4j.Logger;

@EBean
public class ErrorDialog {

    @RootContext
    Activity context;

    public ErrorDialog() {
    }

    public void showMessage(int errorCodeResourceId, DialogInterface.OnDismissListener listener) {
        String message = context.getResources().getString(errorCodeResourceId);
        showMessage(message, listener);
    }

    public void showMessage(int errorCodeResourceId) {
        String message = context.getResources().getString(errorCodeResourceId);
        showMessageToast(message);
    }

    /**
     * ErrorCodeTranslator turns the code into text using this activity's resources.
     */
    public void showMessage(ErrorCode errorCode, DialogInterface.OnDismissListener listener) {
        String message = ErrorCodeTranslator.translate(errorCode, context.getResources());
        showMessage(message, listener);
    }

    public void showMessage(ErrorCode errorCode) {
        final String errorMessage = ErrorCodeTranslator.translate(errorCode, context.getResources());
        showMessageToast(errorMessage);
    }

    /**
     * The exception's localized message is the only text shown; its type and stack are not.
     */
    public void showMessage(Exception ex, DialogInterface.OnDismissListener listener) {
        showMessage(ex.getLocalizedMessage(), listener);
    }

    public void showMessage(Exception ex) {
        showMessageToast(ex.getLocalizedMessage());
    }

    @UiThread
    void showMessage(final String message, DialogInterface.OnDismissListener onDismissListener) {
        // Logged at error level under a logger named after the activity's class, before the alert
        // is built.
        Logger.getLogger(this.context.getClass()).error(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(message);
        builder.setTitle(this.context.getResources().getString(R.string.error));
        builder.setPositiveButton(this.context.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling also dismisses the dialog, so the dismiss listener runs
                        // whichever way the alert closes.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (onDismissListener != null) {
            alertDialog.setOnDismissListener(onDismissListener);
        }
        alertDialog.show();
    }

    @UiThread
    void showMessageToast(final String m) {
        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the activity used for resources, toasts and alerts in every later call.
     */
    public void setContext(Activity context) {
        this.context = context;
    }
}
