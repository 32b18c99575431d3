/*
 * Subclass that builds one shared QueueManager bound to the application context and injects its
 * mapper singleton on creation.
 */
package cz.obtetra.wd2.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class QueueManager_ extends QueueManager
{

    private Context context_;
    private static QueueManager_ instance_;

    private QueueManager_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((WDObjectMapper_) mapper).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // The mapper is set here, before any save or read on the instance can use it.
        mapper = WDObjectMapper_.getInstance_(context_);
    }

    /**
     * The instance is created on the first call with that caller's application context; later
     * calls ignore their argument.
     */
    public static QueueManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new QueueManager_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the instance keeps the context it was created with.
     */
    public void rebind(Context context) {
    }

}
