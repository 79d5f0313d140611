package com.sonyericsson.lockscreen.settings;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.velnenor.lockscreen.wallpaper.WallpaperContract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for the lock screen wallpaper: measuring and cropping images, and clearing or
 * observing the wallpaper stored by the wallpaper provider.
 */
public final class WallpaperUtil {

    private WallpaperUtil() {
    }

    /**
     * Reads the size of an image without decoding its pixels.
     *
     * @param cr the content resolver used to open the image
     * @param uri the image to measure
     * @return options whose outWidth and outHeight hold the image size; outWidth is not positive
     *         when the stream could not be decoded as an image
     * @throws FileNotFoundException if the image cannot be opened
     * @throws IOException if the stream cannot be closed
     */
    public static BitmapFactory.Options getBounds(ContentResolver cr, Uri uri)
            throws FileNotFoundException, IOException {
        InputStream is = cr.openInputStream(uri);
        if (is == null) {
            throw new FileNotFoundException("No stream for " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
        return options;
    }

    /**
     * @param bounds options holding an image size, as returned by {@link #getBounds}
     * @param sideLength the largest allowed side
     * @return true when either side of the image exceeds sideLength
     */
    public static boolean needsCropping(BitmapFactory.Options bounds, int sideLength) {
        return needsCropping(bounds.outWidth, bounds.outHeight, sideLength);
    }

    /**
     * @param width the image width
     * @param height the image height
     * @param maxSize the largest allowed side
     * @return true when either side exceeds maxSize
     */
    public static boolean needsCropping(int width, int height, int maxSize) {
        return width > maxSize || height > maxSize;
    }

    /**
     * Returns the centred rectangle of at most maxSize by maxSize inside an image.
     *
     * @param width the image width
     * @param height the image height
     * @param maxSize the largest allowed side
     * @return the rectangle to keep, in image coordinates
     */
    public static Rect getCropRect(int width, int height, int maxSize) {
        int cropWidth = Math.min(width, maxSize);
        int cropHeight = Math.min(height, maxSize);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Deletes the lock screen wallpaper held by the wallpaper provider.
     *
     * @param cr the content resolver used to reach the provider
     * @return true when a stored wallpaper was deleted
     */
    public static boolean clearLockscreenWallpaper(ContentResolver cr) {
        return cr.delete(WallpaperContract.CONTENT_URI, null, null) > 0;
    }

    /**
     * Registers an observer for changes to the lock screen wallpaper. The provider notifies
     * exactly {@link WallpaperContract#CONTENT_URI}, so descendants are not observed.
     *
     * @param cr the content resolver to register with
     * @param observer the observer to notify when the wallpaper is replaced or deleted
     */
    public static void observeLockscreenWallpaper(ContentResolver cr, ContentObserver observer) {
        cr.registerContentObserver(WallpaperContract.CONTENT_URI, false, observer);
    }
}
