/*
 * LoadDialog bound to a Context, whose show, hide, setMessage and setProgress each post the base
 * behaviour to a Handler made with the instance, so any thread may call them and the work runs on
 * the Handler's thread. Because all four share one queue they run in call order: show followed at
 * once by setProgress updates the new dialog, not an older or missing one.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class LoadDialog_
        extends LoadDialog {
    /**
     * Tied to the Looper of the thread that constructs the instance; that thread must have one.
     */
    private Handler handler_ = new Handler();

    private Context context_;

    private LoadDialog_(Context context) {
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
        if ((context_ instanceof Activity))
            this.context = ((Activity) context_);
    }

    public static LoadDialog_ getInstance_(Context context) {
        return new LoadDialog_(context);
    }

    /**
     * Points the instance at another context; only an Activity replaces the stored activity, and
     * the Handler keeps its original thread.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void hide() {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    // Hiding when nothing is showing only clears the field.
                    LoadDialog_.super.hide();
                } catch (RuntimeException e) {
                    Log.e("LoadDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void setMessage(final String message) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    LoadDialog_.super.setMessage(message);
                } catch (RuntimeException e) {
                    Log.e("LoadDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void setProgress(final int progress) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    // Before any show, or after hide, the dialog is null, and the resulting
                    // exception is logged here rather than thrown to the caller.
                    LoadDialog_.super.setProgress(progress);
                } catch (RuntimeException e) {
                    Log.e("LoadDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void show() {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    LoadDialog_.super.show();
                } catch (RuntimeException e) {
                    Log.e("LoadDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
