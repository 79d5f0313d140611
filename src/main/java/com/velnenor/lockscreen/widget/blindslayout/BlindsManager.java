package com.velnenor.lockscreen.widget.blindslayout;

/**
 * The blinds manager, manages the use of the blinds to be able to perform tasks that require the
 * blinds to be disabled without confusing the blindslayout.
 */

public interface BlindsManager {
    /**
     * Disables the blinds from appearing on touch. This function can be called multiple times, with
     * each call requiring a matching call to {@link #reenableBlinds()} to reenable the blinds.
     *
     * This is useful e.g. while animating, where the blinds lockscreen is not for the time wanted.
     */
    public void suppressBlinds();

    /**
     * Enables the blinds again if they are suppressed by {@link #suppressBlinds()}.
     *
     * A call to this method must be preceded by one (or several) calls to {@link #suppressBlinds()}.
     */
    public void reenableBlinds();
}
