/*
 * Shows one indeterminate please-wait dialog over the host activity and removes it on request,
 * replacing any dialog still showing from an earlier call.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;

import cz.obtetra.wd2.R;

@EBean
public class WaitDialog {

    ProgressDialog dialog;
    @RootContext
    Activity context;

    @UiThread
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String message = context.getResources().getString(R.string.please_wait);
        // ProgressDialog.show builds and displays an indeterminate dialog with the please_wait
        // text.
        dialog = ProgressDialog.show(context, "", message, true);
        dialog.show();
    }

    @UiThread
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
