/*
 * Shared touch handling for the two top-slider icons. A touch down opens the backplate, forces
 * both icons to draw without highlight and suppresses the blinds. Each move checks how far the
 * finger is vertically from the backplate and ends the drag early when it is too far. Up or abort
 * returns the arrow range, highlight modes, icon alpha and the drawables captured at construction
 * to their defaults. Subclasses choose the arrow direction, swap drawables on down, and close the
 * backplate and re-enable the blinds themselves, because the reset here does neither.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.lockscreen.topslider.Backplate;
import com.velnenor.lockscreen.topslider.IconTouchStrategy;
import com.velnenor.lockscreen.topslider.TopSliderIcon;
import com.velnenor.lockscreen.topslider.TopSliderSettings;
import com.velnenor.lockscreen.topslider.WidgetSlider;
import com.velnenor.lockscreen.widget.blindslayout.BlindsManager;

/**
 * This class handles the base state machine that the left and right icons use.
 */
public abstract class BaseIconTouchStrategy implements IconTouchStrategy {

    protected final Backplate mBackplate;
    protected final TopSliderIcon mRightIcon;
    protected final TopSliderIcon mLeftIcon;
    protected final View mClockWidget;
    protected final View mMusicWidget;

    protected final WidgetSlider mWidgetSlider;

    /**
     * Read once at construction, so later changes in TopSliderSettings are not picked up. It is
     * compared in pixels against the vertical overshoot in onMotionEvent.
     */
    private final float mAllowedDistanceFromBackplateEdges;

    protected final BlindsManager mBlindsManager;

    /**
     * These originals are captured at construction; subclasses swap icons during a drag and
     * handleOnUp restores these.
     */
    protected final Drawable mLeftIconDrawable;
    protected final Drawable mRightIconDrawable;
    protected final Drawable mLeftHighlightIconDrawable;
    protected final Drawable mRightHighlightIconDrawable;

    protected final TopSliderSettings mTopSliderSettings;

    /**
     * @param backplate Backplate instance.
     * @param leftIcon Icon in top slider.
     * @param rightIcon Icon in top slider.
     * @param clockWidget The clock widget
     * @param musicWidget The music widget
     * @param topSliderSettings Settings about top slider.
     * @param widgetSlider The widget slider instance.
     * @param blindsManager the blinds manager instance.
     */
    public BaseIconTouchStrategy(Backplate backplate, TopSliderIcon leftIcon, TopSliderIcon rightIcon,
                                    View clockWidget, View musicWidget, TopSliderSettings topSliderSettings,
                                    WidgetSlider widgetSlider, BlindsManager blindsManager) {
        mBackplate = backplate;

        mLeftIcon = leftIcon;
        mLeftIconDrawable = leftIcon.getMainIcon();
        mLeftHighlightIconDrawable = leftIcon.getHighlightIcon();

        mRightIcon = rightIcon;
        mRightIconDrawable = rightIcon.getMainIcon();
        mRightHighlightIconDrawable = rightIcon.getHighlightIcon();

        mClockWidget = clockWidget;
        mMusicWidget = musicWidget;
        mTopSliderSettings = topSliderSettings;
        mWidgetSlider = widgetSlider;

        mBlindsManager = blindsManager;

        mAllowedDistanceFromBackplateEdges = topSliderSettings.getAllowedDistanceFromBackplateEdges();
    }

    /**
     * Sets the default arrow range based on which icon we're interacting with.
     */
    protected void setDefaultArrowRange() {
        // The arrow range spans the gap between the icons, from the left icon's right edge to the
        // right icon's left edge, and uses the direction the subclass returns.
        mBackplate.setArrowRange(getMinArrowRangeLeft(), getMaxArrowRangeRight(), getArrowDirection());
    }

    /**
     * Opens the background plate, and
     * sets the default arrow range inside it.
     * @param event The touch event.
     */
    @Override
    public void onDownEvent(MotionEvent event) {
        setDefaultArrowRange();
        // Forcing drawing keeps both icons shown during the drag; handleOnUp turns it off again.
        mLeftIcon.setDrawingForced(true);
        mRightIcon.setDrawingForced(true);

        /* Ensure that the highlight is drawn */
        mLeftIcon.setHighlightMode(TopSliderIcon.HIGHLIGHT_MODE_NONE);
        mRightIcon.setHighlightMode(TopSliderIcon.HIGHLIGHT_MODE_NONE);

        /* Display the correct background and turn off animations */
        mBackplate.setOpened(true);
        mBackplate.setAnimatedHighlightEnabled(false);
        mBackplate.setFadeArrowsBehindHighlight(false);

        // The blinds stay suppressed until a subclass calls reenableBlinds when the gesture ends.
        mBlindsManager.suppressBlinds();
    }

    /**
     * Enables the animated highlight when we're not doing anything.
     */
    @Override
    public void onMotionInactivity() {
        mBackplate.setAnimatedHighlightEnabled(true);
    }

    /**
     * @param topSliderIcon The icon that the event starts with.
     * @param event The motion event.
     * @return true if onMotionEvent should be canceled and resolved to an onUpEvent.
     * (To allow cancellation of an action if user moves finger unreasonably far away)
     */
    @Override
    public boolean onMotionEvent(TopSliderIcon topSliderIcon, MotionEvent event) {
        final boolean abortDrag;
        // Only the vertical position matters here; horizontal tracking is left to subclasses.
        final float yPosInBackplateCoords = mBackplate.topSliderIconYToBackplateY(
                topSliderIcon, event.getY());
        final float distanceFromEdgesInPx = getDistanceFromBackplateEdgesY(yPosInBackplateCoords);
        /* Cancel drag if user moves too far vertically away from the backplate */
        if (distanceFromEdgesInPx > mAllowedDistanceFromBackplateEdges) {
            // The reset runs here, before the subclass sees the true result, so subclasses only
            // add their own cleanup on abort.
            handleOnUp();
            abortDrag = true;
        } else {
            abortDrag = false;
        }
        return abortDrag;
    }

    /**
     * @param yPosInBackplateCoords The y position in backplate coordinates.
     * @return The y distance from the closest Y edge of the backplate,
     * in pixels. The method will return 0 if the y coordinate is somewhere with
     * the range of the backplate.
     */
    private float getDistanceFromBackplateEdgesY(float yPosInBackplateCoords) {
        final float distanceFromTopInPx;
        // Example with height 100: y 50 gives 0, y -20 gives 20 and y 130 gives 30. The edges 0
        // and 100 count as inside.
        if (yPosInBackplateCoords >= 0 && yPosInBackplateCoords <= mBackplate.getHeight()) {
            distanceFromTopInPx = 0;
        } else if (yPosInBackplateCoords < 0) {
            distanceFromTopInPx = Math.abs(yPosInBackplateCoords);
        } else {
            distanceFromTopInPx = Math.abs(yPosInBackplateCoords - mBackplate.getHeight());
        }
        return distanceFromTopInPx;
    }

    /**
     * Stops the animated highlight and lets the arrows fade
     * behind the highlight.
     */
    @Override
    public void onMotionActivity() {
        // Runs when the finger moves again after inactivity: the idle animation stops and arrows
        // under the highlight fade out, the reverse of onMotionInactivity.
        mBackplate.setAnimatedHighlightEnabled(false);
        mBackplate.setFadeArrowsBehindHighlight(true);
    }

    /**
     * Resets the backplate and icons.
     * @param event The touch event.
     */
    @Override
    public void onUpEvent(MotionEvent event) {
        // handleOnUp is private, so a subclass's own handleOnUp does not replace it, and both run
        // when a subclass calls super.
        handleOnUp();
    }

    /**
     * Resets the backplate to drawing work requiring no motion event
     * context.
     */
    private void handleOnUp() {
        setDefaultArrowRange();
        mBackplate.setAnimatedHighlightEnabled(false);
        mBackplate.setFadeArrowsBehindHighlight(false);
        mLeftIcon.setHighlightMode(TopSliderIcon.HIGHLIGHT_MODE_EMPHASIZE);
        mRightIcon.setHighlightMode(TopSliderIcon.HIGHLIGHT_MODE_EMPHASIZE);
        // 255 undoes the subclass's setMainIconTransparency(0) on down and any partial fade
        // applied during the drag.
        mLeftIcon.setMainIconTransparency(255);
        mRightIcon.setMainIconTransparency(255);

        /* Reset to default icons in case they were switched around */
        mLeftIcon.setIcons(mLeftIconDrawable, mLeftHighlightIconDrawable);
        // Restoring both pairs undoes whichever swap the subclass made on down; the icon that was
        // not swapped simply gets its own pair set again.
        mRightIcon.setIcons(mRightIconDrawable, mRightHighlightIconDrawable);

        /* Let the icons be hidden again by the Backplate */
        mLeftIcon.setDrawingForced(false);
        mRightIcon.setDrawingForced(false);
    }

    /**
     * Get the minimum distance that the highlight may have from the left edge
     * of the backplate background.
     * @return The minimum distance in pixels
     */
    private int getMinArrowRangeLeft() {
        return mLeftIcon.getRight();
    }

    /**
     * Get the maximum distance that the highlight may have from the left edge
     * of the backplate background.
     * @return The maximum distance in pixels
     */
    private int getMaxArrowRangeRight() {
        return mRightIcon.getLeft();
    }

    /**
     * @return The allowed arrow direction to move the highlight in,
     * Backplate.ARROW_DIRECTION_LEFT or Backplate.ARROW_DIRECTION_RIGHT.
     */
    protected abstract int getArrowDirection();
}
