/*
 * Reads and writes single values in a named, app-private SharedPreferences file, one file per
 * name.
 */
package as.leap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    private static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit writes to disk synchronously on the calling thread before returning.
     */
    public static void putString(Context context, String name, String key, String value) {
        get(context, name).edit().putString(key, value).commit();
    }

    /**
     * The default comes back when the key has never been stored.
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        return get(context, name).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        get(context, name).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return get(context, name).getBoolean(key, defaultValue);
    }

    /**
     * Removes every key in the named file, not just the ones this class wrote.
     */
    public static void clear(Context context, String name) {
        get(context, name).edit().clear().commit();
    }
}
