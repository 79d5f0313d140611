/*
 * Host stand-in: the Android 4.x keyguard's screen interface, which Android 15 no longer has.
 * Only the members that the lock screen calls or overrides.
 */
package com.android.internal.policy.impl;

public interface KeyguardScreen {

    boolean needsInput();

    void onPause();

    void onResume();

    void cleanUp();
}
