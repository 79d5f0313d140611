/*
 * Contract for ending or rebuilding the lockscreen, with a mode that chooses between dismissing
 * right away and dismissing once the next activity starts.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.Context;

/**
 * Something that can dismiss the lockscreen.
 */
public interface LockScreenDismisser {

    /**
     * Each constant maps to a separate path in LockScreenHelper.dismissLockScreen.
     */
    enum DismissMode {
        DISMISS_ON_NEXT_ACTIVITY_START,
        DISMISS_NOW
    }

    /**
     * Dismisses the lockscreen.
     *
     * @param dismissMode specifies whether we want Keyguard dismissed now, or
     * at the next activity start.
     */
    void dismissLockScreen(DismissMode dismissMode);

    /**
     * Recreate the lockscreen. Useful for configuration changes.
     *
     * @param context the context with the correct resources
     */
    void recreateLockScreen(Context context);
}
