/*
 * Supplies Clock readings from SystemClock.elapsedRealtime(), which counts milliseconds since boot
 * including deep sleep, so intervals stay correct across sleep.
 */
package com.sonyericsson.lockscreen.util;

import android.os.SystemClock;

/**
 * Provides a clock representing current time. Time returned contains time when
 * being asleep. See
 * {@link android.os.SystemClock#elapsedRealtime()}
 */
public class ElapsedRealtimeClock implements Clock {
    @Override
    public long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }
}
