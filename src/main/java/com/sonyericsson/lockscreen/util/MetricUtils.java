/*
 * Converts density-independent pixel lengths to physical pixels using a display's metrics. The
 * Context overload only fetches the metrics from the context's resources and delegates to the
 * DisplayMetrics overload, which does the conversion.
 */
package com.sonyericsson.lockscreen.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Utility methods for making calculations based on pixel/dp/dip measurements.
 */
public class MetricUtils {

    /**
     * Throwing here blocks instantiation, even through reflection, so the class stays static-only.
     */
    private MetricUtils() {
        throw new UnsupportedOperationException("Only provides static methods");
    }

    /**
     * Density independent pixel.
     *
     * Convert a dip measure to pixels.
     *
     * The device displayMetrics.density corresponds to some amount of
     * pixels/inch.
     *
     * Use this to specify placement and sizes of imageviews. (Do not use to
     * place the background bitmap images)
     *
     * @param context Android context to lookup metrics information from.
     * @param dipsToConvert this is how many distance units dp/dip 20 dip on a
     *            160 pixels/inch device is 1/8 inch.
     * @return Actual size in pixels.
     */
    public static float dipToPixels(Context context, float dipsToConvert) {
        return dipToPixels(context.getResources().getDisplayMetrics(), dipsToConvert);
    }

    /**
     * Same as {@link #dipToPixels(Context, float)}, but with display metrics instead
     * @param displayMetrics Android display metrics to lookup metrics information from.
     * @param dipsToConvert this is how many distance units dp/dip 20 dip on a
     *            160 pixels/inch device is 1/8 inch.
     * @return Actual size in pixels.
     */
    public static float dipToPixels(DisplayMetrics displayMetrics, float dipsToConvert) {
        // For DIP units applyDimension multiplies by displayMetrics.density, so 20 dip at density
        // 1.5 gives 30.0 px. The result is not rounded, so callers that need whole pixels must
        // round it themselves.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipsToConvert, displayMetrics);
    }

}
