/*
 * Drives a drag that starts on the right icon. On down the right icon goes transparent and the
 * left icon borrows its drawables. Each move places the highlight at the finger and arms the
 * launch when the finger lies in the left half of the backplate. The up event or an abort then
 * either starts the camera through CameraCallback or closes the backplate. mLaunchCameraOnUpEvent
 * carries the decision from the last move to the up event.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.lockscreen.generic.CameraCallback;
import com.velnenor.lockscreen.topslider.Backplate;
import com.velnenor.lockscreen.topslider.TopSliderIcon;
import com.velnenor.lockscreen.topslider.TopSliderSettings;
import com.velnenor.lockscreen.topslider.WidgetSlider;
import com.velnenor.lockscreen.widget.blindslayout.BlindsManager;

/**
 * Handles touches originating from the camera icon in the top slider,
 * which can be used to launch the camera.
 */
public class CameraIconTouchStrategy extends BaseIconTouchStrategy {

    /**
     * Reset to false on every down and on abort, so a launch needs a move into the left half
     * during the current drag.
     */
    private boolean mLaunchCameraOnUpEvent;

    private final CameraCallback mCameraCallback;

    /**
     * @param backplate Backplate instance.
     * @param leftIcon Icon in top slider.
     * @param rightIcon Icon in top slider.
     * @param clockWidget The clock widget.
     * @param musicWidget The music widget.
     * @param topSliderSettings Settings about top slider.
     * @param widgetSlider The widget slider instance.
     * @param blindsManager The blinds manager instance.
     * @param cameraCallback Callback used to start the camera.
     */
    public CameraIconTouchStrategy(Backplate backplate, TopSliderIcon leftIcon, TopSliderIcon rightIcon,
                                    View clockWidget, View musicWidget,
                                    TopSliderSettings topSliderSettings, WidgetSlider widgetSlider,
                                    BlindsManager blindsManager,
                                    CameraCallback cameraCallback)
    {
        super(backplate, leftIcon, rightIcon, clockWidget, musicWidget, topSliderSettings,
                widgetSlider, blindsManager);
        mCameraCallback = cameraCallback;
    }

    /* Moving the highlight toward the left will appear as if it's leaving the
     * camera icon, which is intuitive for touch users.
     *
     * @return ARROW_DIRECTION_LEFT because moving the highlight toward the left will appear as
     * if it's leaving the camera icon (feels intuitive for touch)
     */
    @Override
    protected int getArrowDirection() {
        return Backplate.ARROW_DIRECTION_LEFT;
    }

    /**
     * Swap the icon drawables, and modify the camera icon
     * so that its highlight draws correctly.
     * @param event The touch event.
     */
    @Override
    public void onDownEvent(MotionEvent event) {
        super.onDownEvent(event);
        // The right icon goes transparent while the left icon borrows its drawables, so the
        // artwork appears at the far end that the highlight moves toward.
        mRightIcon.setMainIconTransparency(0);
        mLeftIcon.setIcons(mRightIconDrawable, mRightHighlightIconDrawable);
        mLaunchCameraOnUpEvent = false;
    }

    /**
     * @param topSliderIcon The icon that the event starts with.
     * @param event The motion event.
     * @return true if onMotionEvent should be canceled and resolved to an onUpEvent.
     * (To allow cancellation of an action if user moves finger unreasonably far away)
     */
    @Override
    public boolean onMotionEvent(TopSliderIcon topSliderIcon, MotionEvent event) {
        final boolean abortDrag = super.onMotionEvent(topSliderIcon, event);
        if (!abortDrag) {
            final float xPosInBackplateCoords = mBackplate.topSliderIconXToBackplateX(
                    topSliderIcon, event.getX());
            /* Update the Backplate */
            mBackplate.setHighlightPosition(xPosInBackplateCoords);
            // Example: a backplate width of 600 makes 300 the threshold. x 280 arms the launch and
            // sets HIGHLIGHT_MODE_ICON, while x 320 disarms it and sets HIGHLIGHT_MODE_NONE.
            mLaunchCameraOnUpEvent = (xPosInBackplateCoords <= mBackplate.getWidth() / 2.0f);
            mLeftIcon.setHighlightMode(mLaunchCameraOnUpEvent
                    ? TopSliderIcon.HIGHLIGHT_MODE_ICON : TopSliderIcon.HIGHLIGHT_MODE_NONE);
        } else {
            // The base class has already reset the icon state; clearing the flag first makes this
            // handleOnUp close the backplate instead of launching.
            mLaunchCameraOnUpEvent = false;
            handleOnUp();
        }
        return abortDrag;
    }

    /**
     * If the highlight was not at or past the midpoint, we return the widget
     * to a closed state. Otherwise we launch the camera.
     * @param event The touch event.
     */
    @Override
    public void onUpEvent(MotionEvent event) {
        // When launching, the base reset is skipped, so arrow and icon states are not restored
        // before the camera starts. Either way, this class's handleOnUp then launches the camera
        // or closes the backplate.
        if (!mLaunchCameraOnUpEvent) {
            super.onUpEvent(event);
        }
        handleOnUp();
    }

    /**
     * Handle what happens on up event; either launch the camera, or
     * close the backplate.
     */
    private void handleOnUp() {
        if (mLaunchCameraOnUpEvent) {
            // The arrows are cleared and the right icon hidden, so the backplate shows no drag
            // state while the camera starts.
            mBackplate.clearArrows();
            mRightIcon.setVisibility(View.INVISIBLE);
            mCameraCallback.startCamera();
        } else {
            mBackplate.setOpened(false);
            mClockWidget.setVisibility(View.VISIBLE);
        }
        // Runs on both branches and ends the suppression begun in the base onDownEvent.
        mBlindsManager.reenableBlinds();
    }

    /**
     * Sets whether the camera should launch on the next up event.
     * @param launchCameraOnUpEvent Whether camera should launch when this
     * TouchStrategy receives an onUpEvent.
     */
    void setLaunchCameraOnUpEvent(boolean launchCameraOnUpEvent) {
        // This package-private setter lets other code in the package force the decision; the next
        // down or move overwrites it.
        mLaunchCameraOnUpEvent = launchCameraOnUpEvent;
    }
}
