package com.velnenor.lockscreen.widget.blindslayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws blinds. Needs to be given details about what to animate.
 */

public interface BlindsDrawer {

    /**
     * Mimics the key and touch press at a certain x-coordinate.
     *
     * @param x The touch x coordinate, normalized (0 to 1) across the screen.
     */
    void setPressX(float x);

    /**
     * Mimics the key and touch press at a certain y-coordinate.
     *
     * @param y The touch y coordinate, normalized (0 to 1) across the screen.
     */
    void setPressY(float y);

    /**
     * Sets the press state. If pressed, all blinds will be visible and if released only the blinds
     * touched by the user will become visible.
     *
     * @param pressed boolean indicating the press state. Touched and pressed is true.
     */
    void setPressed(boolean pressed);

    /**
     * Enables applying the speed for the exit transition. The speed will be applied the first time
     * update is called.
     *
     * @param xSpeed xspeed normalized (0 to 1) across the screen.
     * @param ySpeed yspeed normalized (0 to 1) across the screen.
     * @param currentTime the current time according to {@link AnimationUtils#currentAnimationTimeMillis()}.
     */
    void enableApplySpeed(float xSpeed, float ySpeed, long currentTime);

    /**
     * Disables applying speed on update.
     */
    void disableApplySpeed();

    /**
     * Starts running the animation for the movement of the blinds using all the parameters already
     * given.
     *
     * @param currentTime current time as returned by {@link AnimationUtils#currentAnimationTimeMillis()}.
     */
    void startAnimation(long currentTime);

    /**
     * Exit transition has started. Can now take care of all setting state for exit transition.
     *
     * @param createLayerBitmap indicates that a layer bitmap for the background should be created.
     * This is needed if the lockscreen background is a system wallpaper, since the wallpaper is
     * rendered on it's own thread this is the only way it can be captured as a cache for the exit
     * transition.
     */
    void startExitTransition(boolean createLayerBitmap);

    /**
     * Performs calculations for the animation. This must be done after all the inparameters have
     * been set in order to get any result when drawing with {@link #drawBlinds(Canvas, Bitmap)}.
     *
     * @param currentTime Current time as returned by {@link AnimationUtils#currentAnimationTimeMillis()}.
     * @return True if it's at final position.
     */
    boolean update(long currentTime);

    /**
     * Draws the current state of the blinds.
     *
     * @param canvas Canvas to draw on.
     * @param lockscreenCache bitmap with current state of the lockscreen.
     */
    void drawBlinds(Canvas canvas, Bitmap lockscreenCache);
}
