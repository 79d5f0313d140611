package com.velnenor.lockscreen.topslider;

import android.animation.Animator;

/**
 * Interface for backplate for views using the backplate drawable.
 *
 */
public interface Backplate {

    /**
     * Arrow direction pointing left.
     */
    static final int ARROW_DIRECTION_LEFT = -1;

    /**
     * Arrow direction pointing right.
     */
    static final int ARROW_DIRECTION_RIGHT = 1;

    /**
     * Sets the animator listener.
     *
     * @param animatorListener the animation listener.
     */
    void setAnimatorListener(Animator.AnimatorListener animatorListener);

    /**
     * Returns the current animation listener.
     *
     * @return The animation listener, or null if no listener is set.
     */
    Animator.AnimatorListener getAnimatorListener();

    /**
     * Set whether the highlight icon should be animated or not.
     *
     * @param animateHighlight true to animate, false otherwise.
     */
    void setAnimatedHighlightEnabled(boolean animateHighlight);

    /**
     * Set status of Backplate. It can be either opened or closed.
     * Set the target opened state, use {@link #getOpenedFactor()} to check the current state.
     *
     * @param opened Status to set.
     * @see #setOpenedFactor(float)
     * @see #getOpenedFactor()
     */
    void setOpened(boolean opened);

    /**
     * Get the opened state. Note that this might not be the same as
     * the current factor. Use {@link #getOpenedFactor()} to determine
     * the current factor.
     *
     * @return The opened state.
     */
    boolean getOpened();

    /**
     * Sets the factor to indicate whether the backplate is closed or
     * opened.
     *
     * @param factor The factor to determine whether the backplate
     *            should be opened or closed. 0 is closed and 1 is opened.
     * @see #getOpenedFactor()
     * @see #setOpened(boolean)
     */
    void setOpenedFactor(float factor);


    /**
     * Returns the factor to indicate whether the backplate is closed
     * or opened.
     *
     * @return The factor to determine whether the backplate should
     *         be opened or closed. 0 is closed and 1 is opened.
     * @see #setOpenedFactor(float)
     * @see #getOpened()
     */
    float getOpenedFactor();

    /**
     * Set the highlight position.
     *
     * @param position which will be translated in x-direction when
     *            drawing the highlight. If position is larger than the
     *            width of the image, we subtract the width and draw
     *            another image, which enables a consecutive highlight
     *            animation.
     */
    void setHighlightPosition(float position);

    /**
     * Get highlight position. {@link #setHighlightPosition(float)} for
     * more details.
     *
     * @return The highlight position.
     */
    float getHighlightPosition();

    /**
     * Add arrows in the given range.
     *
     * @param start Icon index at which to start adding arrows.
     * @param end End index after which no more arrows are added.
     * @param direction of arrows to add, see
     *            {@link #ARROW_DIRECTION_LEFT} and
     *            {@link #ARROW_DIRECTION_RIGHT}.
     */
    void setArrowRange(int start, int end, int direction);

    /**
     * Clear arrows.
     */
    void clearArrows();

    /**
     * @param fadeArrowsBehindHighlight Fade the arrows that is behind
     *            the highlight.
     */
    void setFadeArrowsBehindHighlight(boolean fadeArrowsBehindHighlight);

    /**
     * @return True to fade the arrows that is behind the highlight,
     *         false otherwise.
     */
    boolean getFadeArrowsBehindHighlight();

    /**
     * Clears the highlight.
     */
    void clearHighlight();

    /**
     * Sets the backplate listener
     *
     * @param l
     *            the {@link BackplateListener} to use.
     */
    void setBackplateListener(BackplateListener l);

    /**
     * <p>
     * Converts an x position given in icon coordinates to backplate
     * coordinates depending on the screen rotation. If the sign of
     * <code>x</code> is negative, and the icon is the on the right side
     * of the backplate, the alternative image will be used when
     * calculating its width.
     * </p>
     *
     * @param icon The icon to use.
     * @param x The x position in icon coordinates.
     * @return The converted x position in backplate coordinates. Can be
     *         either positive or negative depending on if the backplate
     *         is buried or visible on the input x position.
     */
    float topSliderIconXToBackplateX(TopSliderIcon icon, float x);

    /**
     * <p>
     * Converts an y position given in icon coordinates to backplate
     * coordinates depending on the screen rotation.
     * </p>
     *
     * @param icon The icon to use.
     * @param y The y position in icon coordinates.
     * @return The converted y position in backplate coordinates.
     *         Can be either positive or negative depending on if the
     *         backplate is buried or visible on the input y position.
     */
    float topSliderIconYToBackplateY(TopSliderIcon icon, float y);

    /**
     * Returns the image width depending on the current screen rotation.
     *
     * @return the image width depending on the current screen rotation.
     */
    int getWidth();

    /**
     * Returns the image height depending on the current screen rotation.
     *
     * @return the image height depending on the current screen rotation.
     */
    int getHeight();


    /**
     * Set whether the overlay color should be used or not.
     *
     * @param overlayColorEnabled
     *            true if the overlay color should be used,
     *            false otherwise.
     */
    void setOverlayColorEnabled(boolean overlayColorEnabled);

    /**
     * Check whether the overlay color should be used or not.
     *
     * @return true if the overlay color should be used, false otherwise.
     */
    boolean getOverlayColorEnabled();

    /**
     * Set the overlay color. Will also update
     * {@link #getOverlayColorEnabled()}.
     *
     * @param overlayColor The new color.
     */
    void setOverlayColor(int overlayColor);

    /**
     * Get the overlay color.
     *
     * @return The overlay color.
     */
    int getOverlayColor();

}
