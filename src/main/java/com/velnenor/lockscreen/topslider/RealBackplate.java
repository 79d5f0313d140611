/*
 * Draws a backplate drawable that is revealed vertically from its middle, a row of repeated
 * direction arrows, and an optional colour overlay on the plate. The opened factor runs from 0 to
 * 1 and sets how much of the plate shows. setOpened hands each open or close transition to the
 * BackplateAnimator, which drives it back through setOpenedFactor. The highlight position is swept
 * the same way through setHighlightPosition. Arrows appear only after setArrowRange and are tinted
 * by their distance from the highlight. Settings and an animator must be set before setOpened,
 * setAnimatedHighlightEnabled or setAnimatorListener are called.
 */
package com.velnenor.lockscreen.topslider;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.lockscreen.util.ViewUtils;
import com.sonyericsson.lockscreen.uxpnxt.R;

/**
 * 
 * The backplate view which draws the backplate and the arrows. This component
 * also starts the open / close animations .
 */
public class RealBackplate extends View implements Backplate {

    private static final PorterDuff.Mode COLOR_OVERLAY_MODE = PorterDuff.Mode.OVERLAY;

    /**
     * (int)(0.25f * 255f) truncates 63.75 to 63, the alpha written into every overlay colour.
     */
    private static final int COLOR_OVERLAY_ALPHA = (int) (0.25f * 255.0f);

    /**
     * Sentinel for "no arrows"; isArrowRangeSet refuses to draw while the direction holds it.
     */
    private static final int ARROW_DIRECTION_UNSET = 0;

    private static final boolean DEBUG_DRAW = false;

    private TopSliderSettings mTopSliderSettings;

    private BackplateListener mBackplateListener;

    private final Drawable mBackplateDrawable;

    private final Drawable mArrowRight;

    private final Drawable mArrowRightOverlay;

    private final Drawable mArrowLeft;

    private final Drawable mArrowLeftOverlay;

    // Currently active arrow drawables. Set only when there is an arrow range.
    private Drawable mActiveArrow;

    private Drawable mActiveArrowOverlay;

    private boolean mOverlayColorEnabled;

    /**
     * Stored with its alpha already replaced by COLOR_OVERLAY_ALPHA, so getOverlayColor returns
     * the altered value, not the one passed in.
     */
    private int mOverlayColor;

    /**
     * 0 means fully closed, so nothing is drawn; 1 means fully open. Listener callbacks fire only
     * when the value crosses exactly 1.0.
     */
    private float mOpenedFactor;

    private boolean mOpened;

    private int mArrowRangeLeft;

    private int mArrowRangeRight;

    private int mArrowDirection;

    private boolean mFadeArrowsBehindHighlight;

    /**
     * Absolute x of the highlight within this view. It is NEGATIVE_INFINITY when cleared, so no
     * arrow lies near it.
     */
    private float mHighlightPosition;

    private Animator.AnimatorListener mAnimatorListener;

    private BackplateAnimator mBackplateAnimator;

    /**
     * Scratch buffer shared by every coordinate transform call instead of allocating one each
     * time.
     */
    private int[] mXYArray = new int[2];

    /**
     * A view containing the background graphic for active areas ("backplates")
     */
    public RealBackplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackplateDrawable = getResources().getDrawable(R.drawable.backplate);
        mArrowLeft = getResources().getDrawable(R.drawable.arrows_swipe_camera_off);
        mArrowLeftOverlay = getResources().getDrawable(R.drawable.arrows_swipe_camera_overlay);
        mArrowRight = getResources().getDrawable(R.drawable.arrows_swipe_music_off);
        mArrowRightOverlay = getResources().getDrawable(R.drawable.arrows_swipe_music_overlay);
        mArrowDirection = ARROW_DIRECTION_UNSET;
        // Starts with no highlight, so arrows drawn before any highlight is set get an overlay
        // alpha of zero.
        clearHighlight();
    }

    public RealBackplate(Context context, TopSliderSettings settings, BackplateAnimator animator) {
        this(context, null);

        // Wires the collaborators that setOpened and the highlight methods use without null
        // checks.
        setTopSliderSettings(settings);
        setBackplateAnimator(animator);
    }

    public void setTopSliderSettings(TopSliderSettings topSliderSettings) {
        mTopSliderSettings = topSliderSettings;
    }

    public void setBackplateAnimator(BackplateAnimator backplateAnimator) {
        mBackplateAnimator = backplateAnimator;
    }

    @Override
    public int getOverlayColor() {
        return mOverlayColor;
    }

    @Override
    public void setOverlayColor(int overlayColor) {
        updateOverlayColor(mOverlayColorEnabled, overlayColor);
    }

    @Override
    public boolean getOverlayColorEnabled() {
        return mOverlayColorEnabled;
    }

    @Override
    public void setOverlayColorEnabled(boolean overlayColorEnabled) {
        updateOverlayColor(overlayColorEnabled, mOverlayColor);
    }

    private void updateOverlayColor(boolean overlayColorEnabled, int overlayColor) {
        // The incoming colour is compared before its alpha is replaced. Any colour whose alpha
        // isn't 63 therefore counts as a change and reapplies the filter, while equal inputs skip
        // the invalidate.
        if (mOverlayColorEnabled != overlayColorEnabled || overlayColor != mOverlayColor) {
            mOverlayColorEnabled = overlayColorEnabled;
            // Keeps only the RGB parts; for example, 0xFFFF0000 becomes red at alpha 63 and is
            // blended onto the plate with OVERLAY.
            mOverlayColor = Color.argb(COLOR_OVERLAY_ALPHA, Color.red(overlayColor), Color.green(overlayColor), Color.blue(overlayColor));
            if (mOverlayColorEnabled) {
                mBackplateDrawable.setColorFilter(mOverlayColor, COLOR_OVERLAY_MODE);
            } else {
                mBackplateDrawable.clearColorFilter();
            }

            invalidate();
        }
    }

    @Override
    public float getOpenedFactor() {
        return mOpenedFactor;
    }

    @Override
    public void setOpenedFactor(float openedFactor) {
        // Only a step onto exactly 1.0, such as 0.97 then 1.0, reports fully opened. A step from
        // 1.0 to any lower value reports closing, and repeated 1.0 values report nothing.
        if (mOpenedFactor < 1.0f && openedFactor == 1.0f) {
            if (mBackplateListener != null) {
                mBackplateListener.onBackplateFullyOpened(this);
            }
        } else if (mOpenedFactor == 1.0f && openedFactor < 1.0f) {
            if (mBackplateListener != null) {
                mBackplateListener.onBackplateClosing(this);
            }
        }
        mOpenedFactor = openedFactor;
        invalidate();
    }

    @Override
    public boolean getOpened() {
        return mOpened;
    }

    @Override
    public void setOpened(boolean opened) {
        mOpened = opened;
        // Cancelling first stops an earlier open or close animation from still writing
        // openedFactor while the new one runs.
        mBackplateAnimator.cancelOpenAnimation();

        float newFactor = opened ? 1f : 0f;
        float delta = Math.abs(newFactor - mOpenedFactor);
        // Duration scales with the remaining distance. With a 300 ms opening time and a current
        // factor of 0.4, opening takes 0.6 × 300 = 180 ms, and closing from there takes 120 ms.
        long backplateTime = (long)(mTopSliderSettings.getBackplateOpeningTimeInMs() * delta);

        // Starts from the current factor, so a reversal in the middle of an animation continues
        // from where it is instead of jumping.
        mBackplateAnimator.startOpenAnimation(this, mOpenedFactor, newFactor, backplateTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A fully closed plate draws nothing, arrows included.
        if (mOpenedFactor != 0f) {

            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();

            int width = getWidth();
            int height = getHeight();

            int drawnWidth = width - paddingLeft - paddingRight;
            int drawnHeight = height - paddingTop - paddingBottom;

            // Calculate the clipping rectangle. The top and bottom are reduced depending on the
            // mOpenedFactor, ranging from no margin (mOpenedFactor == 1) to 50% of the height
            // (mOpenedFactor == 0)
            int verticalMargin = (int)((drawnHeight / 2) * (1f - mOpenedFactor));

            // For example, with drawnHeight 100 and factor 0.25 the margin is (100/2) × 0.75 = 37,
            // so the visible band runs from paddingTop+37 to paddingTop+63. The integer division
            // rounds odd heights down before halving.
            int top = paddingTop + verticalMargin;
            int bottom = paddingTop + drawnHeight - verticalMargin;

            // Saved so the clip is undone in finally even if drawing throws.
            canvas.save(Canvas.CLIP_SAVE_FLAG);

            try {
                // Clips only the top and bottom, across the full width. The plate keeps its full
                // padded bounds, so it is revealed rather than squeezed.
                canvas.clipRect(0, top, width, bottom);

                mBackplateDrawable.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
                mBackplateDrawable.draw(canvas);

                // The arrows share the clip and are revealed together with the plate.
                drawArrows(canvas, paddingLeft, paddingTop, drawnWidth, drawnHeight);
            } finally {
                canvas.restore();
            }
        }
    }

    /**
     * Tiles the active arrow every interArrowDist pixels across the arrow range. left and top are
     * the padded origin, and width and height the padded size.
     */
    private void drawArrows(Canvas canvas, int left, int top, int width, int height) {
        if (isArrowRangeSet()) {
            int interArrowDist = mTopSliderSettings.getInterArrowDistanceInPx();
            int maxHighlight = mTopSliderSettings.getArrowHighlightWidthInPx();

            int arrowHeight = height;

            int arrowWidth = mActiveArrow.getIntrinsicWidth();
            // Bounds are set once at the padded origin; each arrow is placed by translating the
            // canvas, not by moving the bounds.
            mActiveArrow.setBounds(left, top, left + arrowWidth, top + arrowHeight);
            mActiveArrowOverlay.setBounds(left, top, left + arrowWidth, top + arrowHeight);

            int startPosition = 0;
            
            if (mArrowDirection == Backplate.ARROW_DIRECTION_LEFT) {
                // Since we are iterating from left to right the arrow tips are located at the end
                // of the arrows. Adjust the start position so that the arrows line up with the
                // right edge.
                int adjustedWidth = width - arrowWidth;
                // Example with width 200, arrow width 24 and spacing 30: adjustedWidth is 176 and
                // 176 % 30 = 26, so the last arrow is at 150. The start is then 176 − 150 − 30 =
                // −4, and the arrow at −4 + 6×30 = 176 ends exactly at the right edge.
                int lastArrowPosition = adjustedWidth - adjustedWidth % interArrowDist;
                startPosition = adjustedWidth - lastArrowPosition - interArrowDist;
            }

            // Snaps the range's left edge down to a multiple of the spacing, so arrows keep fixed
            // positions as the range changes. For example, range left 70, spacing 30 and
            // startPosition 0 give 60.
            int startingX = startPosition + mArrowRangeLeft - mArrowRangeLeft % interArrowDist;

            canvas.save(Canvas.MATRIX_SAVE_FLAG);

            try {
                int x = startingX;

                canvas.translate(x, 0);

                // An arrow is drawn while its centre is left of the range's right edge. So one may
                // start before mArrowRangeLeft or extend past mArrowRangeRight.
                while (x + arrowWidth / 2 < mArrowRangeRight) {
                    int arrowCenterAbs = x + arrowWidth / 2;
                    float toHighlight = arrowCenterAbs - mHighlightPosition;
                    float toHighlightAbs = Math.abs(toHighlight);
                    // Multiplying by the direction constant makes the sign depend on the arrow
                    // direction; only positive values are faded below.
                    float toHighlightDir = -mArrowDirection * toHighlight;

                    float fadeToAlpha = mTopSliderSettings.getArrowFadeAwayDistanceInPx();

                    float mainAlpha = 1.0f;

                    // With fading on, arrows within fadeToAlpha on the positive side fade
                    // linearly, and farther ones vanish. For example, a fade distance of 60 and a
                    // distance of 15 give 0.75.
                    if (mFadeArrowsBehindHighlight && toHighlightDir > 0 && toHighlightDir < fadeToAlpha) {
                        mainAlpha = 1.0f - toHighlightAbs / fadeToAlpha;
                    } else if (mFadeArrowsBehindHighlight && toHighlightDir > fadeToAlpha) {
                        mainAlpha = 0.0f;
                    }

                    float alpha = 0.0f;

                    // The overlay glow falls off linearly on either side of the highlight. For
                    // example, a highlight width of 40 and a distance of 10 give 0.75; at 40 or
                    // beyond it is zero.
                    if (toHighlightAbs < maxHighlight) {
                        alpha = 1.0f - toHighlightAbs / maxHighlight;
                    }

                    mActiveArrow.setAlpha((int)(mainAlpha * 255.0f));
                    mActiveArrow.draw(canvas);

                    // The overlay alpha is multiplied by the main alpha, so a faded arrow never
                    // shows its glow.
                    mActiveArrowOverlay.setAlpha((int)(alpha * mainAlpha * 255.0f));
                    mActiveArrowOverlay.draw(canvas);

                    x += interArrowDist;
                    // x tracks the absolute position used in the distance maths, while the
                    // translate moves the drawing by the same step.
                    canvas.translate(interArrowDist, 0);
                }
            } finally {
                canvas.restore();
            }
        }
    }

    /**
     * All four conditions are needed: a non-empty range, the drawables chosen by setArrowRange,
     * and a direction. clearArrows breaks all of them.
     */
    private boolean isArrowRangeSet() {
        return mArrowRangeLeft < mArrowRangeRight
                && mActiveArrow != null
                && mActiveArrowOverlay != null
                && mArrowDirection != ARROW_DIRECTION_UNSET;
    }

    /**
     * @see View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is the plate's intrinsic size plus padding; ViewUtils then reconciles
        // it with the measure spec and the suggested minimum.
        int measuredWidth = getPaddingLeft() + mBackplateDrawable.getIntrinsicWidth() + getPaddingRight();
        int measuredHeight = getPaddingTop() + mBackplateDrawable.getIntrinsicHeight() + getPaddingBottom();
        measuredWidth = ViewUtils.getMeasuredSize(measuredWidth, widthMeasureSpec, getSuggestedMinimumWidth());
        measuredHeight = ViewUtils.getMeasuredSize(measuredHeight, heightMeasureSpec, getSuggestedMinimumHeight());
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setArrowRange(int xMin, int xMax, int direction) {
        // Picks the matching drawable pair. Anything other than the two direction constants throws
        // before any field changes.
        if (direction == ARROW_DIRECTION_RIGHT) {
            mActiveArrow = mArrowRight;
            mActiveArrowOverlay = mArrowRightOverlay;
        } else if (direction == ARROW_DIRECTION_LEFT) {
            mActiveArrow = mArrowLeft;
            mActiveArrowOverlay = mArrowLeftOverlay;
        } else {
            throw new IllegalArgumentException("direction must be " +
                    "Backplate.ARROW_DIRECTION_LEFT or " +
                    "Backplate.ARROW_DIRECTION_RIGHT");
        }

        // The coordinates are in this view's x space; xMin >= xMax leaves the range unset, so
        // nothing is drawn.
        mArrowRangeLeft = xMin;
        mArrowRangeRight = xMax;
        mArrowDirection = direction;
        invalidate();
    }

    @Override
    public void clearArrows() {
        mActiveArrow = null;
        mActiveArrowOverlay = null;
        mArrowRangeLeft = 0;
        mArrowRangeRight = 0;
        mArrowDirection = ARROW_DIRECTION_UNSET;
        invalidate();
    }

    @Override
    public void setAnimatedHighlightEnabled(boolean enabled) {
        // Does nothing without an arrow range, not even cancelling a running highlight.
        if (isArrowRangeSet()) {
            // Always stops any sweep and clears the highlight first, so disabling leaves no
            // highlight behind.
            cancelHighlightAnimation();

            if (enabled) {
                int from;
                int to;

                if (mArrowDirection == ARROW_DIRECTION_RIGHT) {
                    from = 0;
                    // Sweeps across the full view width in the arrow direction; for example, width
                    // 480 moves the highlight from 0 to 480. It depends on the view having been
                    // laid out, since an unmeasured width is 0.
                    to = getWidth();
                } else { // mArrowDirection == ARROW_DIRECTION_LEFT
                    from = getWidth();
                    to = 0;
                }

                long durationInMs = mTopSliderSettings.getBackplateHighlightAnimationTimeInMs();

                mBackplateAnimator.startHighlightAnimation(this, from, to, durationInMs);
            }
        }
    }

    private void cancelHighlightAnimation() {
        mBackplateAnimator.cancelHighlightAnimation();

        clearHighlight();
    }

    @Override
    public void clearHighlight() {
        // Negative infinity puts every arrow infinitely far from the highlight, which gives a zero
        // overlay alpha in drawArrows.
        mHighlightPosition = Float.NEGATIVE_INFINITY;
        invalidate();
    }

    @Override
    public void setHighlightPosition(float position) {
        mHighlightPosition = position;
        invalidate();
    }

    @Override
    public float getHighlightPosition() {
        return mHighlightPosition;
    }

    @Override
    public void setFadeArrowsBehindHighlight(boolean fadeArrowsBehindHighlight) {
        mFadeArrowsBehindHighlight = fadeArrowsBehindHighlight;
        invalidate();
    }

    @Override
    public boolean getFadeArrowsBehindHighlight() {
        return mFadeArrowsBehindHighlight;
    }

    @Override
    public Animator.AnimatorListener getAnimatorListener() {
        return mAnimatorListener;
    }

    @Override
    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListener = listener;
        // The animator attaches the listener only to animations it starts after this call.
        mBackplateAnimator.setAnimatorListener(listener);
    }

    public BackplateListener getBackplateListener() {
        return mBackplateListener;
    }

    @Override
    public void setBackplateListener(BackplateListener backplateListener) {
        mBackplateListener = backplateListener;
    }

    @Override
    public float topSliderIconXToBackplateX(TopSliderIcon icon, float x) {
        // Converts an x in the icon's coordinates into this view's coordinates.
        return ViewUtils.transformXCoordinateToOtherView(icon, x, this, mXYArray);
    }

    @Override
    public float topSliderIconYToBackplateY(TopSliderIcon icon, float y) {
        return ViewUtils.transformYCoordinateToOtherView(icon, y, this, mXYArray);
    }

}
