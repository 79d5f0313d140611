package com.sonyericsson.lockscreen.uxpnxt;

/**
 * Interface to inform how long it is since the screen was turned off.
 */
public interface ScreenInfo {

    /**
     * Returns how long it is since the screen was turned off last time.
     * @return the time in ms
     */
    long getTimeSinceScreenOffInMs();
}
