/*
 * Keeps one decoded wallpaper bitmap and its extracted color in memory, and drops both when a
 * content change is delivered to this observer. A caller stores a pair with setBitmapAndColor and
 * reads it back through the getters. onChange calls clear only while the suppression counter is
 * zero. Calls to suppressCacheInvalidation and reenableCacheInvalidation nest as a counter, so
 * each suppress needs its own reenable.
 */
package com.velnenor.lockscreen.wallpaper;

import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

/**
 * Memory Cache for the wallpaper. The memory cache will store the loaded
 * wallpaper and evict it when there is a change in the wallpaper.
 */
public class WallpaperMemoryCache extends ContentObserver {

    private Bitmap mCachedBitmap;

    /**
     * Zero is the same value as Color.TRANSPARENT, which clear also writes, so "no color" looks
     * the same before the first set and after a clear.
     */
    private int mCachedExtractedColor = 0;

    /**
     * Depth of nested suppression; reenableCacheInvalidation never takes it below zero.
     */
    private int mSuppressCacheInvalidationCount = 0;

    /**
     * Create the content observer
     */
    public WallpaperMemoryCache() {
        // A Handler built with no arguments binds to the constructing thread's Looper, so that
        // thread needs one, and onChange is delivered there.
        super(new Handler());
    }

    /**
     * @return returns the cached wallpaper
     */
    public Bitmap getCachedBitmap() {
        return mCachedBitmap;
    }

    /**
     * Sets the decoded bitmap and cached the found ambient color
     * @param bitmap the bitmap to cache
     * @param color the color to cache
     */
    public void setBitmapAndColor(Bitmap bitmap, int color) {
        mCachedBitmap = bitmap;
        mCachedExtractedColor = color;
    }

    /**
     * @return the cached extracted color
     */
    public int getCachedExtractedColor() {
        return mCachedExtractedColor;
    }

    /**
     * Clears the cached wallpaper and extracted ambient color
     */
    public void clear() {
        if (mCachedBitmap != null) {
            // The bitmap is recycled, not just dropped, so a bitmap obtained earlier from
            // getCachedBitmap must not be drawn after a clear.
            mCachedBitmap.recycle();
        }

        mCachedBitmap = null;
        mCachedExtractedColor = Color.TRANSPARENT;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mSuppressCacheInvalidationCount == 0) {
            clear();
        }
    }

    /**
     * Suppress the cache invalidation, the memory cache will not issue a
     * clear on change events while invalidation is suppressed.
     */
    public void suppressCacheInvalidation() {
        mSuppressCacheInvalidationCount++;
    }

    /**
     * Re-enable cache invalidation if it was previously suppressed
     */
    public void reenableCacheInvalidation() {
        // The guard makes an unmatched reenable a no-op instead of leaving a negative count that
        // would block later clears.
        if (mSuppressCacheInvalidationCount > 0) {
            mSuppressCacheInvalidationCount--;
        }
    }
}
