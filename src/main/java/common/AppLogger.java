/*
 * Wraps Logger.d, so callers log debug messages through one static method without using the logger
 * API directly.
 */
package common;

import com.orhanobut.logger.Logger;

/**
 * Debug logging through the logger set up in MyApplication.
 */
public class AppLogger {

    public static void log(String message) {
        // Passed as an object, so a '%' in the message is not read as a format.
        Logger.d((Object) message);
    }
}
