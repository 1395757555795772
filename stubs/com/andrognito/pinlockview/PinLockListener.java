// Stand-in for PinLockView (com.andrognito.pinlockview): keypad callbacks.
package com.andrognito.pinlockview;

public interface PinLockListener {

    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
