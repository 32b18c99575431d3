/*
 * A concrete PhotoActivity subclass that supplies the wiring its annotations ask for. onCreate
 * first fetches the four beans and restores photo and photoTaken from the saved bundle, then runs
 * the parent's onCreate and sets the photo layout. Each setContentView overload then binds the two
 * views and lets each bean finish its own view setup. Methods marked @UiThread in the parent are
 * overridden to post to a Handler on the main thread, and @Background ones to run on
 * BackgroundExecutor; each catches and logs RuntimeException. onSaveInstanceState writes the same
 * two keys the restore reads, and IntentBuilder_ builds and starts intents for this class.
 */
package cz.obtetra.wd2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.client.WorkusClient_;
import cz.obtetra.wd2.dialog.ErrorDialog_;
import cz.obtetra.wd2.dialog.WaitDialog_;
import cz.obtetra.wd2.model.DataModel_;
import cz.obtetra.wd2.model.Photo;

public final class PhotoActivity_
    extends PhotoActivity
{

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * everything posted to it runs on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans and saved state are set before super.onCreate, so the parent's onCreate and later
        // lifecycle calls already see them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);
    }

    private void init_(Bundle savedInstanceState) {
        dataModel = DataModel_.getInstance_(this);
        workusClient = WorkusClient_.getInstance_(this);
        waitDialog = WaitDialog_.getInstance_(this);
        errorDialog = ErrorDialog_.getInstance_(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Views are looked up only after the layout is inflated; earlier, findViewById would
        // return null.
        imageView = ((ImageView) findViewById(R.id.photo_result_photo));
        unsyncedPhotosLabelTextView = ((TextView) findViewById(R.id.photo_unsynced_label_count));
        ((DataModel_) dataModel).afterSetContentView_();
        ((WorkusClient_) workusClient).afterSetContentView_();
        ((WaitDialog_) waitDialog).afterSetContentView_();
        ((ErrorDialog_) errorDialog).afterSetContentView_();
    }

    /**
     * All three overloads end in afterSetContentView_, so the view bindings follow any layout
     * change.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Returns a builder whose intent targets this class, not PhotoActivity.
     */
    public static PhotoActivity_.IntentBuilder_ intent(Context context) {
        return new PhotoActivity_.IntentBuilder_(context);
    }

    @Override
    public void setupPreview(final Bitmap photoBitmap) {
        // Returns at once, and the parent method runs later on the main thread; this lets
        // setupPreview(Photo), which runs in the background, hand the bitmap over without touching
        // views itself.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    PhotoActivity_.super.setupPreview(photoBitmap);
                } catch (RuntimeException e) {
                    // The exception is logged and dropped, so a failing UI update does not crash
                    // the main loop.
                    Log.e("PhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void updateUnsyncedPhotos() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    PhotoActivity_.super.updateUnsyncedPhotos();
                } catch (RuntimeException e) {
                    Log.e("PhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void toast(final String message) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    PhotoActivity_.super.toast(message);
                } catch (RuntimeException e) {
                    Log.e("PhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void setupPreview(final Photo photo) {
        // Runs the parent's preview work off the main thread, so adding the photo and decoding the
        // bitmap do not block the UI.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    PhotoActivity_.super.setupPreview(photo);
                } catch (RuntimeException e) {
                    Log.e("PhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void photoClick(final View view) {
        // photoClick runs on the executor, which is why the parent shows its message through the
        // posted toast method.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    PhotoActivity_.super.photoClick(view);
                } catch (RuntimeException e) {
                    Log.e("PhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys must match those read in restoreSavedInstanceState_. Photo is stored as
        // Serializable, so it has to stay serializable.
        bundle.putBoolean("photoTaken", photoTaken);
        bundle.putSerializable("photo", photo);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start passes null, which leaves photo null and photoTaken false.
        if (savedInstanceState!= null) {
            photoTaken = savedInstanceState.getBoolean("photoTaken");
            photo = ((Photo) savedInstanceState.getSerializable("photo"));
        }
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, PhotoActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set rather than adding to them.
         */
        public PhotoActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * When the context is not an Activity it falls back to a plain start, so no result comes
         * back and requestCode is ignored.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
