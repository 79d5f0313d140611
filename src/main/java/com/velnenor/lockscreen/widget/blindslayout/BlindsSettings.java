/*
 * Describes the configuration of the blinds effect: appearance (rotation, depth, lighting,
 * colours, shadows, blind count), spring stiffness and damping, timing of the simple and expanding
 * fades, how many blinds react to touch, and the thresholds that turn a gesture into an unlock or
 * a tap. BlindsRelativeLayout reads only the multi-touch flag, unlock velocity, unlock distance
 * and tap timeout, copying them once when its settings are set; the other values are for a
 * BlindsDrawer. Units follow the getter contracts: pixels, pixels per second, milliseconds and
 * degrees. getBlindsAffectedByTouch returns a code from 0 to 3 rather than a count.
 */
package com.velnenor.lockscreen.widget.blindslayout;

/**
 * Interface representing blinds setting params and configuration.
 */

public interface BlindsSettings {
    /**
     * Log tag used by BlindsRelativeLayout for its gesture, rest and exit-transition messages. Its
     * drawing-cache and suppression messages use a separate tag.
     */
    public static final String TAG = "BlindsLockscreen";

    /**
     * Get the forward rotation in degrees.
     *
     * @return the forward rotation in degrees.
     */
    public int getForwardRotation();

    /**
     * Get the twisting factor. The higher the number, the more the blinds sides will twist.
     *
     * @return the maximum blinds rotation.
     */
    public float getMaxSidewaysRotationDegrees();

    /**
     * Get the depth offset.
     *
     * @return the depth offset value.
     */
    public float getDepthOffset();

    /**
     * Get the height, in pixels, of the drop shadow to draw under each blind.
     *
     * @return the height, in pixels, of the drop shadow to draw under each blind.
     */
    public float getMaximumDropShadowHeight();

    /**
     * Get whether to show drop shadows at all.
     *
     * @return true if drop shadow is enabled false otherwise.
     */
    public boolean getDropShadowEnabled();

    /**
     * Get the lighting factor. A higher value brighten the blinds.
     *
     * @return the lighting factor value as a float.
     */
    public float getLightingFactor();

    /**
     * Get whether or not area of effect should be drawn.
     *
     * @return true if area of effect should be drawn false otherwise.
     */
    public boolean getDrawAreaOfEffect();

    /**
     * Get the blinds color.
     *
     * @return the blinds color.
     */
    public int getBlindStrokeColor();

    /**
     * Get the shadow color.
     *
     * @return the shadow color.
     */
    public int getShadowColor();

    /**
     * Get the number of blinds in the UI.
     *
     * @return number of blinds to draw.
     */
    public int getNumberOfBlinds();

    /**
     * Get whether multitouch should be allowed during unlock movement.
     *
     * @return true if multitouch should be allowed during unlock.
     */
    public boolean getMultiTouchAllowedInUnlock();

    /**
     * Get how long the exit transition (as real world time, i.e. not subjective to a change of
     * source image).
     *
     * @return the duration of the exit transition.
     */
    public int getUnlockDuration();

    /**
     * Get the timeout for a touch to register as a tap and not as unlock movement.
     *
     * @return time in milliseconds that a touch event has to be up in order not to be counted as
     * a potential tap.
     */
    public long getBlindsTapTimeoutInMs();

    /**
     * The minimum distance the user has to touch-drag on the lockscreen to unlock it.
     *
     * @return minimal distance in pixels to register as unlock movement.
     */
    public float getUnlockDistance();

    /**
     * The minimum velocity for a touch event to be interpreted as an unlock event.
     *
     * @return a minimal positive value in pixels/second.
     */
    public float getVelocityToUnlock();

    /**
     * Get the background layer color. The color is drawn behind the actual blinds and it [works with
     * the assumption that it's the color of the transparent background] when the blinds are around
     * the same color as the background.
     *
     * @return the color as an 32 bit integer color.
     */
    public int getBackgroundLayerColor();

    /**
     * Whether to fade out the blinds after a certain amount of milliseconds.
     *
     * @return if true, the blinds will fade out more and more the longer they are shown - if false
     * they will remain in full brightness all the time.
     */
    public boolean getSimpleFadeEnabled();

    /**
     * Get the spring stiffness.
     *
     * @return the value as a positive float.
     */
    public float getSpringStiffness();

    /**
     * Get the spring damping.
     *
     * @return the value as a positive float.
     */
    public float getSpringDamping();

    /**
     * Get the duration of the simple fade.
     *
     * @return the duration in milliseconds.
     */
    public int getSimpleFadeDuration();

    /**
     * Get the delay before beginning the simple fade.
     *
     * @return the delay in milliseconds.
     */
    public int getTimeUntilSimpleFade();

    /**
     * Get the delay before beginning the expanding fade.
     *
     * @return the delay in milliseconds.
     */
    public int getTimeUntilExpandingFade();

    /**
     * Get whether to perform the expanding fade feature.
     *
     * @return if true there will be a fade out effect done from the center out to the sides.
     */
    public boolean getExpandingFadeEnabled();

    /**
     * Get the duration of the expanding fade.
     *
     * @return the duration in milliseconds.
     */
    public int getExpandingFadeDuration();

    /**
     * Which blinds should respond to a touches.
     *
     * @return 0 means no blinds respond to touches 1 means that only the touched one does, 2 means
     * that the touched one and the surrounding ones does, 3 means that all blinds always respond to
     * touches.
     */
    public int getBlindsAffectedByTouch();
}
