/*
 * Stand-in for the device's colour extraction library, written for this project.
 */
package com.sonyericsson.colorextraction;

/**
 * The result of a colour extraction.
 */
public class ColorInfo {

    /**
     * The extracted colour as an opaque ARGB int.
     */
    public int mRgb;

    /**
     * @param rgb the extracted colour
     */
    public ColorInfo(int rgb) {
        mRgb = rgb;
    }
}
