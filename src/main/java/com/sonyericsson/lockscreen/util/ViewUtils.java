/*
 * Static helpers for custom views. One turns a MeasureSpec plus a desired size and a minimum size
 * into the size to report from onMeasure. The other two re-express a coordinate from one view's
 * space in another view's space by comparing the two views' window positions.
 */
package com.sonyericsson.lockscreen.util;

import android.view.View;

/**
 * Utility methods related to Views.
 */
public class ViewUtils {
    private ViewUtils() {
        throw new UnsupportedOperationException("Only provides static methods");
    }

    /**
     * Calculates a view size for onMeasure based on the suggested size,
     * the desired size (internal measuring) and a possible minimum size
     * (minimum usable view size) that must be provided.
     * @param desiredSize The smallest size for the view that fits all
     * elements.
     * @param measureSpec The MeasureSpec provided by the Android framework.
     * @param suggestedMinimumSize The minimum size for this view.
     * @return The size that the view should report to the Android framework.
     * @see android.view.View#onMeasure(int, int)
     */
    public static int getMeasuredSize(int desiredSize, int measureSpec, int suggestedMinimumSize) {
        // Worked example: desired 300 with AT_MOST 200 and minimum 250 gives min(200, 300) = 200,
        // and then max(200, 250) = 250.
        int measuredSize = desiredSize;
        int requestedSizeMode = View.MeasureSpec.getMode(measureSpec);
        switch (requestedSizeMode) {
            case View.MeasureSpec.AT_MOST:
                int parentSize = View.MeasureSpec.getSize(measureSpec);
                measuredSize = Math.min(parentSize, desiredSize);
                break;
            // EXACTLY takes the parent's size as it is, but the final max still lifts it to
            // suggestedMinimumSize, so the result can exceed an exact spec.
            case View.MeasureSpec.EXACTLY:
                measuredSize = View.MeasureSpec.getSize(measureSpec);
                break;
            // UNSPECIFIED, or any other mode, keeps desiredSize.
            default:
                // Do nothing
        }
        return Math.max(measuredSize, suggestedMinimumSize);
    }

    /**
     * Transforms a coordinate of a view to a corresponding x-coordinate in
     * another view. If views have identical x-ranges on the screen, the same
     * x-coordinate is returned.
     * @param view The view that has the provided x coordinate.
     * @param x The x position within the view.
     * @param otherView The view whose x coordinate you wish to obtain.
     * @param xYArray A two-element array to use for temporary coordinates.
     * @return An x-coordinate such that the same position on the screen is
     * expressed relative to the otherView.
     */
    public static float transformXCoordinateToOtherView(View view, float x, View otherView, int[] xYArray) {
        // Only the array's length is checked; its contents are overwritten by both
        // getLocationInWindow calls.
        if (xYArray.length != 2) {
            throw new IllegalArgumentException("xyArray must be a two-element int-array");
        }
        view.getLocationInWindow(xYArray);
        // The first x must be read out before the second call reuses the same array.
        int xWindowCoordView = xYArray[0];

        otherView.getLocationInWindow(xYArray);
        // Example: a view at window x 40, with x = 10, and otherView at window x 100 gives 40 + 10
        // - 100 = -50, a point to the left of otherView.
        int xWindowCoordRef = xYArray[0];

        /* We need to transform the x dimension to the coordinate
         * space of the view that we want to use for calculations.
         */
        return (xWindowCoordView + x - xWindowCoordRef);
    }

    /**
     * Transforms a coordinate of a view to a corresponding y-coordinate in
     * another view. If views have identical y-ranges on the screen, the same
     * y-coordinate is returned.
     * @param view The view that has the provided y coordinate.
     * @param y The y position within the view.
     * @param otherView The view whose y coordinate you wish to obtain.
     * @param xYArray A two-element array to use for temporary coordinates.
     * @return An y-coordinate such that the same vertical position on the
     * screen is expressed relative to the otherView.
     */
    public static float transformYCoordinateToOtherView(View view, float y, View otherView, int[] xYArray) {
        // Same check and same array reuse as the x variant, but it reads index 1 for the vertical
        // window offset.
        if (xYArray.length != 2) {
            throw new IllegalArgumentException("xyArray must be a two-element int-array");
        }

        view.getLocationInWindow(xYArray);
        int yWindowCoordView = xYArray[1];

        otherView.getLocationInWindow(xYArray);
        // Example: a view at window y 300, with y = 20, and otherView at window y 250 gives 300 +
        // 20 - 250 = 70.
        int yWindowCoordRef = xYArray[1];

        /* We need to transform the y dimension to the coordinate
         * space of the view that we want to use for calculations.
         */
        return (yWindowCoordView + y - yWindowCoordRef);
    }
}
