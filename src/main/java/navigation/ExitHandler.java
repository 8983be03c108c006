/*
 * Gives player screens one static call to make on close. It only passes the activity on to
 * AdManager.showInterstitial.
 */
package navigation;

import android.app.Activity;

import common.util.AdManager;

/**
 * Runs when a player screen closes.
 */
public class ExitHandler {

    /** Offers an interstitial ad, as the app does on leaving a screen. */
    public static void onExit(Activity activity) {
        AdManager.showInterstitial(activity);
    }
}
