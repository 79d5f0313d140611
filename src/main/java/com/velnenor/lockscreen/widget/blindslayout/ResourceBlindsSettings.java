/*
 * Blinds settings for the lock screen: the number of blinds, which blinds a touch moves and the
 * maximum sideways twist come from resources, the rest are constants. Lengths are given in dp and
 * turned into pixels for the display at construction.
 */
package com.velnenor.lockscreen.widget.blindslayout;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.sonyericsson.lockscreen.util.MetricUtils;
import com.sonyericsson.lockscreen.uxpnxt.R;

/**
 * Every value is fixed once the constructor returns: the resource-backed and pixel fields are
 * final, and each getter only returns a field, a constant or a literal, so an instance reflects
 * the resources and display metrics it was built with.
 */
public class ResourceBlindsSettings implements BlindsSettings {

    /**
     * In degrees, and returned as an int, while the sideways limit comes from a resource as a
     * float.
     */
    private static final int FORWARD_ROTATION_DEGREES = 60;
    /**
     * The DP_ constants are lengths in dp, or dp per second for the unlock velocity. They are
     * never returned directly, only after conversion in the constructor.
     */
    private static final float DP_DEPTH_OFFSET = 40;
    private static final float DP_MAXIMUM_DROP_SHADOW_HEIGHT = 8;
    private static final float LIGHTING_FACTOR = 0.5f;
    private static final int BLIND_STROKE_COLOR = 0x40000000;
    private static final int SHADOW_COLOR = 0x80000000;
    private static final int BACKGROUND_LAYER_COLOR = 0xFF000000;
    /**
     * The times in this block are in milliseconds and are returned without conversion.
     */
    private static final int UNLOCK_DURATION_IN_MS = 400;
    private static final long BLINDS_TAP_TIMEOUT_IN_MS = 200;
    private static final float DP_UNLOCK_DISTANCE = 100;
    private static final float DP_PER_SECOND_VELOCITY_TO_UNLOCK = 500;
    private static final float SPRING_STIFFNESS = 200;
    private static final float SPRING_DAMPING = 20;
    private static final int TIME_UNTIL_SIMPLE_FADE_IN_MS = 3000;
    private static final int SIMPLE_FADE_DURATION_IN_MS = 1000;
    private static final int TIME_UNTIL_EXPANDING_FADE_IN_MS = 3000;
    private static final int EXPANDING_FADE_DURATION_IN_MS = 1000;

    /**
     * The fraction resource is read against a base of 100, so "20%" is 20 degrees.
     */
    private static final int DEGREES_BASE = 100;

    private final int mNumberOfBlinds;
    private final int mBlindsAffectedByTouch;
    private final float mMaxSidewaysRotationDegrees;
    private final float mDepthOffset;
    private final float mMaximumDropShadowHeight;
    private final float mUnlockDistance;
    private final float mVelocityToUnlock;

    /**
     * Reads three resources and converts four dp constants. getInteger and getFraction throw
     * Resources.NotFoundException if an id is missing from the Resources passed in, so
     * construction fails rather than falling back to a default.
     */
    public ResourceBlindsSettings(Resources resources) {
        mNumberOfBlinds = resources.getInteger(R.integer.number_of_blinds);
        mBlindsAffectedByTouch = resources.getInteger(R.integer.blinds_affected_by_touch);
        // getFraction multiplies a "%" fraction by the first base and a "%p" fraction by the
        // second. With both set to 100, "20%" and "20%p" both give 20 degrees.
        mMaxSidewaysRotationDegrees = resources.getFraction(R.fraction.max_sideways_rotation_degrees,
                DEGREES_BASE, DEGREES_BASE);

        // The metrics belong to the Resources passed in, so the pixel values match that display at
        // construction and are not updated afterwards.
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        mDepthOffset = MetricUtils.dipToPixels(displayMetrics, DP_DEPTH_OFFSET);
        mMaximumDropShadowHeight = MetricUtils.dipToPixels(displayMetrics,
                DP_MAXIMUM_DROP_SHADOW_HEIGHT);
        mUnlockDistance = MetricUtils.dipToPixels(displayMetrics, DP_UNLOCK_DISTANCE);
        // The same length conversion is applied to a speed: dp per second become pixels per
        // second, since the time part is left unchanged.
        mVelocityToUnlock = MetricUtils.dipToPixels(displayMetrics, DP_PER_SECOND_VELOCITY_TO_UNLOCK);
    }

    @Override
    public int getForwardRotation() {
        return FORWARD_ROTATION_DEGREES;
    }

    @Override
    public float getMaxSidewaysRotationDegrees() {
        return mMaxSidewaysRotationDegrees;
    }

    @Override
    public float getDepthOffset() {
        return mDepthOffset;
    }

    @Override
    public float getMaximumDropShadowHeight() {
        return mMaximumDropShadowHeight;
    }

    @Override
    public boolean getDropShadowEnabled() {
        return true;
    }

    @Override
    public float getLightingFactor() {
        return LIGHTING_FACTOR;
    }

    @Override
    public boolean getDrawAreaOfEffect() {
        return false;
    }

    @Override
    public int getBlindStrokeColor() {
        return BLIND_STROKE_COLOR;
    }

    @Override
    public int getShadowColor() {
        // The drop-shadow test in this document finds shadow rectangles by the RGB part of this
        // value, masked with 0xFFFFFF, so changing it changes what that test looks for.
        return SHADOW_COLOR;
    }

    @Override
    public int getNumberOfBlinds() {
        return mNumberOfBlinds;
    }

    @Override
    public boolean getMultiTouchAllowedInUnlock() {
        return false;
    }

    @Override
    public int getUnlockDuration() {
        // The blinds unlock test checks that the activity finishes no sooner than this many
        // milliseconds after the finger is lifted.
        return UNLOCK_DURATION_IN_MS;
    }

    @Override
    public long getBlindsTapTimeoutInMs() {
        return BLINDS_TAP_TIMEOUT_IN_MS;
    }

    @Override
    public float getUnlockDistance() {
        return mUnlockDistance;
    }

    @Override
    public float getVelocityToUnlock() {
        return mVelocityToUnlock;
    }

    @Override
    public int getBackgroundLayerColor() {
        return BACKGROUND_LAYER_COLOR;
    }

    @Override
    public boolean getSimpleFadeEnabled() {
        return true;
    }

    @Override
    public float getSpringStiffness() {
        return SPRING_STIFFNESS;
    }

    @Override
    public float getSpringDamping() {
        return SPRING_DAMPING;
    }

    @Override
    public int getSimpleFadeDuration() {
        return SIMPLE_FADE_DURATION_IN_MS;
    }

    @Override
    public int getTimeUntilSimpleFade() {
        return TIME_UNTIL_SIMPLE_FADE_IN_MS;
    }

    @Override
    public int getTimeUntilExpandingFade() {
        return TIME_UNTIL_EXPANDING_FADE_IN_MS;
    }

    @Override
    public boolean getExpandingFadeEnabled() {
        return true;
    }

    @Override
    public int getExpandingFadeDuration() {
        return EXPANDING_FADE_DURATION_IN_MS;
    }

    @Override
    public int getBlindsAffectedByTouch() {
        // Returned as a plain integer with no range check, so zero or a count above
        // getNumberOfBlinds is passed on unchanged.
        return mBlindsAffectedByTouch;
    }
}
