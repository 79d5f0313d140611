/*
 * Animates and draws the blinds for BlindsRelativeLayout from a snapshot bitmap. The bitmap is cut
 * into getNumberOfBlinds() horizontal strips. Each strip turns about its horizontal axis and twists
 * about its vertical axis, both angles riding damped springs toward the angles a press gives the
 * strips it moves: the forward rotation, and a twist following the press x from minus to plus the
 * maximum sideways rotation. A release lets the springs pull back flat, kicked by the release speed
 * when one is handed over, and the exit transition turns every strip edge-on over the unlock
 * duration and then tells the listener once. Strips are drawn through a Camera with angle-dependent
 * lighting, drop shadows, strokes, a simple and an expanding fade and an optional outline of the
 * strips a press moves. Times are milliseconds of the caller's animation clock, angles degrees.
 */
package com.velnenor.lockscreen.widget.blindslayout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sonyericsson.lockscreen.util.MetricUtils;

/**
 * A {@link BlindsDrawer} that moves the blinds on springs and draws them in perspective.
 */

public class RealBlindsDrawer implements BlindsDrawer {

    /** Angle, in degrees, the exit transition turns every strip to. */
    private static final float EDGE_ON_DEGREES = 90f;

    /** Longest spring integration step in milliseconds; short steps keep stiff springs stable. */
    private static final long SPRING_STEP_MS = 4;

    /** Longest time one update advances the springs, so a stalled clock cannot stall a frame. */
    private static final long MAX_ADVANCE_MS = 5000;

    /** A spring this close to its target (degrees) and this slow (degrees/s) is at rest. */
    private static final float REST_DEGREES = 0.1f;
    private static final float REST_DEGREES_PER_SECOND = 1f;

    /** The Camera's default 8 inches at 72 dpi, as dp so the perspective is density independent. */
    private static final float CAMERA_DISTANCE_DP = 8 * 72;

    /** Number of brightness steps the lighting filters are created for, once. */
    private static final int LIGHT_LEVELS = 32;

    /** Part of the center-to-edge distance over which a strip fades as the expanding fade passes. */
    private static final float EXPANDING_FADE_WIDTH = 0.5f;

    /** Outline of the strips a press moves, drawn when getDrawAreaOfEffect() is set. */
    private static final int AREA_OF_EFFECT_COLOR = 0xFFFF0000;
    private static final float AREA_OF_EFFECT_STROKE_WIDTH = 4f;

    /**
     * An angle in degrees pulled toward a target by a damped spring.
     */
    private static final class Spring {
        float value;

        /** Degrees per second. */
        float velocity;

        float target;

        /** The value when the exit transition took over. */
        float exitStart;

        /**
         * Advances one semi-implicit Euler step; stiffness is in 1/s^2 and damping in 1/s.
         */
        void step(float seconds, float stiffness, float damping) {
            velocity += (-stiffness * (value - target) - damping * velocity) * seconds;
            value += velocity * seconds;
        }

        /**
         * Snaps the spring onto its target when it is close and slow enough.
         *
         * @return true if the spring is at rest.
         */
        boolean settle() {
            if (Math.abs(value - target) < REST_DEGREES
                    && Math.abs(velocity) < REST_DEGREES_PER_SECOND) {
                value = target;
                velocity = 0f;
                return true;
            }
            return false;
        }
    }

    private final BlindsSettings mSettings;
    private final BlindsDrawerListener mListener;
    private final int mNumberOfBlinds;

    /** Forward rotation of each strip, about its horizontal axis. */
    private final Spring[] mTurns;

    /** Sideways twist of each strip, about its vertical axis. */
    private final Spring[] mTwists;

    /** Normalized press position; x sets the twist, y picks the touched strip. */
    private float mPressX = 0.5f;
    private float mPressY = 0.5f;
    private boolean mPressed;

    /** Strips the current press moves, inclusive; empty when mFirstAffected > mLastAffected. */
    private int mFirstAffected;
    private int mLastAffected = -1;

    /** Release speed in view sizes per second, waiting to be handed to the springs. */
    private boolean mApplySpeed;
    private float mSpeedX;
    private float mSpeedY;
    private long mSpeedTime;

    /** Time of the last update; -1 until the first one. */
    private long mLastTime = -1;

    /** Start of the fades' clock: the press, or the first update if nothing was pressed. */
    private long mFadeStartTime = -1;

    /** Exit transition state; its start is taken from the first update after it was asked for. */
    private boolean mExitActive;
    private long mExitStartTime = -1;
    private boolean mExitFinished;

    /** Drawing tools, made once so that drawing a frame allocates nothing. */
    private final Camera mCamera = new Camera();
    private final Matrix mMatrix = new Matrix();
    private final Rect mSrcRect = new Rect();
    private final RectF mDstRect = new RectF();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadowPaint = new Paint();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAreaPaint = new Paint();

    /** Gray multipliers from black to white, one per brightness step. */
    private final ColorFilter[] mLightFilters = new ColorFilter[LIGHT_LEVELS + 1];

    /**
     * @param settings the look and timing of the blinds; the number of blinds is read once, here.
     * @param listener told once when the exit transition has finished.
     */
    public RealBlindsDrawer(BlindsSettings settings, BlindsDrawerListener listener) {
        mSettings = settings;
        mListener = listener;
        mNumberOfBlinds = Math.max(1, settings.getNumberOfBlinds());
        mTurns = new Spring[mNumberOfBlinds];
        mTwists = new Spring[mNumberOfBlinds];
        for (int i = 0; i < mNumberOfBlinds; i++) {
            mTurns[i] = new Spring();
            mTwists[i] = new Spring();
        }

        float cameraDistance = MetricUtils.dipToPixels(Resources.getSystem().getDisplayMetrics(),
                CAMERA_DISTANCE_DP);
        mCamera.setLocation(0f, 0f, -cameraDistance / 72f);

        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(0f);
        mAreaPaint.setStyle(Paint.Style.STROKE);
        mAreaPaint.setStrokeWidth(AREA_OF_EFFECT_STROKE_WIDTH);
        mAreaPaint.setColor(AREA_OF_EFFECT_COLOR);
        for (int level = 0; level <= LIGHT_LEVELS; level++) {
            int gray = Math.round(255f * level / LIGHT_LEVELS);
            mLightFilters[level] = new LightingColorFilter(Color.rgb(gray, gray, gray), 0);
        }
    }

    @Override
    public void setPressX(float x) {
        mPressX = clamp01(x);
        updateTargets();
    }

    @Override
    public void setPressY(float y) {
        mPressY = clamp01(y);
        updateTargets();
    }

    @Override
    public void setPressed(boolean pressed) {
        mPressed = pressed;
        updateTargets();
    }

    @Override
    public void enableApplySpeed(float xSpeed, float ySpeed, long currentTime) {
        mApplySpeed = true;
        mSpeedX = xSpeed;
        mSpeedY = ySpeed;
        mSpeedTime = currentTime;
    }

    @Override
    public void disableApplySpeed() {
        mApplySpeed = false;
    }

    /**
     * Restarts the springs' and fades' clock at the press; the exit transition ignores it.
     */
    @Override
    public void startAnimation(long currentTime) {
        if (mExitActive) {
            return;
        }
        mLastTime = currentTime;
        mFadeStartTime = currentTime;
        updateTargets();
    }

    /**
     * Hands the strips to the exit transition, which starts at the next update. A layer bitmap
     * cannot be made here, since the drawer never sees the wallpaper, so createLayerBitmap is
     * ignored. Later calls do nothing.
     */
    @Override
    public void startExitTransition(boolean createLayerBitmap) {
        if (mExitActive) {
            return;
        }
        mExitActive = true;
        mExitStartTime = -1;
        mApplySpeed = false;
    }

    /**
     * Advances the springs, or the exit transition, from the last update to currentTime.
     *
     * @return true when every strip is at rest; while pressed, not before the fades have run
     * either, since the layout only asks for frames during a still press while this is false.
     * During the exit transition, false until it ends, when the listener is told once.
     */
    @Override
    public boolean update(long currentTime) {
        if (mLastTime < 0) {
            mLastTime = currentTime;
        }
        if (mFadeStartTime < 0) {
            mFadeStartTime = currentTime;
        }
        boolean atRest = mExitActive ? updateExit(currentTime) : updateSprings(currentTime);
        mLastTime = currentTime;
        return atRest;
    }

    private boolean updateSprings(long currentTime) {
        if (mApplySpeed) {
            // The speed was measured at mSpeedTime, so it is handed over at that point of the step.
            long speedTime = Math.max(mLastTime, Math.min(mSpeedTime, currentTime));
            advanceSprings(speedTime - mLastTime);
            float turnSpeed = mSpeedY * mSettings.getForwardRotation();
            float twistSpeed = mSpeedX * 2f * mSettings.getMaxSidewaysRotationDegrees();
            for (int i = mFirstAffected; i <= mLastAffected; i++) {
                mTurns[i].velocity = turnSpeed;
                mTwists[i].velocity = twistSpeed;
            }
            mApplySpeed = false;
            mLastTime = speedTime;
        }
        boolean atRest = advanceSprings(currentTime - mLastTime);
        return atRest && !(mPressed && isFading(currentTime - mFadeStartTime));
    }

    /**
     * Steps all springs through the given time, stopping early once all are at rest.
     *
     * @return true if all springs are at rest.
     */
    private boolean advanceSprings(long millis) {
        float stiffness = mSettings.getSpringStiffness();
        float damping = mSettings.getSpringDamping();
        long remaining = Math.min(millis, MAX_ADVANCE_MS);
        boolean atRest = settleAll();
        while (remaining > 0 && !atRest) {
            long step = Math.min(remaining, SPRING_STEP_MS);
            for (int i = 0; i < mNumberOfBlinds; i++) {
                mTurns[i].step(step / 1000f, stiffness, damping);
                mTwists[i].step(step / 1000f, stiffness, damping);
            }
            remaining -= step;
            atRest = settleAll();
        }
        return atRest;
    }

    private boolean settleAll() {
        boolean atRest = true;
        for (int i = 0; i < mNumberOfBlinds; i++) {
            atRest &= mTurns[i].settle();
            atRest &= mTwists[i].settle();
        }
        return atRest;
    }

    /**
     * Eases every strip from where it was to edge-on and untwisted over the unlock duration.
     *
     * @return true once the transition has ended.
     */
    private boolean updateExit(long currentTime) {
        if (mExitStartTime < 0) {
            mExitStartTime = currentTime;
            for (int i = 0; i < mNumberOfBlinds; i++) {
                mTurns[i].exitStart = mTurns[i].value;
                mTwists[i].exitStart = mTwists[i].value;
            }
        }
        int duration = mSettings.getUnlockDuration();
        float progress = fadeProgress(currentTime - mExitStartTime, 0, duration);
        float eased = progress * progress * (3f - 2f * progress);
        float edgeOn = mSettings.getForwardRotation() < 0 ? -EDGE_ON_DEGREES : EDGE_ON_DEGREES;
        for (int i = 0; i < mNumberOfBlinds; i++) {
            Spring turn = mTurns[i];
            Spring twist = mTwists[i];
            turn.value = turn.exitStart + (edgeOn - turn.exitStart) * eased;
            twist.value = twist.exitStart * (1f - eased);
            turn.velocity = 0f;
            twist.velocity = 0f;
        }
        if (progress < 1f) {
            return false;
        }
        if (!mExitFinished) {
            mExitFinished = true;
            if (mListener != null) {
                mListener.onExitTransitionFinished();
            }
        }
        return true;
    }

    /**
     * Draws the background layer, then for each strip, from the bottom one up, its drop shadow
     * on the strip below, the lit strip of the bitmap and its stroke, and last the outline of the
     * strips a press moves.
     */
    @Override
    public void drawBlinds(Canvas canvas, Bitmap lockscreenCache) {
        canvas.drawColor(mSettings.getBackgroundLayerColor());
        if (lockscreenCache == null || lockscreenCache.isRecycled()) {
            return;
        }
        int width = lockscreenCache.getWidth();
        int height = lockscreenCache.getHeight();
        long elapsed = mLastTime - mFadeStartTime;
        float alpha = 1f;
        if (mSettings.getSimpleFadeEnabled()) {
            alpha = 1f - fadeProgress(elapsed, mSettings.getTimeUntilSimpleFade(),
                    mSettings.getSimpleFadeDuration());
        }
        float expanded = -1f;
        if (mSettings.getExpandingFadeEnabled()) {
            expanded = fadeProgress(elapsed, mSettings.getTimeUntilExpandingFade(),
                    mSettings.getExpandingFadeDuration());
        }
        boolean shadows = mSettings.getDropShadowEnabled();
        float shadowHeight = mSettings.getMaximumDropShadowHeight();
        int shadowColor = mSettings.getShadowColor();
        int strokeColor = mSettings.getBlindStrokeColor();
        float depthOffset = mSettings.getDepthOffset();
        float lightingFactor = mSettings.getLightingFactor();

        for (int i = mNumberOfBlinds - 1; i >= 0; i--) {
            int top = i * height / mNumberOfBlinds;
            int bottom = (i + 1) * height / mNumberOfBlinds;
            float centerY = (top + bottom) / 2f;
            float stripAlpha = alpha;
            if (expanded >= 0f) {
                // The fade front runs from the middle strip out to the top and bottom ones.
                float distance = Math.abs(centerY / height - 0.5f) * 2f;
                stripAlpha *= clamp01((distance + EXPANDING_FADE_WIDTH
                        - expanded * (1f + EXPANDING_FADE_WIDTH)) / EXPANDING_FADE_WIDTH);
            }
            if (stripAlpha <= 0f || bottom <= top) {
                continue;
            }
            float turn = mTurns[i].value;
            float twist = mTwists[i].value;
            double turnRadians = Math.toRadians(turn);
            float tilt = Math.abs((float) Math.sin(turnRadians));

            // The shadow lies on the strip below, showing as this strip turns away from it.
            if (shadows && tilt > 0f) {
                mShadowPaint.setColor(shadowColor);
                mShadowPaint.setAlpha(Math.round(Color.alpha(shadowColor) * stripAlpha));
                canvas.drawRect(0, bottom, width, bottom + shadowHeight * tilt, mShadowPaint);
            }

            mCamera.save();
            mCamera.translate(0f, 0f, depthOffset * tilt);
            mCamera.rotateX(turn);
            mCamera.rotateY(twist);
            mCamera.getMatrix(mMatrix);
            mCamera.restore();
            mMatrix.preTranslate(-width / 2f, -centerY);
            mMatrix.postTranslate(width / 2f, centerY);

            // A flat strip keeps the snapshot's colors; turning away darkens it, and the lighting
            // factor is the part of the light it keeps anyway, so a higher factor is brighter.
            float facing = (float) (Math.cos(turnRadians) * Math.cos(Math.toRadians(twist)));
            float light = clamp01(facing + lightingFactor * (1f - facing));
            mBitmapPaint.setColorFilter(mLightFilters[Math.round(light * LIGHT_LEVELS)]);
            mBitmapPaint.setAlpha(Math.round(255 * stripAlpha));
            mStrokePaint.setColor(strokeColor);
            mStrokePaint.setAlpha(Math.round(Color.alpha(strokeColor) * stripAlpha));
            mSrcRect.set(0, top, width, bottom);
            mDstRect.set(mSrcRect);

            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawBitmap(lockscreenCache, mSrcRect, mDstRect, mBitmapPaint);
            canvas.drawRect(mDstRect, mStrokePaint);
            canvas.restore();
        }

        if (mSettings.getDrawAreaOfEffect() && mPressed && !mExitActive
                && mFirstAffected <= mLastAffected) {
            canvas.drawRect(0, mFirstAffected * height / mNumberOfBlinds, width,
                    (mLastAffected + 1) * height / mNumberOfBlinds, mAreaPaint);
        }
    }

    /**
     * Works out which strips the press moves, from getBlindsAffectedByTouch()'s code, and sets
     * the spring targets: the forward rotation and the press x's twist for those strips while
     * pressed, flat for all others.
     */
    private void updateTargets() {
        if (mExitActive) {
            return;
        }
        int touched = Math.min(mNumberOfBlinds - 1, (int) (mPressY * mNumberOfBlinds));
        switch (mSettings.getBlindsAffectedByTouch()) {
            case 1:
                mFirstAffected = touched;
                mLastAffected = touched;
                break;
            case 2:
                mFirstAffected = Math.max(0, touched - 1);
                mLastAffected = Math.min(mNumberOfBlinds - 1, touched + 1);
                break;
            case 3:
                mFirstAffected = 0;
                mLastAffected = mNumberOfBlinds - 1;
                break;
            default:
                mFirstAffected = 0;
                mLastAffected = -1;
                break;
        }
        float turn = mSettings.getForwardRotation();
        float twist = (2f * mPressX - 1f) * mSettings.getMaxSidewaysRotationDegrees();
        for (int i = 0; i < mNumberOfBlinds; i++) {
            boolean moved = mPressed && i >= mFirstAffected && i <= mLastAffected;
            mTurns[i].target = moved ? turn : 0f;
            mTwists[i].target = moved ? twist : 0f;
        }
    }

    /**
     * True while a fade that is enabled has not finished, counting its delay.
     */
    private boolean isFading(long elapsed) {
        return (mSettings.getSimpleFadeEnabled() && elapsed
                        < mSettings.getTimeUntilSimpleFade() + mSettings.getSimpleFadeDuration())
                || (mSettings.getExpandingFadeEnabled() && elapsed
                        < mSettings.getTimeUntilExpandingFade()
                        + mSettings.getExpandingFadeDuration());
    }

    /**
     * Progress from 0 to 1 of something that starts after delay and lasts duration milliseconds.
     */
    private static float fadeProgress(long elapsed, int delay, int duration) {
        if (elapsed < delay) {
            return 0f;
        }
        return duration > 0 ? clamp01((elapsed - delay) / (float) duration) : 1f;
    }

    /** Clamps to [0, 1], taking NaN (e.g. from a view of zero size) as 0. */
    private static float clamp01(float value) {
        return value > 0f ? (value < 1f ? value : 1f) : 0f;
    }
}
