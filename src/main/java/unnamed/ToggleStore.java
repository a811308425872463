/*
 * Reads on/off flags from a private preferences file named "toggles". The two key constants name
 * the auto-save and sound flags, and a missing key yields the caller's default.
 */
package unnamed;

import android.content.Context;

/**
 * The user's on/off settings.
 */
public class ToggleStore {

    public static final String KEY_AUTO_SAVE = "auto_save";
    public static final String KEY_SOUND_ON = "sound_on";

    public static boolean getBoolean(String key, Context context, boolean defaultValue) {
        return context.getSharedPreferences("toggles", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
