/*
 * ErrorDialog bound to a Context, with its two display methods overridden to post the real work to
 * a Handler instead of running it on the caller's thread. The Handler is created along with the
 * instance, so it belongs to the thread that called getInstance_, and that thread needs a Looper.
 * Calls return at once, and the alert or toast appears when that thread's queue reaches the task.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class ErrorDialog_
        extends ErrorDialog {
    private Handler handler_ = new Handler();

    private Context context_;

    private ErrorDialog_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = (Activity) context_;
        }
        // Only an Activity context is stored; otherwise the inherited field stays unset.
        if ((context_ instanceof Activity))
            this.context = ((Activity) context_);
    }

    public static ErrorDialog_ getInstance_(Context context) {
        return new ErrorDialog_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showMessage(final String message, final DialogInterface.OnDismissListener onDismissListener) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    ErrorDialog_.super.showMessage(message, onDismissListener);
                } catch (RuntimeException e) {
                    Log.e("ErrorDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showMessageToast(final String m) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    ErrorDialog_.super.showMessageToast(m);
                } catch (RuntimeException e) {
                    Log.e("ErrorDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
