/*
 * Pages through a horizontally scrolling row of widgets, each one slider width wide, and tracks
 * which one is active. init must run first: it stores the LinearLayout and counts its children
 * once, and size changes, layout and all scroll math then use that count and the slider width.
 * Touch interception records the gesture start and onTouchEvent tracks the latest move direction.
 * On release, either fling steps one page or snapWidgetsInPlace settles on the nearest page. Every
 * index change goes through setActiveWidgetIndex, which informs the listener, and each touch step
 * pokes the wake lock under a read lock.
 */
package com.velnenor.lockscreen.topslider;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.internal.policy.impl.KeyguardScreenCallback;
import com.sonyericsson.lockscreen.LockScreen;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides functionality to add multiple horizontal widgets in a LinearLayout and
 * it identifies/controls the active widget.
 */
public class HorizontalWidgetSlider extends HorizontalScrollView implements WidgetSlider {

    /**
     * How much movement, in dp, is required before a fling trigger.
     */
    private static final int SWIPE_MIN_DISTANCE = 20;

    /**
     * The minimum velocity, in dp per second, that will trigger a fling.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    /**
     * The layout to be attached.
     */
    private LinearLayout mLayout;

    /**
     * Number of widgets to handle.
     */
    private int mNoOfWidgets = 0;

    /**
     * Callback to be called upon widget changes.
     */
    private HorizontalWidgetSliderListener mHorizontalWidgetSliderListener;

    /**
     * The callback used to poke the wake lock.
     */
    private KeyguardScreenCallback mKeyguardScreenCallback;


    /**
     * The active widget.
     */
    private int mActiveWidget;

    /**
     * The initial event captured when a gesture is initiated.
     */
    private MotionEvent mStartEvent;

    /**
     * The latest move event captured after a gesture has been initiated.
     */
    private MotionEvent mLastMoveEvent;

    /**
     * The start time of the current movement.
     */
    private long mStartMillis;

    /**
     * The current motion fling direction in x-axis.
     */
    private float mCurrentFlingDirectionX;

    /**
     * The current animation that is scrolling.
     */
    private ObjectAnimator mWidgetScrollAnimator;

    /**
     * Whether or not the slider can be touched.
     */
    private boolean mTouchEnabled;

    /**
     * Listener for the animation status of the scrolling.
     */
    private Animator.AnimatorListener mAnimatorListener;

    /**
     * Whether or not there is a manual scroll going on.
     */
    private boolean mManualScrollOngoing;

    /**
     * ReadWriteLock that manages read and write access to variables that needs synchronization.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock();

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The {@link Context}.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public HorizontalWidgetSlider(Context context, AttributeSet attrs) {
        // Only the XML constructor exists, and init must still be called before the first size
        // change or layout, since both dereference mLayout.
        super(context, attrs);
    }

    /**
     * Initiate the slider.
     *
     * @param layout
     *            The layout used for the widget slider.
     */
    public void init(LinearLayout layout) {
        // Children added to the layout after this call are not counted, because mNoOfWidgets is
        // never recomputed.
        mLayout = layout;

        // Calculate the no of widgets only once so no need to check the no of item in the layout
        // every time.
        mNoOfWidgets = mLayout.getChildCount();
    }

    /**
     * Gives every widget the slider's new width while keeping its old height, so each page is
     * exactly one slider width wide. The page math in getActiveWidgetIfSnap and
     * setActiveWidgetInternal relies on this.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        for (int i = 0; i < mNoOfWidgets; i++) {
            View widgetView = mLayout.getChildAt(i);

            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) widgetView
                    .getLayoutParams();

            // A fresh LayoutParams replaces the old one, so only width and height carry over from
            // the previous params.
            widgetView.setLayoutParams(new LinearLayout.LayoutParams(w, childParams.height));
        }

        // A layout request made during layout is dropped, so the new widths are measured in a
        // pass requested after this one.
        post(new Runnable() {
            @Override
            public void run() {
                mLayout.requestLayout();
            }
        });
    }

    /**
     * After each layout, re-scrolls to the active page so a rotation that changes the width keeps
     * the same widget in view. For example, active index 2, width 720 and left padding 0 give
     * scrollX 1440.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This will make sure that the scroll view is adjusted to the displayed
        // item even when the orientation changes.
        scrollTo(mActiveWidget * getWidth() + mLayout.getPaddingLeft(), 0);
    }

    /**
     * Runs before the children see the event. Each down or move that passes through here restarts
     * the gesture timer and replaces both the start and last-move snapshots, so the release
     * velocity is measured from the latest intercepted event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            mStartMillis = SystemClock.uptimeMillis();
            // obtain makes a copy, because the framework may reuse the dispatched instance after
            // this call returns.
            mStartEvent = MotionEvent.obtain(event);
            mLastMoveEvent = MotionEvent.obtain(event);
            pokeWakeLock();
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        boolean handled;
        // Do not start a new gesture while touch is disabled.
        if (!mTouchEnabled && action == MotionEvent.ACTION_DOWN) {
            // Only a new down is refused; moves and ups of a gesture that began while enabled are
            // still processed. mTouchEnabled starts false, so touch stays off until
            // setTouchEnabled(true).
            handled = false;
        } else {
            // Avoid responding to touch events from the edges.
            event.setEdgeFlags(0);

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    handled = super.onTouchEvent(event);

                    // Start is reported only when the scroll view accepted the down and no manual
                    // scroll is already flagged. This pairs exactly one onManualScrollStart with
                    // the onManualScrollEnd sent on up or cancel.
                    if (handled && !mManualScrollOngoing) {
                        if (mHorizontalWidgetSliderListener != null) {
                            mHorizontalWidgetSliderListener.onManualScrollStart(this);
                        }
                        mManualScrollOngoing = true;
                    }
                }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    handled = super.onTouchEvent(event);
                    // Gives seconds since the last intercepted down or move. velocityX is positive
                    // when the finger moved left; for example, start x 500 and end x 200 over 0.25
                    // s give 1200 px/s.
                    final float seconds = (SystemClock.uptimeMillis() - mStartMillis) / 1000.0f;
                    final float velocityX = (mStartEvent.getX() - event.getX()) / seconds;

                    // We biased to prefer fling first, only if we did not
                    // fling.
                    // snap in the remaining scroll and set active widget.
                    if (!fling(mStartEvent, event, velocityX)) {
                        snapWidgetsInPlace();
                    }

                    if (mManualScrollOngoing) {
                        if (mHorizontalWidgetSliderListener != null) {
                            mHorizontalWidgetSliderListener.onManualScrollEnd(this);
                        }
                        mManualScrollOngoing = false;
                    }

                    pokeWakeLock();
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    handled = super.onTouchEvent(event);

                    if (mLastMoveEvent != null) {
                        // Keeps only the latest step: a negative value means the finger last moved
                        // left. fling requires this sign to agree with the whole swipe, so a
                        // reversal at the end snaps instead of flinging.
                        mCurrentFlingDirectionX = event.getX() - mLastMoveEvent.getX();
                    }

                    mLastMoveEvent = MotionEvent.obtain(event);
                    pokeWakeLock();
                }
                    break;
                default: {
                    handled = super.onTouchEvent(event);
                }
                    break;
            }
        }
        return handled;
    }

    @Override
    public void snapWidgetsInPlace() {
        // Picks the nearest page from the current scroll offset, then scrolls there with the
        // built-in smooth scroller.
        int activeWidget = getActiveWidgetIfSnap();
        setActiveWidgetSmoothly(activeWidget);
    }

    /**
     * Set the active widget index.
     *
     * @param activeWidgetIndex The index to set.
     */
    private void setActiveWidgetIndex(int activeWidgetIndex) {
        // All index changes pass through here, so the listener hears of each one, including those
        // from fling, snapping and the public setters.
        mActiveWidget = activeWidgetIndex;
        if (mHorizontalWidgetSliderListener != null) {
            mHorizontalWidgetSliderListener.onActiveWidgetChanged(activeWidgetIndex);
        }
    }

    /**
     * Enables/disables touching of the widget slider.
     *
     * @param touchEnabled true to enable the slider, and false to disable it.
     */
    @Override
    public void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    /**
     * Attach an HorizontalWidgetSliderListener to be fired when the user
     * stops flinging.
     *
     * @param listener HorizontalWidgetSliderListener to be added.
     */
    public void setActiveWidgetListener(HorizontalWidgetSliderListener listener) {
        mHorizontalWidgetSliderListener = listener;
    }

    /**
     * Get the active widget as if we would snap to the closet widget from the
     * current scroll position. Meaning that this method should not be used to
     * query the current active widget, use instead {@link #getActiveWidget()}.
     *
     * @return The active widget if snapping.
     */
    @Override
    public int getActiveWidgetIfSnap() {
        // Rounds to the nearest page by adding half a page before the integer division. With
        // padding 0 and width 720, scrollX 1100 gives (1100 + 360) / 720 = 2, while scrollX 1000
        // gives 1360 / 720 = 1. The result is not clamped to the widget count.
        int scrollX = getScrollX() - mLayout.getPaddingLeft();
        int width = getWidth();
        int nearestPage = (scrollX + (width / 2)) / width;
        return nearestPage;
    }

    /**
     * Check if a fling has occurred, if so move one slide in its direction.
     *
     * @param startEvent The start touch event.
     * @param endEvent The end touch event.
     * @param velocityX The velocity of the fling.
     * @return true if a fling occurred and we shifted screen, false
     *         otherwise.
     */
    private boolean fling(MotionEvent startEvent, MotionEvent endEvent,
            float velocityX) {

        // Converts the dp thresholds to pixels with rounding, recomputed on every release. At
        // density 2.0 the distance becomes 40 px and the velocity 600 px/s.
        final float scale = getResources().getDisplayMetrics().density;
        final int SWIPE_MIN_DISTANCE_PX = (int) (SWIPE_MIN_DISTANCE * scale + 0.5f);

        final int SWIPE_THRESHOLD_VELOCITY_PX = (int) (SWIPE_THRESHOLD_VELOCITY * scale + 0.5f);

        boolean fling = false;
        // Intentionally set to values so only on major gesture that we
        // do a switch.
        if (startEvent.getX() - endEvent.getX() > SWIPE_MIN_DISTANCE_PX
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY_PX) {

            // Only fling if the latest movement was in the same direction.
            if (mCurrentFlingDirectionX < 0) {
                // The finger moved left, so this steps to the next widget, staying on the last one
                // when already at the end.
                int activeWidgetIndex;

                // If we are at the last widget, we should snap back to the
                // last widget else we can safely increment it.
                if (mActiveWidget < (mNoOfWidgets - 1)) {
                    activeWidgetIndex = mActiveWidget + 1;
                } else {
                    activeWidgetIndex = mNoOfWidgets - 1;
                }

                // Setting fling to true makes onTouchEvent skip snapWidgetsInPlace, so the scroll
                // ends on the stepped page rather than the nearest one.
                setActiveWidgetSmoothly(activeWidgetIndex);
                fling = true;
            }
        } else if (endEvent.getX() - startEvent.getX() > SWIPE_MIN_DISTANCE_PX
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY_PX) {

            // Only fling if the latest movement was in the same direction.
            if (mCurrentFlingDirectionX > 0) {
                // Mirror case: the finger moved right, so this steps back one widget, clamped at
                // index 0.
                int activeWidgetIndex;

                // If we are at the first widget, we should snap back to the
                // first widget else we can safely decrement it.
                if (mActiveWidget > 0) {
                    activeWidgetIndex = mActiveWidget - 1;
                } else {
                    activeWidgetIndex = 0;
                }

                setActiveWidgetSmoothly(activeWidgetIndex);
                fling = true;
            }
        }

        return fling;
    }

    /**
     * Sets the callback used to poke the wake lock.
     *
     * @param keyguardScreenCallback the Callback to pass
     */
    public void setKeyguardScreenCallback(KeyguardScreenCallback keyguardScreenCallback) {
        // Here we are using the write-lock of the ReadWriteLock because we're altering the value of
        // mKeyguardScreenCallback in this method and we want it to be safe to use.
        mLock.writeLock().lock();
        try {
            // Writers take the exclusive lock, so the callback cannot change while pokeWakeLock is
            // using it.
            mKeyguardScreenCallback = keyguardScreenCallback;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Clean up needed prior to removal.
     */
    public void cleanUp() {
        // Here we are using the write-lock of the ReadWriteLock because we're altering the value of
        // mKeyguardScreenCallback in this method and we want it to be safe to use.
        mLock.writeLock().lock();
        try {
            // Because this clear runs under the write lock, no poke reaches the old callback after
            // cleanUp returns.
            mKeyguardScreenCallback = null;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Pokes the wake lock to avoid the phone to go to sleep.
     */
    private void pokeWakeLock() {
        // Here we are using the read-lock of the ReadWriteLock because we're only reading the value
        // of mKeyguardScreenCallback in this method and we want the value to be safely used here.
        mLock.readLock().lock();
        try {
            // Several readers may poke at the same time. A null callback, before setup or after
            // cleanUp, makes this a no-op.
            if (mKeyguardScreenCallback != null) {
                mKeyguardScreenCallback.pokeWakelock();
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void setActiveWidget(int activeWidget) {
        // With zero duration, setActiveWidgetInternal jumps straight to the page with setScrollX.
        setActiveWidgetInternal(activeWidget, false, 0);
    }

    @Override
    public void setActiveWidget(int activeWidget, long animationDuration) {
        setActiveWidgetInternal(activeWidget, false, animationDuration);
    }

    @Override
    public void setActiveWidgetSmoothly(int activeWidget) {
        setActiveWidgetInternal(activeWidget, true, 0);
    }

    /**
     * Internal set active widget method that extends the public one with the possibility to
     * scroll to the index smoothly using an animation.
     *
     * @param activeWidget Desired index of the active widget.
     * @param withAnimation whether to use the intrinsic smooth scroll or not.
     * @param durationInMs the duration of the scroll animation if <code>withAnimation</code> is
     *            <code>false</code>.
     *            With <code>durationInMs = 0</code> the scroll position is set directly.
     */
    private void setActiveWidgetInternal(int activeWidget, boolean withAnimation,
            long durationInMs) {
        // Out-of-range indexes are logged and ignored, leaving both the index and the scroll
        // position unchanged.
        if (activeWidget < 0 || activeWidget >= mNoOfWidgets) {
            Log.e(LockScreen.TAG, "Widget with index " + activeWidget + " does not exist.");
            return;
        }

        // Any running scroll animation is cancelled first so two animators never drive scrollX at
        // once. Cancelling also notifies its listeners, including mAnimatorListener.
        if (mWidgetScrollAnimator != null) {
            mWidgetScrollAnimator.cancel();
            mWidgetScrollAnimator = null;
        }

        setActiveWidgetIndex(activeWidget);

        // The target offset is the page index times the slider width plus the layout's left
        // padding, the same formula onLayout uses.
        int xPos = mActiveWidget * getWidth() + mLayout.getPaddingLeft();

        if (withAnimation) {
            smoothScrollTo(xPos);
        } else {
            if (durationInMs > 0) {
                // Animates scrollX from the current offset through setScrollX. Only this path
                // attaches mAnimatorListener; the smooth and direct paths never report to it.
                mWidgetScrollAnimator = ObjectAnimator.ofInt(this, "scrollX",
                        getScrollX(), xPos);
                mWidgetScrollAnimator.setDuration(durationInMs);
                if (mAnimatorListener != null) {
                    mWidgetScrollAnimator.addListener(mAnimatorListener);
                }
                mWidgetScrollAnimator.start();
            } else {
                setScrollX(xPos);
            }
        }
    }

    @Override
    public int getActiveWidget() {
        return mActiveWidget;
    }

    /**
     * Slowly scrolls from the current position to the specified position, that might not
     * coincide with the first position of an item.
     *
     * Smooth scroller starts sometimes later, and its duration seems to vary with a
     * distance of current and animation target's x-scroll position.
     *
     * @param posToSmoothScrollTo where to scroll to.
     */
    private void smoothScrollTo(int posToSmoothScrollTo) {
        // Scroll using the smooth scroller.
        smoothScrollTo(posToSmoothScrollTo, 0);

        // Inform the listener about the scroll, assuming that it will end 350 ms later.
        if (mHorizontalWidgetSliderListener != null) {
            mHorizontalWidgetSliderListener.onScrollAnimationStart(this);
        }

        // The end callback is posted a fixed 350 ms later rather than tied to when the scroller
        // stops. It reads the listener when it runs, so whichever listener is set at that moment
        // receives it.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mHorizontalWidgetSliderListener != null) {
                    mHorizontalWidgetSliderListener.onScrollAnimationEnd(HorizontalWidgetSlider.this);
                }
            }
        }, 350);
    }

    /**
     * Get AnimatorListener.
     *
     * @return the AnimatorListener which is to be invoked at widget animator.
     */
    public Animator.AnimatorListener getAnimatorListener() {
        return mAnimatorListener;
    }

    /**
     * Set AnimatorListener.
     *
     * @param animatorListener the AnimatorListener which is to be applied to widget animator.
     */
    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        // Applies only to animators created after this call; an animator already running keeps the
        // listener it was given.
        mAnimatorListener = animatorListener;
    }
}
