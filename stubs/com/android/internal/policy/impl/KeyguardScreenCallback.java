/*
 * Host stand-in: the Android 4.x keyguard's callback to its screens, which Android 15 no longer
 * has. Only the members that the lock screen calls or overrides.
 */
package com.android.internal.policy.impl;

import android.content.res.Configuration;

public interface KeyguardScreenCallback {

    void goToUnlockScreen();

    boolean isSecure();

    void pokeWakelock();

    void recreateMe(Configuration config);
}
