// Stand-in for com.andrognito.patternlockview (PatternLockView library), which Maven Central does
// not serve. Written from this app's callers; only the members they use.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    /**
     * The pattern drawn on patternLockView as the ids of its dots in drawing order (id = row *
     * dotCount + column in that view's grid), e.g. "0125".
     */
    public static String patternToString(PatternLockView patternLockView,
            List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        // Ignores patternLockView and appends dot ids; the library reads the view's dot count.
        for (PatternLockView.Dot dot : pattern) {
            text.append(dot.getId());
        }
        return text.toString();
    }
}
