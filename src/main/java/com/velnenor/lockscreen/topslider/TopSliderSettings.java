package com.velnenor.lockscreen.topslider;

/**
 * Interface for All the top slider settings
 */
public interface TopSliderSettings {
    /**
     * @return the movement threshold in px used when registering inactivity
     */
    int getInactivityMovementThresholdInPx();

    /**
     * @return the allowed distance from the backplate edges
     */
    float getAllowedDistanceFromBackplateEdges();

    /**
     * @return the arrow highlight width
     */
    int getArrowHighlightWidthInPx();

    /**
     * @return the distance between the arrows.
     */
    int getInterArrowDistanceInPx();

    /**
     * @return the distance over which the arrows fade away.
     */
    int getArrowFadeAwayDistanceInPx();

    /**
     * @return the draginess of the music icon in px.
     */
    int getMusicIconDraginessInPx();

    /**
     * @return the amount of TIME it takes for the backplate to open in ms
     */
    long getBackplateOpeningTimeInMs();

    /**
     * @return the duration of the backplate highlight animation in ms
     */
    long getBackplateHighlightAnimationTimeInMs();

    /**
     * @return the inactivity timeout in ms
     */
    public long getInactivityTimeoutInMs();
}
