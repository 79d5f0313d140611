/*
 * Declares keyed int reads with a fallback default and asynchronous int writes.
 */
package com.sonyericsson.lockscreen.uxpnxt;

public interface Storage {
    int getInt(String key, int defaultValue);
    void putIntAsync(String key, int value);
}
