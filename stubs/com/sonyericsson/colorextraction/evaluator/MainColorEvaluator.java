/*
 * Stand-in for the device's colour extraction library, written for this project.
 */
package com.sonyericsson.colorextraction.evaluator;

import android.graphics.Bitmap;

/**
 * Finds the main colour of a bitmap: pixels are sampled on a grid, grouped into buckets of 4 bits
 * per channel, and the average of the pixels in the most common bucket is returned.
 */
public class MainColorEvaluator {

    /** Roughly this many pixels are sampled along each side. */
    private static final int SAMPLES_PER_SIDE = 100;

    private static final int BUCKET_COUNT = 1 << 12;

    /**
     * @param bitmap the bitmap to examine
     * @return the main colour as an opaque ARGB int; opaque black for an empty bitmap
     */
    public int evaluate(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return 0xFF000000;
        }
        int stepX = Math.max(1, width / SAMPLES_PER_SIDE);
        int stepY = Math.max(1, height / SAMPLES_PER_SIDE);

        int[] counts = new int[BUCKET_COUNT];
        long[] sumR = new long[BUCKET_COUNT];
        long[] sumG = new long[BUCKET_COUNT];
        long[] sumB = new long[BUCKET_COUNT];
        int[] row = new int[width];

        for (int y = 0; y < height; y += stepY) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += stepX) {
                int pixel = row[x];
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                int bucket = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
                counts[bucket]++;
                sumR[bucket] += r;
                sumG[bucket] += g;
                sumB[bucket] += b;
            }
        }

        int best = 0;
        for (int i = 1; i < BUCKET_COUNT; i++) {
            if (counts[i] > counts[best]) {
                best = i;
            }
        }
        int n = counts[best];
        int r = (int) (sumR[best] / n);
        int g = (int) (sumG[best] / n);
        int b = (int) (sumB[best] / n);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
