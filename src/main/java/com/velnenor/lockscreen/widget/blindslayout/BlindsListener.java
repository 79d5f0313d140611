package com.velnenor.lockscreen.widget.blindslayout;

/**
 * Listen to events in the blindsrelativelayout
 */

public interface BlindsListener {

    /**
     * Exit transition has finished.
     */
    public void onExitTransitionFinished();

    /**
     * The blinds was tapped.
     */
    public void onBlindsTapped();
}
