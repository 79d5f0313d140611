/*
 * Holds at most one open or close animation and one highlight sweep, each an ObjectAnimator with
 * linear timing. They write the backplate's openedFactor and highlightPosition properties through
 * its setters. Starting one does not cancel a running one, so callers cancel first. The stored
 * listener is added to each animation when it starts.
 */
package com.velnenor.lockscreen.topslider;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Animates the opened factor and the highlight position of a backplate.
 */
public class RealBackplateAnimator implements BackplateAnimator {

    private Animator.AnimatorListener mAnimatorListener;
    private ObjectAnimator mOpenedFactorAnimator;
    private ObjectAnimator mHighlightPositionAnimator;
    /**
     * One interpolator instance shared by both animators.
     */
    private final LinearInterpolator mLinearInterpolator = new LinearInterpolator();

    @Override
    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        mAnimatorListener = animatorListener;
    }

    @Override
    public void cancelOpenAnimation() {
        // Nulling after the cancel lets getOpenedFactorAnimator report that nothing is running.
        if (mOpenedFactorAnimator != null) {
            mOpenedFactorAnimator.cancel();
            mOpenedFactorAnimator = null;
        }
    }

    @Override
    public void startOpenAnimation(Backplate backplate, float startValue, float endValue,
                                   long durationMs) {
        // Replaces the stored reference without cancelling the old animator;
        // RealBackplate.setOpened cancels before calling this.
        mOpenedFactorAnimator = ObjectAnimator.ofFloat(
                backplate, "openedFactor",
                startValue, endValue);
        mOpenedFactorAnimator.setDuration(durationMs);
        mOpenedFactorAnimator.setInterpolator(mLinearInterpolator);
        if (mAnimatorListener != null) {
            mOpenedFactorAnimator.addListener(mAnimatorListener);
        }
        mOpenedFactorAnimator.start();
    }

    ObjectAnimator getOpenedFactorAnimator() {
        return mOpenedFactorAnimator;
    }

    @Override
    public void cancelHighlightAnimation() {
        if (mHighlightPositionAnimator != null) {
            mHighlightPositionAnimator.cancel();
            mHighlightPositionAnimator = null;
        }
    }

    @Override
    public void startHighlightAnimation(Backplate backplate, int startValue, int endValue,
                                        long durationMs) {
        // The int endpoints become floats to match the float highlightPosition property.
        mHighlightPositionAnimator = ObjectAnimator.ofFloat(
                backplate, "highlightPosition",
                startValue, endValue);

        // Repeats from the start forever, so the sweep stops only through
        // cancelHighlightAnimation.
        mHighlightPositionAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mHighlightPositionAnimator.setRepeatMode(ObjectAnimator.RESTART);

        mHighlightPositionAnimator.setDuration(durationMs);
        mHighlightPositionAnimator.setInterpolator(mLinearInterpolator);

        if (mAnimatorListener != null) {
            mHighlightPositionAnimator.addListener(mAnimatorListener);
        }

        mHighlightPositionAnimator.start();
    }

    ObjectAnimator getHighlightPositionAnimator() {
        return mHighlightPositionAnimator;
    }
}
