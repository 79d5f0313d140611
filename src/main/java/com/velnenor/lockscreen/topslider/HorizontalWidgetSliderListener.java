package com.velnenor.lockscreen.topslider;

/**
 * Listener interface for callback when using a {@link HorizontalWidgetSlider} instance.
 */
public interface HorizontalWidgetSliderListener {

    /**
     * Will be called when the active widget has changed.
     *
     * @param activeWidgetIndex
     *            The index of the active widget.
     */
    void onActiveWidgetChanged(int activeWidgetIndex);

    /**
     * Will be called when the scroll view is animating, such as when snapping a widget. Will be
     * called when the animation starts.
     *
     * @param slider The slider that started animating.
     */
    void onScrollAnimationStart(HorizontalWidgetSlider slider);

    /**
     * Will be called when the scroll view is animating, such as when snapping a widget. Will be
     * called when the animation ends.
     *
     * @param slider The slider that ended animating.
     */
    void onScrollAnimationEnd(HorizontalWidgetSlider slider);

    /**
     * Will be called when the user starts a manual scroll. Will not be called after that until the
     * user has ended the manual scroll using {@link #onManualScrollEnd(HorizontalWidgetSlider)}.
     *
     * The straightforward use case of this is to track down when the user has started moving her
     * finger.
     *
     * This method will trigger on downs that actually will trigger a manual scroll. That is, when
     * {@link HorizontalWidgetSlider#onTouchEvent(MotionEvent)} returns true for the
     * action down.
     *
     * @param slider The slider that started manual scrolling.
     */
    void onManualScrollStart(HorizontalWidgetSlider slider);

    /**
     * @param slider The slider that ended manual scrolling.
     * @see #onManualScrollStart(HorizontalWidgetSlider)
     */
    void onManualScrollEnd(HorizontalWidgetSlider slider);

}
