/*
 * Supplies Clock readings from SystemClock.uptimeMillis(), which stops counting while the device
 * is in deep sleep, so intervals exclude sleep time.
 */
package com.sonyericsson.lockscreen.util;

import android.os.SystemClock;

/**
 * Provides a clock representing current time. Time returned does not contain
 * time when being asleep. See
 * {@link android.os.SystemClock#uptimeMillis()}
 */
public class UptimeMillisClock implements Clock {
    @Override
    public long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }
}
