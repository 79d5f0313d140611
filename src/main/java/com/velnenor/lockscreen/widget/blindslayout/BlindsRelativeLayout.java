/*
 * Wraps a RelativeLayout so that a touch switches from normal child drawing to a blinds animation,
 * which a BlindsDrawer paints from a bitmap snapshot of the layout. onTouchEvent passes normalized
 * press positions, press state and release velocity to the drawer, and on release it starts an
 * unlock exit transition, reports a tap, or lets the blinds spring back. dispatchDraw then chooses
 * normal or blinds drawing from flags shared with the touch and cache code. The snapshot is
 * rebuilt after every layout and after the suppression count returns to zero. setBlindsDrawer must
 * be called before the first touch, because those paths use the drawer without a null check.
 */
package com.velnenor.lockscreen.widget.blindslayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.sonyericsson.lockscreen.LockScreen;
import com.sonyericsson.lockscreen.util.FrameRenderer;

/**
 * A RelativeLayout which can show a sideways blinds transition/animation on touch.
 */

public class BlindsRelativeLayout extends RelativeLayout implements BlindsDrawerListener,
        BlindsManager {

    /**
     * Read in the constructor to decide whether mDebugTextPaint is created, so it must be set
     * before the view is built; it also gates fps sampling and debug logging.
     */
    private static boolean DEBUG = false;

    /**
     * Has an effect only together with DEBUG, because drawBlindsMode checks both before drawing
     * the fps text.
     */
    private static boolean DEBUG_FPS = false;

    /**
     * Milliseconds of summed frame time after which sampleStatistics recomputes mFps and resets
     * its counters.
     */
    private static final int STATISTICS_SAMPLE_PERIOD = 500;

    private static boolean DEBUG_DRAWING_CACHE = false;

    /**
     * Non-null only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; drawBlindsMode treats a
     * non-null tracker as a drag in progress and stays in blinds mode.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Snapshot of the children that is handed to the drawer on every blinds frame; it is replaced
     * by updateDrawingCache.
     */
    private Bitmap mDrawingCache;

    private BlindsListener mListener;

    /**
     * While true and the blinds are at rest, drawBlindsMode stops invalidating, so frames come
     * only from touch events.
     */
    private boolean mTouchingScreen;

    /**
     * Set when a release qualifies as an unlock and cleared by onExitTransitionFinished; while
     * set, blinds mode cannot end at rest and release speed is not passed to the drawer.
     */
    private boolean mUnlockTransitionActive;

    /**
     * Once set by onExitTransitionFinished, every later draw skips both the children and the
     * blinds; nothing in this class clears it.
     */
    private boolean mSkipDraw;

    /**
     * Thresholds copied from the settings in pixels per second, pixels and milliseconds; they keep
     * their default of zero until setBlindsSettings is called.
     */
    private float mUnlockVelocity;

    private float mUnlockDistance;

    private long mMaxTimeForTap;

    private Paint mDebugTextPaint;

    /**
     * For tracking framerate.
     */
    private long mLastFrameTime;

    private long mAccumulatedTime;

    private int mFrameCounts;

    private float mFps;

    private BlindsSettings mBlindsSettings;

    private boolean mAllowMultiTouch;

    private BlindsDrawer mBlindsDrawer;

    private FrameRenderer mFrameRenderer;

    /**
     * Becomes true on ACTION_DOWN and becomes false only in drawBlindsMode, once the animation is
     * at rest with no drag and no unlock.
     */
    private boolean mDrawingBlinds;

    /**
     * Y in view coordinates at ACTION_DOWN; the unlock distance is measured only vertically from
     * this value.
     */
    private float mTouchStartY;

    /**
     * Set while the cache is being rebuilt, so that any draw done by buildDrawingCache renders the
     * real children and not the blinds.
     */
    private boolean mForceDrawingCacheUpdate;

    /**
     * Set when blinds are re-enabled and cleared only when a rebuild returns a bitmap; until then
     * dispatchDraw stays in normal mode.
     */
    private boolean mWaitingForDrawingCache;

    /**
     * Sticky for one gesture: set by any event with more than one pointer and cleared only on up
     * or cancel.
     */
    private boolean mDragHasBeenMultitouch;

    /**
     * An integer indicating the number of objects wanting the blinds disabled - if 0, the blinds
     * can be shown as normal, if 1 or greater the blinds won't be applied on draw.
     */
    private int mBlindsSuppressCount;

    /**
     * Posted to the FrameRenderer by reenableBlinds, so that the snapshot is taken after the
     * current frame has been drawn.
     */
    private final Runnable mUpdateDrawingCacheRunnable = new Runnable() {
        @Override
        public void run() {
            updateDrawingCache();
        }
    };

    public BlindsRelativeLayout(Context context) {
        this(context, null);
    }

    public BlindsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlindsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (DEBUG) {
            mDebugTextPaint = new Paint();
            mDebugTextPaint.setColor(0xFFFF3333);
            mDebugTextPaint.setTextSize(30);
        }
        // Asks ViewGroup to keep all of its children's drawing caches in memory instead of
        // discarding them after use.
        setPersistentDrawingCache(PERSISTENT_ALL_CACHES);
    }

    /**
     * Sets blinds settings, which is needed for the tap and unlock values.
     *
     * @param blindsSettings a {@link BlindsSettings}.
     */
    public void setBlindsSettings(BlindsSettings blindsSettings) {
        // Values are copied once, so later changes in the settings object take effect only if this
        // method is called again.
        mBlindsSettings = blindsSettings;
        mAllowMultiTouch = mBlindsSettings.getMultiTouchAllowedInUnlock();
        mUnlockVelocity = mBlindsSettings.getVelocityToUnlock();
        mUnlockDistance = mBlindsSettings.getUnlockDistance();
        mMaxTimeForTap = mBlindsSettings.getBlindsTapTimeoutInMs();
    }

    /**
     * Sets frame renderer, used to update the drawing cache after the current frame is rendered.
     *
     * @param frameRenderer The frame renderer as a {@link FrameRenderer}.
     */
    public void setFrameRenderer(FrameRenderer frameRenderer) {
        mFrameRenderer = frameRenderer;
    }

    /**
     * Sets the blinds drawer, which will perform the actual drawing of the blinds.
     *
     * @param blindsDrawer the blinds drawer as a {@link BlindsDrawer}.
     * @see BlindsDrawer
     */
    public void setBlindsDrawer(BlindsDrawer blindsDrawer) {
        mBlindsDrawer = blindsDrawer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (DEBUG) {
            sampleStatistics();
        }

        // Order matters: a finished exit overrides everything else, and any suppression, any
        // pending or forced cache rebuild, or a blinds mode that is not active falls back to
        // normal children drawing.
        if (mSkipDraw) {
            canvas.drawARGB(0, 0, 0, 0);
        } else if (mBlindsSuppressCount > 0 || !mDrawingBlinds || mForceDrawingCacheUpdate
                || mWaitingForDrawingCache) {
            // The forced-rebuild case must come here, because buildDrawingCache draws this view
            // and the snapshot has to contain the children, not the blinds.
            drawNormalMode(canvas);
        } else {
            drawBlindsMode(canvas);
        }
    }

    /**
     * Draws the blinds mode, e.g. performs the blinds animation on the screen.
     *
     * @param canvas The canvas to render the view on.
     */
    private void drawBlindsMode(Canvas canvas) {

        // Blinds need a snapshot, so one is built here. The flags route the nested draw through
        // normal mode and are then restored, which keeps blinds mode active.
        if (mDrawingCache == null || mDrawingCache.isRecycled()) {
            // Not allowed to go into blinds animation if the drawing cache is not available.
            // Force one update.
            mForceDrawingCacheUpdate = true;
            mDrawingBlinds = false;
            updateDrawingCache();
            mDrawingBlinds = true;
            mForceDrawingCacheUpdate = false;
        }

        // Update the blinds.
        boolean atRest = mBlindsDrawer
                        .update(AnimationUtils.currentAnimationTimeMillis());
        // Draw blinds
        mBlindsDrawer.drawBlinds(canvas, mDrawingCache);

        // Show framerate if debug is enabled.
        if (DEBUG && DEBUG_FPS) {
            canvas.drawText("fps: " + mFps, 10, 25, mDebugTextPaint);
        }

        // Check if blinds is at rest and can go back to normal or not.
        if (atRest && mVelocityTracker == null && !mUnlockTransitionActive) {
            if (DEBUG) {
                Log.d(BlindsSettings.TAG, "is at rest");
            }
            mDrawingBlinds = false;
        }

        // If the user is touching the screen we always want to be ready to draw again.
        if (!mTouchingScreen || !atRest) {
            invalidate();
        }
    }

    /**
     * Draws the view in default state.
     *
     * @param canvas The Canvas to render the view on
     */
    private void drawNormalMode(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Update the drawing cache.
     */
    private void updateDrawingCache() {
        // Used both from onLayout and from the deferred runnable; it can be re-entered through
        // dispatchDraw, which is why mForceDrawingCacheUpdate is set before the build.
        if (DEBUG_DRAWING_CACHE) {
            Log.i(LockScreen.TAG, "updateDrawingCache");
        }

        // Force UI to update once and update the drawing.
        mForceDrawingCacheUpdate = true;
        invalidate();
        buildDrawingCache();
        mDrawingCache = getDrawingCache();

        // If caching is not yet available lets update UI again.
        if (mDrawingCache == null) {
            invalidate();
        } else {
            mWaitingForDrawingCache = false;
        }

        // Go back to normal.
        mForceDrawingCacheUpdate = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling runs first, but its result is ignored; this method alone decides
        // the return value.
        super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only pointer index 0 is read, so after another finger goes down these coordinates may
        // belong to a different finger.
        float currentY = event.getY(0);
        float currentX = event.getX(0);
        boolean handled = false;

        // If a pointer goes down, we want to cancel what we're in the middle of. This value should
        // however be used with caution, since the active pointer and it's index could have changed.
        mDragHasBeenMultitouch |= event.getPointerCount() > 1;

        if (DEBUG && mDragHasBeenMultitouch) {
            Log.d(BlindsSettings.TAG, "Multitouch found");
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Enters blinds mode and marks the drawer as pressed before the new press position
                // is given to it.
                setDrawingBlinds(true);
                mTouchStartY = currentY;

                if (DEBUG) {
                    int[] loc = new int[2];
                    getLocationOnScreen(loc);
                    Log.d(BlindsSettings.TAG, "drag start - blindsrelativelayout: " + (loc[1] + currentY));
                }

                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);

                // Positions are normalized by the view size; for example, x = 540 on a 1080 pixel
                // wide view gives 0.5.
                mBlindsDrawer.setPressX(currentX / getWidth());
                mBlindsDrawer.setPressY(currentY / getHeight());
                mBlindsDrawer.startAnimation(AnimationUtils.currentAnimationTimeMillis());
                // Clears any release speed left over from the previous gesture, so it is not
                // applied to the new drag.
                mBlindsDrawer.disableApplySpeed();
                mTouchingScreen = true;

                invalidate();
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (DEBUG) {
                    int[] loc = new int[2];
                    getLocationOnScreen(loc);
                    Log.d(BlindsSettings.TAG, "drag move - blindsrelativelayout: " + (loc[1] + currentY));
                }

                mVelocityTracker.addMovement(event);

                mBlindsDrawer.setPressX(currentX / getWidth());
                mBlindsDrawer.setPressY(currentY / getHeight());

                invalidate();
                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Consciously fall through, both of these should be handled the same way.
            case MotionEvent.ACTION_UP:
                // Only marks the drawer as released; mDrawingBlinds stays true until
                // drawBlindsMode finds the blinds at rest.
                setDrawingBlinds(false);

                float vy = 0, vx = 0;
                if (mVelocityTracker != null) {
                    // Units of 1000 give pixels per second, which matches the units of
                    // getVelocityToUnlock.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    vx = mVelocityTracker.getXVelocity();
                    vy = mVelocityTracker.getYVelocity();
                    mVelocityTracker.recycle();
                } else {
                    if (DEBUG) {
                        Log.e(BlindsSettings.TAG, "mVelocityTracker == null, unexpected, can't unlock");
                    }
                }

                if (DEBUG) {
                    int[] loc = new int[2];
                    getLocationOnScreen(loc);
                    Log.d(BlindsSettings.TAG, "Released touch - start:" + (loc[1] + mTouchStartY)
                            + " end: " + (loc[1] + currentY)
                            + " distance: " + Math.abs(currentY - mTouchStartY)
                            + " speed: " + vy);
                }

                // Only vertical travel and speed count, and the sign is ignored. With a distance
                // of 200 and a velocity of 1000, a drag from y = 800 to y = 500 at -1500 px/s
                // unlocks.
                boolean longEnoughDistance = Math.abs(currentY - mTouchStartY) >= mUnlockDistance;
                boolean highEnoughSpeed = Math.abs(vy) > mUnlockVelocity;

                if ((mAllowMultiTouch || !mDragHasBeenMultitouch)
                        && longEnoughDistance && highEnoughSpeed) {
                    if (DEBUG) {
                        Log.d(BlindsSettings.TAG, "Unlocked with distance: " + (currentY - mTouchStartY));
                    }
                    startUnlockTransition();
                    mBlindsDrawer.disableApplySpeed();
                } else if ((event.getEventTime() - event.getDownTime()) < mMaxTimeForTap) {
                    if (mListener != null) {
                        // The event is too quick for the touch to be a normal touch.
                        mListener.onBlindsTapped();
                    }
                }

                // When not unlocking, the release velocity becomes view widths or heights per
                // second; for example, vx = 2160 on a 1080 pixel wide view gives 2.0.
                if (!mUnlockTransitionActive) {
                    // Current speed of release is in px/second, so normalize for use in nodes.
                    mBlindsDrawer.enableApplySpeed(vx / getWidth(), vy / getHeight(),
                            AnimationUtils.currentAnimationTimeMillis());
                }

                mTouchingScreen = false;
                // Dropping the tracker is what lets drawBlindsMode leave blinds mode once the
                // spring-back settles.
                mVelocityTracker = null;
                mDragHasBeenMultitouch = false;

                invalidate();
                handled = true;
                break;
        }

        return handled;
    }

    private void startUnlockTransition() {
        // The flag is set before the release code checks it, so an unlocking release never passes
        // its speed to the drawer; no layer bitmap is requested.
        mUnlockTransitionActive = true;
        mBlindsDrawer.startExitTransition(false);
    }

    /**
     * Passing false does not clear mDrawingBlinds; only drawBlindsMode clears it, when the blinds
     * come to rest.
     */
    private void setDrawingBlinds(boolean drawingBlinds) {
        if (drawingBlinds) {
            mDrawingBlinds = true;
        }
        mBlindsDrawer.setPressed(drawingBlinds);
    }

    /**
     * Set a listener to {@link BlindsRelativeLayout}.
     *
     * @param listener {@link BlindsListener} listener interested in knowing if the exit transition
     * has finished.
     */
    public void setListener(BlindsListener listener) {
        mListener = listener;
    }

    private void sampleStatistics() {
        long newFrameTime = SystemClock.elapsedRealtime();
        // The first call only records a timestamp. After that, for example, 31 frames summing 516
        // ms give 31 / 0.516, about 60 fps.
        if (mLastFrameTime > 0) {
            long elapsed = newFrameTime - mLastFrameTime;
            mFrameCounts++;
            mAccumulatedTime = mAccumulatedTime + elapsed;
            if (mAccumulatedTime > STATISTICS_SAMPLE_PERIOD) {
                mFps = mFrameCounts / (mAccumulatedTime / 1000.0f);
                mAccumulatedTime = 0;
                mFrameCounts = 0;
            }
        }
        mLastFrameTime = newFrameTime;
    }

    @Override
    public void onExitTransitionFinished() {
        // From here on every draw skips the children and the blinds, and the unlock flag no longer
        // keeps blinds mode alive.
        mSkipDraw = true;
        mUnlockTransitionActive = false;
        if (mListener != null) {
            mListener.onExitTransitionFinished();
        } else {
            Log.e(BlindsSettings.TAG, "Listener for exit transition not set in BlindsRelativeLayout");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt after every layout pass, so the snapshot matches the current size and child
        // positions.
        updateDrawingCache();
    }

    @Override
    public void suppressBlinds() {
        // Any count above zero forces normal drawing in dispatchDraw; calls nest and need matching
        // reenableBlinds calls.
        ++mBlindsSuppressCount;
        if (DEBUG_DRAWING_CACHE) {
            Log.i(LockScreen.TAG, "suppressBlinds() new mBlindsSuppressCount = "
                    + mBlindsSuppressCount);
        }
    }

    @Override
    public void reenableBlinds() {
        if (DEBUG_DRAWING_CACHE) {
            Log.i(LockScreen.TAG, "reenableBlinds() old mBlindsSuppressCount = "
                    + mBlindsSuppressCount);
        }
        // An unmatched call is logged with a stack trace and ignored, so the count never goes
        // negative.
        if (mBlindsSuppressCount == 0) {
            Log.e(LockScreen.TAG, "Tried to reenableBlinds() when they are not suppressed", new Exception());
        } else {
            --mBlindsSuppressCount;
            // On the last matching call the snapshot is rebuilt after the current frame, and
            // mWaitingForDrawingCache keeps normal mode until then, so the blinds never use a
            // stale snapshot; this needs setFrameRenderer to have been called.
            if (mBlindsSuppressCount == 0) {
                // Make sure the drawing cache is updated.
                mFrameRenderer.runAfterCurrentFrameRendered(mUpdateDrawingCacheRunnable);
                mWaitingForDrawingCache = true;
            }
        }
    }
}
