package com.velnenor.lockscreen.topslider;

import android.view.MotionEvent;

/**
 * Specify how to handle touches when using the {@link Backplate} drawable.
 *
 */
public interface IconTouchStrategy {

    /**
     * @param event The "down" event.
     */
    void onDownEvent(MotionEvent event);

    /**
     * @param event The "up" event.
     */
    void onUpEvent(MotionEvent event);

    /**
     * @param topSliderIcon The TopSliderIcon that were pointed.
     * @param event The motion event.
     */
    boolean onMotionEvent(TopSliderIcon topSliderIcon, MotionEvent event);

    /**
     * Will be called on activity.
     */
    void onMotionActivity();

    /**
     * Will be called when no motions event has been called for a while.
     */
    void onMotionInactivity();
}
