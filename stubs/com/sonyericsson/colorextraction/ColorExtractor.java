/*
 * Stand-in for the device's colour extraction library, written for this project.
 */
package com.sonyericsson.colorextraction;

import android.graphics.Bitmap;

import com.sonyericsson.colorextraction.evaluator.MainColorEvaluator;

/**
 * Extracts a colour from a bitmap with the given evaluator.
 */
public class ColorExtractor {

    private final MainColorEvaluator mEvaluator;

    /**
     * @param evaluator decides which colour of the bitmap is extracted
     */
    public ColorExtractor(MainColorEvaluator evaluator) {
        mEvaluator = evaluator;
    }

    /**
     * @param bitmap the bitmap to examine; it is not modified
     * @return the colour chosen by the evaluator
     */
    public ColorInfo extract(Bitmap bitmap) {
        return new ColorInfo(mEvaluator.evaluate(bitmap));
    }
}
