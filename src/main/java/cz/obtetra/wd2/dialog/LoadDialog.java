/*
 * Keeps at most one horizontal progress dialog, carrying the synchronizing message, on the host
 * activity. show replaces any visible one, hide dismisses and forgets it, and the setters update
 * whichever dialog is current.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;

@EBean
public class LoadDialog {

    ProgressDialog dialog;
    @RootContext
    Activity context;

    @UiThread
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context);
        // Back presses and outside taps do not close it; only hide does.
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(context.getString(R.string.synchronizing));
        dialog.setProgress(0);
        dialog.show();
    }

    @UiThread
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @UiThread
    public void setMessage(String message) {
        // Requires a prior show; before show or after hide the field is null.
        dialog.setMessage(message);
    }

    @UiThread
    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }
}
