/*
 * Decodes wallpaper images through a ContentResolver. getWallpaper reads the current lock screen
 * wallpaper from the wallpaper provider and deletes it when it cannot be decoded. load takes image
 * bounds already measured into bitmapOptions and picks a sample size from them. It then decodes
 * the image with that size from a newly opened stream and crops the result through WallpaperUtil
 * when needed.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.lockscreen.settings.WallpaperUtil;
import com.velnenor.lockscreen.wallpaper.WallpaperContract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Can load a wallpaper.
 */
public class WallpaperLoader {

    /**
     * Non-final switch that gates only the debug logging; warnings are logged regardless.
     */
    private static boolean DEBUG = false;

    private static final String TAG = "LockScreen";

    /**
     * get wallpaper bitmap.
     *
     * @param cr {@link ContentResolver}
     * @return Wallpaper bitmap
     */
    public static Bitmap getWallpaper(ContentResolver cr) {
        Bitmap wallpaper = null;
        if (DEBUG) {
            Log.d(TAG, "Start to load wallpaper");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Purgeable bitmaps let the platform reclaim the decoded pixels under memory pressure.
        options.inPurgeable = true;

        InputStream is = null;
        try {
            is = cr.openInputStream(WallpaperContract.CONTENT_URI);
            // A null result means the stored data could not be decoded as an image. The stored
            // wallpaper is then cleared, and null is still returned.
            wallpaper = BitmapFactory.decodeStream(is, null, options);
            if (wallpaper == null) {
                Log.w(TAG, "Failed to decode wallpaper, delete cache file");
                if (!WallpaperUtil.clearLockscreenWallpaper(cr)) {
                    Log.w(TAG, "Cannot delete broken wallpaper");
                }
            }
        } catch (FileNotFoundException e) {
            // A missing wallpaper yields null; it is logged only in debug builds.
            if (DEBUG) {
                Log.d(TAG, "Could not open wallpaper", e);
            }
        } finally {
            if (is != null) {
                // Close failures are swallowed, so an already decoded bitmap is still returned.
                try {
                    is.close();
                } catch (IOException e) {
                    if (DEBUG) {
                        Log.d(TAG, "Could not close wallpaper", e);
                    }
                }
            }
        }
        return wallpaper;
    }

    /**
     * Load an image through the content resolver.
     *
     * @param cr                     {@link ContentResolver}
     * @param uri                    The URI of the image to load
     * @param maxSize                The target side length of the image to load
     * @param bitmapOptions          Bitmap options, mainly used for getting the bounds of the image
     * @return the loaded image or null if it couldn't be loaded
     * @throws java.io.FileNotFoundException thrown if the file couldn't be found
     * @throws java.io.IOException           thrown if there was an IO exception
     */
    public static Bitmap load(ContentResolver cr, Uri uri, int maxSize,
                              BitmapFactory.Options bitmapOptions)
        throws FileNotFoundException, IOException {
        Bitmap wallpaper = null;

        // bitmapOptions must carry bounds from an earlier decode. An outWidth of 0 or less means
        // they were not filled in, and null is returned.
        if (uri == null || maxSize <= 0 || bitmapOptions == null
            || bitmapOptions.outWidth <= 0) {
            return wallpaper;
        }

        if (DEBUG) {
            Log.d(TAG, "Initiating bitmap loader: " + uri + " " + maxSize + "x" + maxSize);
            Log.d(TAG, "Source bounds: " + bitmapOptions.outWidth + "x" + bitmapOptions.outHeight);
        }

        // For example, a 4000x3000 source with maxSize 1000 gives min(3, 4) = 3. BitmapFactory
        // rounds that down to a power of two, so the image decodes at 2000x1500.
        int sampleSize = calculateInSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight,
            maxSize);
        if (DEBUG) {
            Log.d(TAG, "Using sampleSize: " + sampleSize);
        }

        // A null decode skips cropping, and load returns null.
        wallpaper = sampleBitmap(cr, uri, sampleSize);
        if (wallpaper != null) {
            wallpaper = cropBitmapIfNeeded(wallpaper, maxSize);
        }

        if (DEBUG) {
            if (wallpaper == null) {
                Log.d(TAG, "Couldn't load wallpaper, returning null");
            } else {
                Log.d(TAG, "Wallpaper loaded");
            }
        }

        return wallpaper;
    }

    private static int calculateInSampleSize(int sourceWidth, int sourceHeight, int maxSize) {
        int sampleSize = 1;
        // Downsampling happens only when both sides exceed maxSize. A 1500x800 source with maxSize
        // 1000 keeps size 1. Both quotients are at least 1 here, so the result is never 0.
        if (sourceHeight > maxSize && sourceWidth > maxSize) {
            sampleSize = Math.min(sourceHeight / maxSize, sourceWidth / maxSize);
        }
        return sampleSize;
    }

    private static Bitmap sampleBitmap(ContentResolver cr, Uri uri, int sampleSize)
        throws FileNotFoundException, IOException {
        Bitmap wallpaper = null;
        InputStream is = null;
        // The stream is closed even when decoding throws. Failures to open or close propagate to
        // load's caller.
        try {
            is = cr.openInputStream(uri);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = sampleSize;
            wallpaper = BitmapFactory.decodeStream(is, null, bitmapOptions);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return wallpaper;
    }

    private static Bitmap cropBitmapIfNeeded(Bitmap wallpaper, int maxSize) {
        int startWidth = wallpaper.getWidth();
        int startHeight = wallpaper.getHeight();
        // WallpaperUtil decides whether the decoded size needs cropping and which rectangle to
        // keep.
        if (WallpaperUtil.needsCropping(startWidth, startHeight, maxSize)) {
            Rect cropRect = WallpaperUtil.getCropRect(startWidth, startHeight, maxSize);
            if (DEBUG) {
                Log.d(TAG, "Cropping wallpaper to " + cropRect.width() + "x" + cropRect.height());
            }
            Bitmap cropped = Bitmap.createBitmap(wallpaper, cropRect.left, cropRect.top,
                cropRect.width(), cropRect.height());
            // Bitmap.createBitmap can return the source itself when the crop covers it entirely.
            // The source is therefore recycled only when a new bitmap was made.
            if (wallpaper != cropped) {
                wallpaper.recycle();
                wallpaper = cropped;
            }
        }
        return wallpaper;
    }

}
