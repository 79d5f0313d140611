/*
 * Shared log tag and debug switch for lock screen code.
 */
package com.sonyericsson.lockscreen;

public interface LockScreen {
    static final String TAG = "LockScreen";
    static final boolean DEBUG = false;
}
