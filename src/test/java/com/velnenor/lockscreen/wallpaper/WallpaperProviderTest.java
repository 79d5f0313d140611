/*
 * Tests the wallpaper content provider at WallpaperContract.CONTENT_URI through a ContentResolver.
 * An update with a source URI and a side length stores a PNG, openInputStream serves it, delete
 * removes it, and registered observers are told of the changes. writePng and store are public
 * statics that WallpaperLockScreenTest also uses. One test covers how stored pictures are sized
 * and cropped; the other covers the arguments, URIs, operations and open modes the provider
 * refuses.
 */
package com.velnenor.lockscreen.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.lockscreen.settings.WallpaperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperProviderTest {

    private static final Uri URI = WallpaperContract.CONTENT_URI;

    private final ContentResolver mResolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    /** Writes a PNG: the centre colour between black bands an eighth of the width wide. */
    public static File writePng(int width, int height, int centreColor) throws IOException {
        // Pixels are row-major, so x is the index modulo width; at width 40, width / 8 is 5 and
        // the bands are x 0-4 and 35-39.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width;
            pixels[i] = x < width / 8 || x >= width - width / 8 ? Color.BLACK : centreColor;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // A temp file, so the provider reads the picture through a file URI.
        File file = File.createTempFile("source", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static int store(ContentResolver resolver, Object source, Integer sideLength) {
        ContentValues values = new ContentValues();
        // A null source goes in as a null value, not the text "null", so a missing source can be
        // tested.
        values.put(WallpaperContract.NEW_WALLPAPER_URI, source == null ? null : source.toString());
        values.put(WallpaperContract.SIDE_LENGTH, sideLength);
        // Returns what update reports: 1 once a picture is stored, 0 when the source is not a
        // picture.
        return resolver.update(URI, values, null, null);
    }

    private byte[] readStored() throws IOException {
        InputStream in = mResolver.openInputStream(URI);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4 KB chunks into memory until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void updateStoresThePictureServesItAndTellsObservers() throws IOException {
        final int[] changes = new int[1];
        // Counts notifications for the wallpaper, registered through WallpaperUtil.
        WallpaperUtil.observeLockscreenWallpaper(mResolver, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        assertEquals("image/png", mResolver.getType(URI));

        // Within the side length: copied byte for byte.
        File small = writePng(8, 6, Color.GREEN);
        assertEquals(1, store(mResolver, Uri.fromFile(small), 8));
        // Runs pending main-looper work, so any notification is delivered before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);
        assertArrayEquals(Files.readAllBytes(small.toPath()), readStored());

        // 80x40 with side 20: sampled by 2 to 40x20, then the centred 20x20 is kept, which
        // leaves out the black bands.
        assertEquals(1, store(mResolver, Uri.fromFile(writePng(80, 40, Color.GREEN)), 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
        byte[] bytes = readStored();
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals("20x20", stored.getWidth() + "x" + stored.getHeight());
        // Both corners are green: the 10 px bands of the 80 wide source shrink to 5 px after
        // sampling and lie outside the centred 20 columns, x 10 to 29.
        assertEquals(Color.GREEN, stored.getPixel(0, 0));
        assertEquals(Color.GREEN, stored.getPixel(19, 19));
        // One side too long is enough for a crop.
        assertEquals(1, store(mResolver, Uri.fromFile(writePng(40, 10, Color.GREEN)), 20));
        bytes = readStored();
        stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals("20x10", stored.getWidth() + "x" + stored.getHeight());
        assertEquals(Color.GREEN, stored.getPixel(0, 9));

        // The first delete removes the stored picture and returns 1; the second finds nothing and
        // returns 0.
        assertEquals(1, mResolver.delete(URI, null, null));
        assertEquals(0, mResolver.delete(URI, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Three stores and the successful delete make four; the empty second delete adds none.
        assertEquals(4, changes[0]);
        try {
            mResolver.openInputStream(URI);
            fail("deleted wallpaper still opens");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void refusesWhatTheProviderDoesNotServe() throws IOException {
        Uri source = Uri.fromFile(writePng(8, 8, Color.GREEN));
        Uri other = URI.buildUpon().appendPath("other").build();
        // Each must throw IllegalArgumentException: no source, no side length, side length 0, or a
        // URI other than CONTENT_URI.
        Runnable[] refused = {
            () -> store(mResolver, null, 8),
            () -> store(mResolver, source, null),
            () -> store(mResolver, source, 0),
            () -> mResolver.update(other, new ContentValues(), null, null),
        };
        for (Runnable call : refused) {
            try {
                call.run();
                fail("update accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
        // For an unknown URI, getType gives null and delete gives 0, without throwing.
        assertNull(mResolver.getType(other));
        assertEquals(0, mResolver.delete(other, null, null));
        try {
            mResolver.query(URI, null, null, null, null);
            fail("query accepted");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            mResolver.insert(URI, new ContentValues());
            fail("insert accepted");
        } catch (UnsupportedOperationException expected) {
        }

        // A source that is no picture stores nothing and keeps the current wallpaper.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Stores a real picture first, so there is a current wallpaper to keep.
        assertEquals(1, store(mResolver, source, 8));
        File text = File.createTempFile("source", ".png");
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        assertEquals(0, store(mResolver, Uri.fromFile(text), 8));
        // The stored bytes still equal the 8x8 source, which fit the side length and was copied
        // unchanged.
        assertArrayEquals(Files.readAllBytes(new File(source.getPath()).toPath()), readStored());

        // Only reading is served; opening for write or read-write ends in FileNotFoundException.
        for (String mode : new String[] {"w", "rw"}) {
            try {
                mResolver.openFileDescriptor(URI, mode).close();
                fail("opened with mode " + mode);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
