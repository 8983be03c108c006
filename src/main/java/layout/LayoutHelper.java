package layout;

import android.content.Context;

/**
 * Screen size checks.
 */
public class LayoutHelper {

    /** True when the smallest screen width is at least 600dp. */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change when the device turns, so a phone in landscape
        // still gives false.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
