// Stand-in for the ad service (banner and interstitial ads), which is not part of this build: no
// ad SDK or ad account is used, so every call answers "no ad" and shows nothing.
package common.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The app's single entry point to ads. No ads are served: interstitials never show and banner
 * containers stay hidden and empty.
 */
public final class AdManager {
    private AdManager() {
    }

    /**
     * Called once when the app starts; with no ad service there is nothing to set up.
     */
    public static void initialize() {
    }

    /**
     * Would show a full-screen ad over the activity; returns whether one was shown: never.
     */
    public static boolean showInterstitial(Activity activity) {
        return false;
    }

    /**
     * Would place a banner in the container; with no ad, the container is emptied and hidden so
     * it takes no room.
     */
    public static void loadBanner(FrameLayout container, Activity activity) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * Hides the banner container.
     */
    public static void hideBanner(FrameLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
