/*
 * WaitDialog bound to a Context, whose show and hide are posted to a Handler created with the
 * instance, so they may be called from any thread and run in call order on the thread that built
 * it. A RuntimeException in either one is logged and not rethrown.
 */
package cz.obtetra.wd2.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class WaitDialog_
        extends WaitDialog {
    private Handler handler_ = new Handler();

    private Context context_;

    private WaitDialog_(Context context) {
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
        // Only an Activity context fills the inherited field that the dialog is built on.
        if ((context_ instanceof Activity))
            this.context = ((Activity) context_);
    }

    public static WaitDialog_ getInstance_(Context context) {
        return new WaitDialog_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void show() {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    WaitDialog_.super.show();
                } catch (RuntimeException e) {
                    Log.e("WaitDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Runs after any earlier posted show, so a show followed by hide removes the dialog that show
     * created.
     */
    public void hide() {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    WaitDialog_.super.hide();
                } catch (RuntimeException e) {
                    Log.e("WaitDialog_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
