package com.velnenor.lockscreen.topslider;

import android.animation.Animator;

/**
 * Responsible for handling animations for {@link Backplate}.
 *
 */
public interface BackplateAnimator {

    /**
     * Start animation for opening the backplate. Use this method if
     * you want to assure that only one opening animation occur. If
     * this method is called while another animation is ongoing, that
     * animation will be cancelled and this method will start another
     * animation.
     *
     * @param backplate The backplate animate opening.
     * @param startValue The value to start the animation from.
     * @param endValue The value to end the animation at.
     * @param duration The duration of the entire animation.
     */
    void startOpenAnimation(Backplate backplate, float startValue, float endValue, long duration);

    /**
     * Cancel the animation that opens the backplate.
     */
    void cancelOpenAnimation();

    /**
     * Start animation for the highlight on the backplate. Use this
     * method if you want to assure that only one highlight animation
     * occur at a time.
     *
     * @param backplate The backplate animate.
     * @param startX
     *            The position to start the animation at.
     * @param endX
     *            The position to end the animation at.
     * @param duration The duration of the complete animation.
     */
    void startHighlightAnimation(Backplate backplate, int startX, int endX, long duration);

    /**
     * Cancel the highlight animation.
     */
    void cancelHighlightAnimation();

    /**
     * Set/add an animator listener to this animation.
     *
     * @param animatorListener The animator listener to add.
     */
    void setAnimatorListener(Animator.AnimatorListener animatorListener);
}
