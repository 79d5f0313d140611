/*
 * Drives a drag that starts on the left icon. On down the left icon goes transparent and its
 * drawables move to the right icon, and every down and move scrolls the widget slider so it
 * follows the finger. Each move also places the highlight, fades the right icon as the finger
 * nears it and records whether the finger is in the right half. On up the slider settles on widget
 * 0 if so and widget 1 otherwise, while an abort returns it to the widget active at touch down.
 * endMotion then closes the backplate unless widget 0 is active, and it re-enables the blinds.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.view.MotionEvent;
import android.view.View;

import com.velnenor.lockscreen.topslider.Backplate;
import com.velnenor.lockscreen.topslider.TopSliderIcon;
import com.velnenor.lockscreen.topslider.TopSliderSettings;
import com.velnenor.lockscreen.topslider.WidgetSlider;
import com.velnenor.lockscreen.widget.blindslayout.BlindsManager;

/**
 * Handles touches originating from the music icon in the top slider,
 * which scroll the widget slider between the widgets.
 */
public class MusicIconTouchStrategy extends BaseIconTouchStrategy {
    /**
     * Set by each move and cleared on down; it chooses widget 0 or widget 1 on up.
     */
    private boolean mMusicWidgetActiveIfRelease;
    /**
     * Saved on down so an aborted drag can return the slider to where it started.
     */
    private int mWidgetIndexOnDown;

    /**
     * @param backplate Backplate instance.
     * @param leftIcon Icon in top slider.
     * @param rightIcon Icon in top slider.
     * @param clockWidget The clock widget.
     * @param musicWidget The music widget.
     * @param topSliderSettings Settings about top slider.
     * @param widgetSlider The widget slider instance.
     * @param blindsManager The blinds manager instance.
     */
    public MusicIconTouchStrategy(Backplate backplate, TopSliderIcon leftIcon, TopSliderIcon rightIcon,
                                    View clockWidget, View musicWidget, TopSliderSettings topSliderSettings,
                                    WidgetSlider widgetSlider, BlindsManager blindsManager) {
        super(backplate, leftIcon, rightIcon, clockWidget, musicWidget, topSliderSettings,
                widgetSlider, blindsManager);
    }

    /**
     * Moving the highlight toward the right will appear as if it's leaving the
     * music icon, which is intuitive for touch users.
     *
     * @return ARROW_DIRECTION_RIGHT because moving the highlight toward the right will appear
     * as if it's leaving the music icon (feels intuitive for touch)
     */
    @Override
    protected int getArrowDirection() {
        return Backplate.ARROW_DIRECTION_RIGHT;
    }

    /**
     * Swap the icon drawables, and modify the music icon
     * so that its highlight draws correctly. Also store the widget that
     * was active at touch, so it can be restored if the drag is aborted.
     * @param event The touch event.
     */
    @Override
    public void onDownEvent(MotionEvent event) {
        super.onDownEvent(event);
        mLeftIcon.setMainIconTransparency(0);
        mRightIcon.setIcons(mLeftIconDrawable, mLeftHighlightIconDrawable);
        // Read before updateWidgetScroll moves the slider.
        mWidgetIndexOnDown = mWidgetSlider.getActiveWidget();
        mMusicWidgetActiveIfRelease = false;
        updateWidgetScroll(event);
    }

    /**
     * Updates the highlight, the fading of the music icon and the widget
     * scroll. If the drag was aborted altogether, the initial widget will be
     * restored.
     *
     * @param topSliderIcon The icon that the event starts with.
     * @param event The motion event.
     *
     * @return true if onMotionEvent should be canceled and resolved to an onUpEvent.
     * (To allow cancellation of an action if user moves finger unreasonably far away)
     */
    @Override
    public boolean onMotionEvent(TopSliderIcon topSliderIcon, MotionEvent event) {
        final boolean abortDrag = super.onMotionEvent(topSliderIcon, event);
        if (!abortDrag) {
            final float xPosInBackplateCoords
                    = mBackplate.topSliderIconXToBackplateX(topSliderIcon, event.getX());
            /* Update the Backplate */
            mBackplate.setHighlightPosition(xPosInBackplateCoords);
            final float fadeWidth = mTopSliderSettings.getArrowHighlightWidthInPx();
            final float arrowHighlightPos = mRightIcon.getLeft();
            // Positive while the finger is left of the right icon's left edge.
            final float distToIcon = arrowHighlightPos - xPosInBackplateCoords;
            /* Fade music icon on motion */
            if (distToIcon <= 0) {
                // Example with fadeWidth 40: distance 10 gives (int)(10 / 40 * 255) = 63, distance
                // 0 or less gives 0, and 40 or more gives 255. The fadeWidth > 0 test avoids
                // dividing by zero.
                mRightIcon.setMainIconTransparency(0);
            } else if (distToIcon > 0 && distToIcon < fadeWidth && fadeWidth > 0) {
                mRightIcon.setMainIconTransparency((int) (distToIcon / fadeWidth * 255.0f));
            } else {
                mRightIcon.setMainIconTransparency(255);
            }

            // Example with backplate width 600: x 300 or more selects the first widget on release
            // and HIGHLIGHT_MODE_ICON, and anything less selects the second widget with
            // HIGHLIGHT_MODE_NONE.
            mMusicWidgetActiveIfRelease = (xPosInBackplateCoords
                    >= mBackplate.getWidth() / 2.0f);
            mRightIcon.setHighlightMode(mMusicWidgetActiveIfRelease
                    ? TopSliderIcon.HIGHLIGHT_MODE_ICON : TopSliderIcon.HIGHLIGHT_MODE_NONE);
            updateWidgetScroll(event);
        } else {
            // The base class has already reset the icons and backplate state; this only returns
            // the slider and runs endMotion.
            onDragAborted(mWidgetIndexOnDown);
        }
        return abortDrag;
    }

    /**
     * If the highlight was at or past the midpoint, the first widget is made
     * active. Otherwise the slider moves to the second widget.
     * @param event The touch event.
     */
    @Override
    public void onUpEvent(MotionEvent event) {
        // The base reset runs before the slider target is chosen, so the icons are back to their
        // defaults whichever widget wins.
        super.onUpEvent(event);
        if (mMusicWidgetActiveIfRelease) {
            mWidgetSlider.setActiveWidgetSmoothly(UxpNxtLockScreen.WIDGET_INDEX_MUSIC);
        } else {
            mWidgetSlider.setActiveWidgetSmoothly(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);
        }
        endMotion();
    }

    /**
     * Handles what happens on up being resolved for the widget slider; if
     * a widget other than the first is active, the backplate is closed and
     * the clock widget shown. Otherwise, the backplate stays open.
     */
    private void endMotion() {
        // Only widget 0 keeps the backplate open; any other index closes it and brings back the
        // clock widget.
        if (mWidgetSlider.getActiveWidget() != UxpNxtLockScreen.WIDGET_INDEX_MUSIC) {
            mBackplate.setOpened(false);
            mClockWidget.setVisibility(View.VISIBLE);
        }
        mBlindsManager.reenableBlinds();
    }

    /**
     * Update the widget slider scroll depending on where our finger is with
     * respect to the music icon.
     *
     * @param event The touch event to calculate the new scrolling position from.
     */
    private void updateWidgetScroll(MotionEvent event) {
        /* Get the midway point of the musicIcon */
        final int anchorPointInMusicWidget
                = mMusicWidget.getRight() - mLeftIcon.getWidth() / 2;
        /* Ensure that the drawing follows the finger */
        final int scrollOffsetFromZero = anchorPointInMusicWidget - (int) event.getX();

        // The scroll offset is the music widget's right edge, minus half the left icon's width,
        // minus the finger x. Example: right edge 400, icon width 80 and finger x 100 give 400 -
        // 40 - 100 = 260, so moving the finger right lowers the scroll by the same amount.
        mWidgetSlider.scrollTo(scrollOffsetFromZero, 0);
    }

    /**
     * Called when a drag from a widget is aborted; it will result in the slider
     * returning to the provided widget.
     * @param activeWidgetOnAbort The active widget to return to when an abort
     * is requested.
     */
    private void onDragAborted(int activeWidgetOnAbort) {
        mWidgetSlider.setActiveWidgetSmoothly(activeWidgetOnAbort);
        endMotion();
    }
}
