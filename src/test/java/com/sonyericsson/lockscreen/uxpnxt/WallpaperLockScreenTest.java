/*
 * Checks that the lock screen shows the wallpaper stored through the wallpaper provider, tints the
 * backplate with that picture's colour, and follows later changes. The tests store pictures with
 * the store and writePng helpers from WallpaperProviderTest and then build the activity.
 * awaitShown polls while the decode runs off the main thread. The Before method clears two statics
 * of UxpNxtLockScreen, so an observer or cache from an earlier test cannot leak into the next one.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import static com.velnenor.lockscreen.wallpaper.WallpaperProviderTest.store;
import static com.velnenor.lockscreen.wallpaper.WallpaperProviderTest.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.velnenor.lockscreen.topslider.Backplate;
import com.velnenor.lockscreen.topslider.TopSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLockScreenTest {

    /**
     * Opaque colours for the centre of test pictures; isPicture and assertTint compare against
     * them.
     */
    private static final int BLUE = 0xFF3366CC;
    private static final int ORANGE = 0xFFEE9911;

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The shared observer and cache are statics of the app (they live as long as the process),
     * but Robolectric gives every test a new application and content resolver in the same class
     * loader, so they are reset here as a new process would have them.
     */
    @Before
    public void resetProcessWideWallpaperState() {
        // These field names must match the statics in UxpNxtLockScreen; a rename there breaks
        // these reflective writes only at run time.
        ReflectionHelpers.setStaticField(UxpNxtLockScreen.class,
                "sPersistentWallpaperContentObserver", null);
        ReflectionHelpers.setStaticField(UxpNxtLockScreen.class, "sWallpaperMemoryCache", null);
    }

    private static Bitmap shown(UxpNxtLockScreenActivity activity) {
        Drawable d = ((ImageView) activity.findViewById(R.id.background_image)).getDrawable();
        // Null while the background holds no bitmap drawable, which awaitShown treats as not yet
        // shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Runs the main looper while the background decode works, until the shown bitmap fits. */
    private static Bitmap awaitShown(UxpNxtLockScreenActivity activity, Predicate<Bitmap> fits)
            throws InterruptedException {
        // Uses the wall clock because idle() runs due tasks without moving the shadowed clock, so
        // only real time bounds the 10 s wait.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = shown(activity);
            if (bitmap != null && fits.test(bitmap)) {
                return bitmap;
            }
            // Gives the background decode thread real time to post its result.
            Thread.sleep(10);
        }
        throw new AssertionError("wallpaper not shown, showing " + shown(activity));
    }

    private Predicate<Bitmap> isDefault() {
        // Decodes the resource the same way, so sameAs compares pixels with the bitmap on screen.
        Bitmap expected = BitmapFactory.decodeResource(mApp.getResources(),
                R.drawable.default_wallpaper);
        return bitmap -> expected.sameAs(bitmap);
    }

    private static Predicate<Bitmap> isPicture(int color) {
        // writePng pictures are 40 wide here, and with 5 px black bands pixel 20,20 lies in the
        // centre colour.
        return bitmap -> bitmap.getWidth() == 40 && bitmap.getPixel(20, 20) == color;
    }

    private void storeWallpaper(int color) throws IOException {
        // Side length 100 exceeds 40, so the picture is stored without cropping; update must
        // report 1.
        assertEquals(1, store(mApp.getContentResolver(), Uri.fromFile(writePng(40, 40, color)), 100));
    }

    private static void assertTint(UxpNxtLockScreenActivity activity, int color) {
        Backplate backplate = ((TopSlider) activity.findViewById(R.id.top_slider)).getBackplate();
        assertTrue(backplate.getOverlayColorEnabled());
        // RealBackplate keeps the colour at alpha (int) (0.25f * 255) = 63.
        assertEquals(Integer.toHexString(color & 0x00FFFFFF | 63 << 24),
                Integer.toHexString(backplate.getOverlayColor()));
    }

    @Test
    public void showsTheStoredWallpaperTintedAndFollowsItsChanges() throws Exception {
        storeWallpaper(BLUE);
        UxpNxtLockScreenActivity activity =
                Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup().get();
        awaitShown(activity, isPicture(BLUE));
        assertTint(activity, BLUE);

        // Stored while the activity is up, so the new picture must reach it through the content
        // observer, with no rebuild.
        storeWallpaper(ORANGE);
        awaitShown(activity, isPicture(ORANGE));
        assertTint(activity, ORANGE);
    }

    @Test
    public void aStoredFileThatDoesNotDecodeIsDeletedAndTheDefaultShown() throws Exception {
        // BitmapFactory then returns null for bytes that are not an image, instead of a
        // placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Puts junk straight into wallpaper.png in the data directory; the test expects the screen
        // to delete that file.
        File stored = new File(mApp.getApplicationInfo().dataDir, "wallpaper.png");
        Files.write(stored.toPath(), "not a picture".getBytes("UTF-8"));

        UxpNxtLockScreenActivity activity =
                Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup().get();
        awaitShown(activity, isDefault());
        assertFalse(stored.exists());
    }

    @Test
    public void theCachedWallpaperIsReusedUntilTheWallpaperChanges() throws Exception {
        ActivityController<UxpNxtLockScreenActivity> controller =
                Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup();
        UxpNxtLockScreenActivity activity = controller.get();
        Bitmap shownFirst = awaitShown(activity, isDefault());

        // A recreated screen shows the same bitmap at once, before any decode could finish.
        activity.recreateMe(null);
        // No looper run comes between recreate and this check, so the cached bitmap must be set
        // synchronously.
        assertSame(shownFirst, shown(activity));

        // With no screen up, a change still drops the cache, so the next screen decodes anew.
        controller.pause().stop().destroy();
        storeWallpaper(BLUE);
        // Delivers the change notification, which must drop the cache while no activity exists.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup().get();
        awaitShown(activity, isPicture(BLUE));
    }
}
