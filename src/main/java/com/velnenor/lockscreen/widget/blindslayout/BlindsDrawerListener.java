/*
 * Callback contract a blinds drawer uses to report its exit transition's completion.
 */
package com.velnenor.lockscreen.widget.blindslayout;

interface BlindsDrawerListener {

    /**
     * Exit transition has finished.
     */
    void onExitTransitionFinished();
}
