/*
 * Gives typed access to the WDPreferences shared-preferences file. Each reader method returns a
 * field bound to a fixed key with a default of true. edit() returns an editor over the same
 * SharedPreferences whose fields write those same keys, so values written through the editor are
 * read back by the readers.
 */
package cz.obtetra.wd2.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class WDPreferences_
    extends SharedPreferencesHelper
{

    public WDPreferences_(Context context) {
        // File "WDPreferences", private to the app; the keys below must match the interface
        // method names.
        super(context.getSharedPreferences("WDPreferences", Context.MODE_PRIVATE));
    }

    public WDPreferencesEditor_ edit() {
        return new WDPreferencesEditor_(getSharedPreferences());
    }

    public BooleanPrefField synchronizePhotos() {
        // true is returned when the key has never been stored, matching the interface's
        // DefaultBoolean.
        return booleanField("synchronizePhotos", true);
    }

    public BooleanPrefField synchronizeAutomatically() {
        return booleanField("synchronizeAutomatically", true);
    }

    public static final class WDPreferencesEditor_
        extends EditorHelper<WDPreferencesEditor_>
    {

        /**
         * Package-private, so callers get an editor only through edit().
         */
        WDPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Each editor field is typed with the editor class, so calls can be chained.
         */
        public BooleanPrefEditorField<WDPreferencesEditor_> synchronizePhotos() {
            return booleanField("synchronizePhotos");
        }

        public BooleanPrefEditorField<WDPreferencesEditor_> synchronizeAutomatically() {
            return booleanField("synchronizeAutomatically");
        }
    }
}
