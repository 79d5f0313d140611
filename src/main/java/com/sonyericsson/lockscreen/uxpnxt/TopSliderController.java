/*
 * Keeps the top slider's backplate, side icons, clock widget and blinds in step with the
 * horizontal widget slider. Slider callbacks switch the views between the opened state for widget
 * 0 and the closed state for any other index. The clock is also hidden once the backplate reports
 * it is fully open. Scroll and animator callbacks suppress the blinds while motion runs.
 * showMusicControls moves the slider to widget 0, either animated or at once, depending on how
 * long the screen has been off.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.animation.Animator;
import android.view.View;

import com.android.internal.policy.impl.KeyguardScreenCallback;
import com.sonyericsson.lockscreen.generic.MusicControls;
import com.sonyericsson.lockscreen.util.RunnablePoster;
import com.velnenor.lockscreen.topslider.Backplate;
import com.velnenor.lockscreen.topslider.BackplateListener;
import com.velnenor.lockscreen.topslider.HorizontalWidgetSlider;
import com.velnenor.lockscreen.topslider.HorizontalWidgetSliderListener;
import com.velnenor.lockscreen.topslider.TopSliderIcon;
import com.velnenor.lockscreen.topslider.WidgetSlider;
import com.velnenor.lockscreen.widget.blindslayout.BlindsManager;

import java.util.HashSet;

/**
 * Class to control the top slider state based on what happens regarding
 * music and camera interaction.
 */
public class TopSliderController implements HorizontalWidgetSliderListener, Animator.AnimatorListener,
        MusicControls.Callback, BackplateListener {
    /**
     * Delay before the auto slide starts; used only when the screen has been off longer than the
     * threshold below.
     */
    private static final int AUTO_SLIDE_ANIMATION_DELAY_IN_MS = 400;
    private static final int AUTO_SLIDE_ANIMATION_DURATION_IN_MS = 450;
    /**
     * Screen-off time above which showMusicControls animates instead of jumping. Exactly 1000 ms
     * still jumps, because the test is strictly greater.
     */
    private static final int AUTO_SLIDE_OFF_TIME_THRESHOLD_IN_MS = 1000;

    private final Backplate mBackplate;
    private final TopSliderIcon mLeftIcon;
    private final TopSliderIcon mRightIcon;
    private final WidgetSlider mWidgetSlider;
    private final View mClockWidget;
    private BlindsManager mBlindsManager;
    private final ScreenInfo mScreenInfo;
    private final KeyguardScreenCallback mKeyguardScreenCallback;
    private final RunnablePoster mRunnablePoster;

    /**
     * Animators that have started but not yet ended. The blinds stay suppressed while this set is
     * non-empty.
     */
    private final HashSet<Animator> mRunningAnimators;

    /**
     * Constructor
     * @param backplate the {@link Backplate} view
     * @param leftIcon the left icon
     * @param rightIcon the right icon
     * @param widgetSlider the {@link WidgetSlider} view
     * @param clockWidget the Clock widget view
     * @param blindsManager the {@link BlindsManager}
     * @param lockscreenInfo the {@link ScreenInfo}
     * @param keyguardScreenCallback the {@link KeyguardScreenCallback}
     * @param runnablePoster a {@link RunnablePoster} instance
     */
    public TopSliderController(Backplate backplate, TopSliderIcon leftIcon, TopSliderIcon rightIcon,
            WidgetSlider widgetSlider, View clockWidget, BlindsManager blindsManager,
            ScreenInfo lockscreenInfo, KeyguardScreenCallback keyguardScreenCallback,
            RunnablePoster runnablePoster) {
        mBackplate = backplate;
        mLeftIcon = leftIcon;
        mRightIcon = rightIcon;
        mWidgetSlider = widgetSlider;
        mClockWidget = clockWidget;
        mBlindsManager = blindsManager;
        mScreenInfo = lockscreenInfo;
        mKeyguardScreenCallback = keyguardScreenCallback;
        mRunnablePoster = runnablePoster;

        mRunningAnimators = new HashSet<Animator>();
    }

    @Override
    public void onActiveWidgetChanged(int newWidgetIndex) {
        // Widget 0 is the opened state: the backplate opens with its arrows cleared, the slider
        // takes touches, and the icons and clock are hidden. Any other index closes the backplate
        // and restores them.
        if (newWidgetIndex == UxpNxtLockScreen.WIDGET_INDEX_MUSIC) {
            mBackplate.setOpened(true);
            mBackplate.clearArrows();
            mWidgetSlider.setTouchEnabled(true);
            mLeftIcon.setVisibility(View.INVISIBLE);
            mRightIcon.setVisibility(View.INVISIBLE);
            mClockWidget.setVisibility(View.INVISIBLE);
        } else {
            mBackplate.setOpened(false);
            mWidgetSlider.setTouchEnabled(false);
            mLeftIcon.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.VISIBLE);
            mClockWidget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollAnimationStart(HorizontalWidgetSlider slider) {
        // Scroll callbacks toggle the blinds directly, without the counting done for animators.
        mBlindsManager.suppressBlinds();
    }

    @Override
    public void onScrollAnimationEnd(HorizontalWidgetSlider slider) {
        mBlindsManager.reenableBlinds();
    }

    @Override
    public void onManualScrollStart(HorizontalWidgetSlider slider) {
        mBlindsManager.suppressBlinds();
    }

    @Override
    public void onManualScrollEnd(HorizontalWidgetSlider slider) {
        mBlindsManager.reenableBlinds();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A repeated start of the same animator is ignored, so it needs only one end. Blinds are
        // suppressed only by the first start. For example, A and B start, then A ends; B is still
        // in the set, so the blinds stay suppressed until B ends.
        if (!mRunningAnimators.contains(animation)) {
            if (mRunningAnimators.size() == 0) {
                mBlindsManager.suppressBlinds();
            }
            mRunningAnimators.add(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Ends of animators never recorded as started are ignored, so they cannot re-enable the
        // blinds while others still run.
        if (mRunningAnimators.contains(animation)) {
            mRunningAnimators.remove(animation);
            if (mRunningAnimators.size() == 0) {
                mBlindsManager.reenableBlinds();
            }
        }
    }

    /**
     * Nothing is needed here because the Animator framework follows a cancel with onAnimationEnd,
     * which removes the animator from the set.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        //No op
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        //No op
    }

    @Override
    public void showMusicControls() {
        // For example, 1500 ms since screen off: after 400 ms the slider goes to widget 0 over 450
        // ms. At 800 ms, the backplate is set fully open and widget 0 is set at once, without a
        // duration.
        if (mScreenInfo.getTimeSinceScreenOffInMs() > AUTO_SLIDE_OFF_TIME_THRESHOLD_IN_MS) {
            mRunnablePoster.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWidgetSlider.setActiveWidget(
                            UxpNxtLockScreen.WIDGET_INDEX_MUSIC,
                            AUTO_SLIDE_ANIMATION_DURATION_IN_MS);
                }
            }, AUTO_SLIDE_ANIMATION_DELAY_IN_MS);
        } else {
            mBackplate.setOpenedFactor(1.0f);
            mWidgetSlider.setActiveWidget(UxpNxtLockScreen.WIDGET_INDEX_MUSIC);
        }
    }

    @Override
    public void pokeWakelock() {
        // Forwarded unchanged to the keyguard callback.
        mKeyguardScreenCallback.pokeWakelock();
    }

    @Override
    public void onBackplateFullyOpened(Backplate backplate) {
        // Hides the clock once opening completes, matching what onActiveWidgetChanged does for
        // widget 0.
        mClockWidget.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackplateClosing(Backplate backplate) {
        //No op
    }
}
