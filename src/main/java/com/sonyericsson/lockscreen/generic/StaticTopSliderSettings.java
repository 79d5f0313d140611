/*
 * Fixed top slider settings for a phone's screen: distances are given in dp and turned into pixels
 * for the display once, at construction; times are in milliseconds.
 */
package com.sonyericsson.lockscreen.generic;

import android.util.DisplayMetrics;

import com.sonyericsson.lockscreen.util.MetricUtils;
import com.velnenor.lockscreen.topslider.TopSliderSettings;

/**
 * Every value is fixed when the object is built, so an instance stays tied to the display metrics
 * it was given; a change of density needs a new instance.
 */
public class StaticTopSliderSettings implements TopSliderSettings {

    /**
     * Sizes in dp, read only by the constructor, which turns each one into pixels once.
     */
    private static final float DP_INACTIVITY_MOVEMENT_THRESHOLD = 10;
    private static final float DP_ALLOWED_DISTANCE_FROM_BACKPLATE_EDGES = 60;
    private static final float DP_ARROW_HIGHLIGHT_WIDTH = 48;
    private static final float DP_INTER_ARROW_DISTANCE = 16;
    private static final float DP_ARROW_FADE_AWAY_DISTANCE = 32;
    private static final float DP_MUSIC_ICON_DRAGINESS = 24;

    /**
     * Durations in milliseconds, returned as they are: unlike the sizes, they do not depend on the
     * display.
     */
    private static final long BACKPLATE_OPENING_TIME_IN_MS = 300;
    private static final long BACKPLATE_HIGHLIGHT_ANIMATION_TIME_IN_MS = 1000;
    private static final long INACTIVITY_TIMEOUT_IN_MS = 1500;

    private final int mInactivityMovementThresholdInPx;
    /**
     * Kept as the unrounded float from MetricUtils.dipToPixels, unlike the int sizes, since its
     * getter returns a float.
     */
    private final float mAllowedDistanceFromBackplateEdges;
    private final int mArrowHighlightWidthInPx;
    private final int mInterArrowDistanceInPx;
    private final int mArrowFadeAwayDistanceInPx;
    private final int mMusicIconDraginessInPx;

    /**
     * The metrics are read only here and not kept, so every getter just returns a stored value and
     * later changes to the metrics object have no effect.
     */
    public StaticTopSliderSettings(DisplayMetrics displayMetrics) {
        mInactivityMovementThresholdInPx = toPixels(displayMetrics, DP_INACTIVITY_MOVEMENT_THRESHOLD);
        mAllowedDistanceFromBackplateEdges = MetricUtils.dipToPixels(displayMetrics,
                DP_ALLOWED_DISTANCE_FROM_BACKPLATE_EDGES);
        mArrowHighlightWidthInPx = toPixels(displayMetrics, DP_ARROW_HIGHLIGHT_WIDTH);
        mInterArrowDistanceInPx = toPixels(displayMetrics, DP_INTER_ARROW_DISTANCE);
        mArrowFadeAwayDistanceInPx = toPixels(displayMetrics, DP_ARROW_FADE_AWAY_DISTANCE);
        mMusicIconDraginessInPx = toPixels(displayMetrics, DP_MUSIC_ICON_DRAGINESS);
    }

    /**
     * Math.round rounds to the nearest pixel with halves going up: a converted 7.5 gives 8 and
     * 7.49 gives 7, so a result under 0.5 gives 0.
     */
    private static int toPixels(DisplayMetrics displayMetrics, float dp) {
        return Math.round(MetricUtils.dipToPixels(displayMetrics, dp));
    }

    @Override
    public int getInactivityMovementThresholdInPx() {
        return mInactivityMovementThresholdInPx;
    }

    @Override
    public float getAllowedDistanceFromBackplateEdges() {
        return mAllowedDistanceFromBackplateEdges;
    }

    @Override
    public int getArrowHighlightWidthInPx() {
        return mArrowHighlightWidthInPx;
    }

    @Override
    public int getInterArrowDistanceInPx() {
        return mInterArrowDistanceInPx;
    }

    @Override
    public int getArrowFadeAwayDistanceInPx() {
        return mArrowFadeAwayDistanceInPx;
    }

    @Override
    public int getMusicIconDraginessInPx() {
        return mMusicIconDraginessInPx;
    }

    /**
     * The three time getters return their constants directly; they have no matching fields.
     */
    @Override
    public long getBackplateOpeningTimeInMs() {
        return BACKPLATE_OPENING_TIME_IN_MS;
    }

    @Override
    public long getBackplateHighlightAnimationTimeInMs() {
        return BACKPLATE_HIGHLIGHT_ANIMATION_TIME_IN_MS;
    }

    @Override
    public long getInactivityTimeoutInMs() {
        return INACTIVITY_TIMEOUT_IN_MS;
    }
}
