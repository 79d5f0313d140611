package com.velnenor.lockscreen.topslider;

/**
 * Widget slider functionality, this interface defines what the top slider
 * will need
 */
public interface WidgetSlider {

    /**
     * Move the widgets in place to active widget, snap in position.
     */
    void snapWidgetsInPlace();

    /**
     * Set the active widget index
     * @param index index in the view slider
     */
    void setActiveWidget(int index);

    /**
     * Set the active widget index given a widget and a duration
     * @param index index in the view slider
     * @param duration time in milliseconds
     */
    void setActiveWidget(int index, long duration);

    /**
     * Get the current active widget index
     * @return index of active widget
     */
    int getActiveWidget();

    /**
     * @return the index of the widget that would be active if the widgets were snapped in place
     */
    int getActiveWidgetIfSnap();

    /**
     * Set the widget slider to go smoothly to a certain widget.
     * @param activeWidget the index to scroll to
     */
    void setActiveWidgetSmoothly(int activeWidget);

    /**
     * Set to allow touch on top slider or not
     * @param enabled true if touch is allowed
     */
    void setTouchEnabled(boolean enabled);

    /**
     * Scroll the widget slider to the given position
     */
    void scrollTo(int x, int y);
}
