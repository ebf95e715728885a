/*
 * Pairs a SharedPreferences instance with a set of keys; the getClass call makes a null
 * preferences argument throw NullPointerException at construction.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.Set;

public final class PreferencesData {
    public final Set keys;
    public final SharedPreferences preferences;

    public PreferencesData(SharedPreferences preferences, Set keys) {
        preferences.getClass();
        this.preferences = preferences;
        this.keys = keys;
    }
}
