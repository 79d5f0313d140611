/*
 * Host stand-in: the vendor keyguard's extension of a keyguard screen, which Android 15 doesn't
 * have. Only the members that the lock screen overrides.
 */
package com.android.internal.policy.impl;

public interface ExtendedKeyguardScreen {

    boolean isFullscreen();
}
