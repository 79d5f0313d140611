package com.sonyericsson.lockscreen.uxpnxt;

/**
 * A settings provider for hints.
 */
public interface HintSettings {

    /**
     * Number of unlocks before we stop displaying the hint.
     * @return The number of required unlocks before hint removal.
     */
    public int getUnlocksBeforeRemovingHint();
}
