/*
 * Static helpers that start activities outside the app from a given Activity: the home screen, a
 * share chooser and the store listing. rateApp is openAppPage called with the app's own package
 * name. A static mode value is also kept, written through setMode.
 */
package common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that leave the app: the home screen, sharing and the store page.
 */
public class AppNavigation {

    /** The run mode the Application starts with (0 = normal); kept for the life of the process. */
    private static int mode;

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** Shows the device home screen, as the Home key does. */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The launcher runs in its own task, so it is started as a new task rather than on top of
        // this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** Offers the text to any app that takes plain text. */
    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Opens this app's store page. */
    public static void rateApp(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    /** Opens the store page of pkg in the store app, or in the browser when there is none. */
    public static void openAppPage(Activity activity, String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // Runs only when no app handles market: links; if no app handles https either, this
            // second ActivityNotFoundException is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
