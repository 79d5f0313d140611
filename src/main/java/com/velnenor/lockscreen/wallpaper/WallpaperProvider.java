/*
 * Stores one lock screen wallpaper as a file in the app's private data directory and serves it as
 * a read-only file descriptor. update receives a source image URI and a side length, then builds a
 * temporary file. That file is either a byte copy of the source or a PNG of a bitmap from
 * WallpaperLoader, depending on WallpaperUtil.needsCropping. The temporary file is then renamed
 * over the stored file. delete removes the stored file. Both successful writes and deletes notify
 * observers of CONTENT_URI. query and insert always throw, since only one wallpaper exists.
 */
package com.velnenor.lockscreen.wallpaper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import com.sonyericsson.lockscreen.settings.WallpaperUtil;
import com.sonyericsson.lockscreen.uxpnxt.WallpaperLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wallpaper provider.
 * <p>
 * This wallpaper provider is responsible for storing the wallpaper as the lock
 * screen in the private data directory of the application.
 * <p>
 * It is also responsible for handling the resizing and conversion to png for a
 * new wallpaper.
 * <p>
 * There should only be one wallpaper available as the lock screen wallpaper,
 * which is stored in a file called wallpaper.png. You can open it by calling
 * openFile using the URI found under {@link WallpaperContract#CONTENT_URI}. Any
 * write operation (using update(uri,cv,...) with values containing
 * {@link WallpaperContract#NEW_WALLPAPER_URI} and
 * {@link WallpaperContract#SIDE_LENGTH}) will be scaled down if needed and
 * stored in the file, that means you will have to call open again to get the
 * updated wallpaper.
 */
public class WallpaperProvider extends ContentProvider {

    private static final String LOG_TAG = "LockScreen";

    private static final boolean DEBUG = false;

    private static final String WALLPAPER_MIME_TYPE = "image/png";

    private static final String WALLPAPER_CACHE_FILE = "wallpaper.png";

    /**
     * Only the URI with this authority and the wallpaper path matches; every other URI yields
     * NO_MATCH, which openFile, getType, delete and update each handle in their own way.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int MATCH_WALLPAPER = 1;

    static {
        sMatcher.addURI(WallpaperContract.AUTHORITY, WallpaperContract.WALLPAPER_DIRECTORY,
                MATCH_WALLPAPER);
    }

    private static final int BUFFER_SIZE = 32768;

    /**
     * Set once in onCreate and read by provider calls that can run on binder threads, so volatile
     * makes the assigned reference visible to them.
     */
    private volatile File mWallpaperCacheFile;

    @Override
    public boolean onCreate() {
        // Throwing here stops the provider from starting at all when the process runs with the
        // system UID.
        if (Process.myUid() == Process.SYSTEM_UID) {
            throw new UnsupportedOperationException("This provider cannot be started as the "
                    + "system user");
        }
        String dataDir = getContext().getApplicationInfo().dataDir;
        // The file is not created here; until a first successful update, opening it fails with
        // FileNotFoundException.
        mWallpaperCacheFile = new File(dataDir + "/" + WALLPAPER_CACHE_FILE);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String modeStr) throws FileNotFoundException {
        if (sMatcher.match(uri) != MATCH_WALLPAPER) {
            throw new FileNotFoundException("Cannot open " + uri + " as a file");
        }

        // Only read access is allowed
        if (!"r".equals(modeStr)) {
            throw new FileNotFoundException("Unsupported mode, " + modeStr + ", must be \"r\"");
        }
        return ParcelFileDescriptor.open(mWallpaperCacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        throw new UnsupportedOperationException("Can not query for lockscreen wallpapers, there is"
                + " only one");
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        // Unmatched URIs fall through the switch and get null.
        switch (sMatcher.match(uri)) {
            case MATCH_WALLPAPER:
                type = WALLPAPER_MIME_TYPE;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Can not insert lockscreen wallpapers, there is"
                + " only one");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        if (sMatcher.match(uri) == MATCH_WALLPAPER) {
            // Deleting the wallpaper resets it
            if (mWallpaperCacheFile.delete()) {
                rowsUpdated = 1;
                notifyWallpaperChange();
            }
        }
        return rowsUpdated;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String uriString;
        Integer sideLength;
        int rowsUpdated = 0;

        if (sMatcher.match(uri) != MATCH_WALLPAPER) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        if (values == null) {
            throw new IllegalArgumentException("values == null");
        }

        uriString = values.getAsString(WallpaperContract.NEW_WALLPAPER_URI);

        Uri newUri;
        if (uriString == null) {
            newUri = null;
        } else {
            newUri = Uri.parse(uriString);
        }

        // getAsInteger gives null when the key is absent or the value cannot be converted, which
        // the check below treats as invalid.
        sideLength = values.getAsInteger(WallpaperContract.SIDE_LENGTH);

        // Missing URI or side length, or a side length of 0 or less, throws. Valid arguments whose
        // processing fails return 0 without notifying, so callers must check the count.
        if (newUri != null && sideLength != null && sideLength > 0) {
            File tempFile = createTempFileForUri(newUri, sideLength);
            if (tempFile != null) {
                // The stored file changes only after the new content is fully written elsewhere;
                // if the rename fails, the previous wallpaper stays and the temporary file is
                // removed.
                if (tempFile.renameTo(mWallpaperCacheFile)) {
                    rowsUpdated = 1;
                    notifyWallpaperChange();
                } else {
                    Log.w(LOG_TAG, "Failed to rename " + tempFile + " from " + newUri + " to "
                            + mWallpaperCacheFile);
                    if (!tempFile.delete()) {
                        Log.w(LOG_TAG, "Couldn't delete temp file " + tempFile);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Must supply a valid uri and side length, was "
                    + uriString + ", " + sideLength);
        }
        return rowsUpdated;
    }

    /**
     * Creates a temporary file with the decoded wallpaper. This determine if
     * the wallpaper need to be cropped or not. The returned file will contain
     * a copy of the original wallpaper or a new stored bitmap converted to png.
     *
     * @param newUri The path to the original wallpaper.
     * @param sideLength The side length for wallpaper
     * @return The temporary file or null if the temp file could not be
     *         created, result is not valid.
     */
    private File createTempFileForUri(Uri newUri, Integer sideLength) {
        BitmapFactory.Options bounds = null;
        ContentResolver contentResolver = getContext().getContentResolver();

        try {
            // A failed bounds read is only logged; bounds stays null and the error branch below
            // returns null.
            bounds = WallpaperUtil.getBounds(contentResolver, newUri);
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "Failed to load bounds for " + newUri);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed to load bounds for " + newUri);
        }

        File cropFile = null;
        // An outWidth of 0 or less means the image dimensions could not be read, so neither
        // copying nor loading is attempted.
        if (bounds != null && bounds.outWidth > 0) {
            if (!WallpaperUtil.needsCropping(bounds, sideLength)) {
                // When no cropping is needed, the source bytes are copied unchanged rather than
                // decoded and re-encoded.
                cropFile = copyWallpaperToTempFile(contentResolver, newUri);
            } else {
                Bitmap croppedBitmap = null;
                try {
                    croppedBitmap = WallpaperLoader.load(contentResolver, newUri, sideLength,
                            bounds);
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Failed to load " + newUri + " as a wallpaper bitmap");
                } catch (OutOfMemoryError e) {
                    Log.e(LOG_TAG, "Out of memory while loading wallpaper from " + newUri, e);
                }
                if (croppedBitmap != null) {
                    cropFile = writeTempFileWithWallpaper(croppedBitmap, newUri);
                    // The bitmap is needed only until it has been compressed to disk, so its
                    // memory is released at once.
                    croppedBitmap.recycle();
                }
            }
        } else {
            Log.e(LOG_TAG, "Couldn't decode wallpaper bounds");
        }
        return cropFile;
    }

    private File writeTempFileWithWallpaper(Bitmap wallpaperBitmapToCompress,
            Uri uriOfWallpaperBitmap) {
        // Starts as invalid; only a compress call that returns true marks the file as usable, so
        // any exception path deletes it.
        boolean tempFileNotValid = true;

        File tempFile = createWallpaperTempFile();
        if (tempFile != null) {
            OutputStream tempFileOutputStream = null;
            try {
                tempFileOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
                // Quality 100 has no effect on PNG, which is lossless; a false return from
                // compress leaves the file marked invalid.
                tempFileNotValid = !wallpaperBitmapToCompress.compress(CompressFormat.PNG, 100,
                        tempFileOutputStream);
            } catch (IOException e) {
                Log.w(LOG_TAG, "Got an unxpected exception, probably because the disk is full: " + e);
            } finally {
                if (tempFileOutputStream != null) {
                    try {
                        tempFileOutputStream.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Couldn't close tempFileOutputStream: " + e);
                    }
                }
                // Runs in finally after the stream is closed, so a partly written file is deleted
                // on both failure and exception.
                tempFile = deleteFileIfNotValid(tempFile, tempFileNotValid);
            }
        }
        return tempFile;
    }

    private File createWallpaperTempFile() {
        File tempFile = null;
        try {
            // Creates a uniquely named file in the default temporary directory, using the cache
            // file name as prefix and .tmp as suffix; returns null on failure.
            tempFile = File.createTempFile(WALLPAPER_CACHE_FILE, ".tmp");
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not create temp file, maybe out of disk space?: " + e);
        }
        return tempFile;
    }

    private void notifyWallpaperChange() {
        ContentResolver contentResolver = getContext().getContentResolver();
        // A null observer argument means every observer registered on CONTENT_URI is told; a
        // WallpaperMemoryCache registered there would clear its bitmap.
        contentResolver.notifyChange(WallpaperContract.CONTENT_URI, null);
    }

    /**
     * Copies the wallpaper to a temp file.
     *
     * @param resolver The content resolver to use for the copy
     * @param imageUri The image to copy.
     * @return the copied file, or null if the copy failed.
     */
    private File copyWallpaperToTempFile(ContentResolver resolver, Uri imageUri) {
        boolean tempFileNotValid = true;
        File destination = createWallpaperTempFile();
        if (destination != null) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = resolver.openInputStream(imageUri);
                outputStream = new BufferedOutputStream(new FileOutputStream(destination));
                byte[] buffer = new byte[BUFFER_SIZE];
                int byteCount = 0;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // BUFFER_SIZE bytes, and only the count actually read is written.
                while ((byteCount = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, byteCount);
                }
                // Reached only when the whole stream was copied without an exception.
                tempFileNotValid = false;
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "Couldn't copy wallpaper:" + e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Couldn't copy wallpaper:" + e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Couldn't close wallpaper InputStream: " + e);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Couldn't close wallpaper OutputStream: " + e);
                    }
                }
                // Deletion happens after both streams are closed, so the file is not still held
                // open when it is removed.
                destination = deleteFileIfNotValid(destination, tempFileNotValid);
            }
        }
        return destination;
    }

    /**
     * Returns the file unchanged when valid; when invalid it tries to delete it and returns null
     * even if the delete fails, so callers never see a partial file.
     */
    private File deleteFileIfNotValid(File tempFile, boolean tempFileNotValid) {
        File tempFileToReturn = tempFile;
        if (tempFileNotValid) {
            if (!tempFileToReturn.delete()) {
                Log.w(LOG_TAG, "Couldn't delete the file " + tempFileToReturn);
            }
            tempFileToReturn = null;
        }
        return tempFileToReturn;
    }
}
