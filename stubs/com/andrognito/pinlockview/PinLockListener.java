// Stand-in for com.andrognito.pinlockview (PinLockView library), which Maven Central does not
// serve. Written from this app's callers; only the members they use.
package com.andrognito.pinlockview;

/**
 * Told by {@link PinLockView} about every change of the digits entered.
 */
public interface PinLockListener {
    /**
     * Called when the entered digits reach the PIN length.
     */
    void onComplete(String pin);

    /**
     * Called when the last digit has been deleted.
     */
    void onEmpty();

    /**
     * Called after every digit added or deleted, with the digits entered so far.
     */
    void onPinChange(int pinLength, String intermediatePin);
}
