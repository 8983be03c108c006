// Stand-in for com.andrognito.patternlockview (PatternLockView library), which Maven Central does
// not serve. Written from this app's callers; only the members they use.
package com.andrognito.patternlockview.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * A colour resource as an ARGB value.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A dimension resource in pixels.
     */
    public static float getDimensionInPx(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
