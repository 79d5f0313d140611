package com.velnenor.lockscreen.topslider;

/**
 * Listener for callback of {@link Backplate}.
 *
 */
public interface BackplateListener {
    /**
     * Will be called when the backplate just passed the fully opened state.
     *
     * @param backplate The backplate that just finished opening.
     */
    void onBackplateFullyOpened(Backplate backplate);
    /**
     * Will be called when the backplate starts closing.
     *
     * @param backplate The backplate that is currently closing.
     */
    void onBackplateClosing(Backplate backplate);
}
