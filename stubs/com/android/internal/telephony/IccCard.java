/*
 * Host stand-in: the Android 4.x IccCard with its nested State, which Android 15's IccCard lacks.
 * Only the states that the lock screen switches on.
 */
package com.android.internal.telephony;

public class IccCard {

    public enum State {
        UNKNOWN,
        ABSENT,
        PIN_REQUIRED,
        PUK_REQUIRED,
        PERSO_LOCKED,
        READY,
        NOT_READY
    }
}
