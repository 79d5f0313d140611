package com.sonyericsson.lockscreen.util;

/**
 * Provides a raw clock representing current time.
 */
public interface Clock {
    /**
     * Returns current time.
     * @return Current time in milliseconds.
     */
    public long getCurrentTime();
}
