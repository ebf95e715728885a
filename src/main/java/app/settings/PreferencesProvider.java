/*
 * Creates a preference store on demand, and the kind given at construction fixes which one. Kind 0
 * opens the SharedPreferences file named by source in private mode (0). Any other kind builds a
 * DataStore file path under the application's files directory from a StoreKey source. source must
 * match kind, or the cast in createStore throws ClassCastException.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import b8.StoreFactory;

import e0.StoreKey;

import java.io.File;

public final class PreferencesProvider implements StoreFactory {
    public final int kind;
    public final Context context;
    public final Object source;

    public PreferencesProvider(Context context, Object source, int kind) {
        this.kind = kind;
        this.context = context;
        this.source = source;
    }

    @Override
    public final Object createStore() {
        // kind 0: named SharedPreferences; otherwise the DataStore file for the given key
        switch (this.kind) {
            case 0: {
                SharedPreferences sp = this.context.getSharedPreferences((String) this.source, 0);
                // Throws NullPointerException at once if getSharedPreferences returned null.
                sp.getClass();
                return sp;
            }
            default: {
                // For example, a storeName of "settings" gives
                // files/datastore/settings.preferences_pb; only the path is built, and nothing is
                // created on disk here.
                String file = ((StoreKey) this.source).storeName.concat(".preferences_pb");
                return new File(this.context.getApplicationContext().getFilesDir(), "datastore/".concat(file));
            }
        }
    }
}
