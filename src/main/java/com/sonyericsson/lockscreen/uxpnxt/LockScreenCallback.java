package com.sonyericsson.lockscreen.uxpnxt;

/**
 * Things that the LockScreenView needs to handle that we don't want it to touch.
 */
public interface LockScreenCallback {
    /**
     * Tell something that the user started interacting with the Lockscreen.
     */
    void onUserInteraction();
}
