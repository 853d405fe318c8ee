/*
 * Reads, writes and removes string values in the app's default SharedPreferences, and does nothing
 * when given a null Context. Writes use commit, which runs synchronously and reports success; that
 * is why the ApplySharedPref lint warning is suppressed.
 */
package app.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressLint("ApplySharedPref")
public class PreferenceStore {
    public static boolean removeString(Context context, String key) {
        if (context != null) {
            // A key is removed only when it holds a non-null string; otherwise the method returns
            // false and changes nothing.
            if (getString(context, key) != null) {
                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = myPrefs.edit();
                editor.remove(key).commit();
                // Returns true without checking what commit returned.
                return true;
            }
            return false;
        } else
            return false;
    }

    public static String getString(Context context, String key) {
        if (context != null) {
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // null when the key is absent.
            return myPrefs.getString(key, null);
        }
        return null;
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (context);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

}
