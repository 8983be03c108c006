/*
 * Reads and writes single lock-screen settings in the app's default SharedPreferences. Each method
 * opens the store through prefs and uses a fixed key, with a default for when the key was never
 * written.
 */
package app.fileutil;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Typed access to the settings the lock screens read, in the default preferences under the same
 * keys the settings screen and the Java lock screens use.
 */
public class PreferenceStore {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Wrong tries allowed before an intruder photo, as the settings list stores it ("1"). */
    public static String getMaxAttempts(Context context) {
        return prefs(context).getString("intruder_time", "1");
    }

    /** Whether the drawn pattern path is shown. */
    public static boolean isPatternVisible(Context context) {
        // Defaults to true, so a fresh install shows the pattern path.
        return prefs(context).getBoolean("pattern_visible", true);
    }

    /** Intruder photos taken since the intruder list was last opened. */
    public static int getNewIntruderCount(Context context) {
        return prefs(context).getInt("new_intruder_count", 0);
    }

    public static void setNewIntruderCount(Context context, int count) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new count, but no write error comes back.
        prefs(context).edit().putInt("new_intruder_count", count).apply();
    }

    /** Whether the lock screen also offers a fingerprint or face unlock. */
    public static boolean isBiometricEnabled(Context context) {
        return prefs(context).getBoolean("biometric", false);
    }
}
