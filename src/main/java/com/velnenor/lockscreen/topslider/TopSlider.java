/*
 * Hosts the two icons and the backplate from the top_slider layout, and turns touches on either
 * icon into calls on an IconTouchStrategy. The strategy comes from the first icon touched in a
 * gesture and is kept until up or cancel. A down posts an inactivity timer. Enough horizontal
 * movement cancels the timer and reports activity; otherwise it fires onMotionInactivity. When the
 * strategy returns true for a move, the rest of the gesture is suppressed. setTopSliderSettings
 * must be called before any touch.
 */
package com.velnenor.lockscreen.topslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sonyericsson.lockscreen.uxpnxt.R;

/**
 * This is the component which hold the backplate and the icons.
 */
public class TopSlider extends RelativeLayout implements View.OnTouchListener {

    private RealBackplate mRealBackplate;

    private TopSliderIcon mLeftIcon;

    private TopSliderIcon mRightIcon;

    private TopSliderSettings mTopSliderSettings;

    private boolean mTimeoutPending;

    private IconTouchStrategy mIconTouchStrategy;

    private MotionEvent mDownEvent;

    private boolean mSuppressMotionEvents;

    /**
     * Top slider view
     * 
     * @param context context
     * @param attrs attrs
     */
    public TopSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.top_slider, this);

        mLeftIcon = (TopSliderIcon)findViewById(R.id.left_icon);
        mLeftIcon.setOnTouchListener(this);

        mRightIcon = (TopSliderIcon)findViewById(R.id.right_icon);
        mRightIcon.setOnTouchListener(this);

        mRealBackplate = (RealBackplate)findViewById(R.id.backplate);
        // The backplate gets its animator here; its settings arrive later through
        // setTopSliderSettings.
        mRealBackplate.setBackplateAnimator(new RealBackplateAnimator());

        // Disabling splitting keeps a gesture with one child, so touches on both icons at once are
        // not delivered to each separately.
        setMotionEventSplittingEnabled(false);
    }

    public void setTopSliderSettings(TopSliderSettings topSliderSettings) {
        mTopSliderSettings = topSliderSettings;
        mRealBackplate.setTopSliderSettings(topSliderSettings);
    }

    /**
     * Get the backplate that is to controlled.
     * 
     * @return backplate
     */
    public Backplate getBackplate() {
        return mRealBackplate;
    }

    /**
     * @return mLeftIcon
     */
    public TopSliderIcon getLeftIcon() {
        return mLeftIcon;
    }

    /**
     * @return mRightIcon
     */
    public TopSliderIcon getRightIcon() {
        return mRightIcon;
    }

    /**
     * @see OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        if (v instanceof TopSliderIcon) {

            TopSliderIcon icon = (TopSliderIcon)v;

            // Captured only when unset, so a gesture keeps the strategy of the icon it started on;
            // it is reset on up or cancel.
            if (mIconTouchStrategy == null) {
                mIconTouchStrategy = icon.getIconTouchStrategy();
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    mSuppressMotionEvents = false;

                    // Stored as a copy because the framework reuses the passed event; its raw x is
                    // the reference for the movement threshold.
                    mDownEvent = MotionEvent.obtain(event);
                    if (mIconTouchStrategy != null) {
                        mIconTouchStrategy.onDownEvent(event);
                    }
                    // Removing first drops a timer left over from an earlier gesture before a
                    // fresh one is posted.
                    removeCallbacks(mInactivityRunnable);
                    postInactivityRunnable();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handled = true;

                    if (!mSuppressMotionEvents) {
                        if (mTimeoutPending) {
                            if (mDownEvent != null) {
                                // Only horizontal raw distance counts. For example, with a 20 px
                                // threshold, a down at x=100 and a move to 125 give 25 and report
                                // activity once, because the timer is then no longer pending.
                                if (Math.abs(event.getRawX() - mDownEvent.getRawX()) >=
                                        mTopSliderSettings.getInactivityMovementThresholdInPx()) {
                                    removeInactivityRunnable();

                                    if (mIconTouchStrategy != null) {
                                        mIconTouchStrategy.onMotionActivity();
                                    }
                                }
                            }
                        }
                    }

                    if (!mSuppressMotionEvents) {
                        if (mIconTouchStrategy != null) {
                            // If an icon touch strategy asks, abort the drag.
                            if (mIconTouchStrategy.onMotionEvent(icon, event)) {
                                // Returning false tells the framework this move was not consumed;
                                // later events in the gesture are suppressed as well.
                                handled = false;
                                mSuppressMotionEvents = true;

                                removeInactivityRunnable();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handled = true;
                    removeInactivityRunnable();

                    // A suppressed gesture gets no up callback, though the timer is still cleared
                    // above.
                    if (!mSuppressMotionEvents) {
                        if (mIconTouchStrategy != null) {
                            mIconTouchStrategy.onUpEvent(event);
                        }
                    }

                    // Clearing lets the next gesture pick up the strategy of whichever icon it
                    // starts on.
                    mIconTouchStrategy = null;
                    mDownEvent = null;

                    break;
            }

            // MotionEvent's should never be delivered after suppressed.
            if (mSuppressMotionEvents) {
                handled = false;
            }
        }

        return handled;
    }

    private final Runnable mInactivityRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIconTouchStrategy != null) {
                mIconTouchStrategy.onMotionInactivity();
            }
        }
    };

    private void postInactivityRunnable() {
        postDelayed(mInactivityRunnable, mTopSliderSettings.getInactivityTimeoutInMs());
        // Marks the timer as pending so that moves check the threshold; removeInactivityRunnable
        // clears the mark.
        mTimeoutPending = true;
    }

    private void removeInactivityRunnable() {
        removeCallbacks(mInactivityRunnable);
        mTimeoutPending = false;
    }

}
