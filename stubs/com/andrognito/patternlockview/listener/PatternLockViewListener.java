// Stand-in for com.andrognito.patternlockview (PatternLockView library), which Maven Central does
// not serve. Written from this app's callers; only the members they use.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Told by {@link PatternLockView} how a drawing goes.
 */
public interface PatternLockViewListener {
    /**
     * The finger reached the first dot of a new pattern.
     */
    void onStarted();

    /**
     * A dot was added; the list holds the dots so far, in drawing order.
     */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /**
     * The finger was lifted; the list holds the whole pattern.
     */
    void onComplete(List<PatternLockView.Dot> pattern);

    /**
     * The drawn pattern was wiped.
     */
    void onCleared();
}
