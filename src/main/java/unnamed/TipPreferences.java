/*
 * Static get and put wrappers over one private SharedPreferences file named "tips", fetched afresh
 * from the application context on every call. Writes use apply(), so a read later in the same
 * process sees the new value even before it reaches disk. Callers choose the keys, and an absent
 * key yields the caller's default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.starcamera.application.InstaCameraApplication;

/**
 * Flags and counters kept across starts: shown tips, save counts, rating answers.
 */
public class TipPreferences {

    /**
     * Depends on InstaCameraApplication.appContext being set before the first call.
     */
    private static SharedPreferences preferences() {
        return InstaCameraApplication.appContext.getSharedPreferences("tips", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
