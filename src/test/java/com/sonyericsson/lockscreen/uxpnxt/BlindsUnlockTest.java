package com.sonyericsson.lockscreen.uxpnxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.lockscreen.generic.LockScreenRootView;
import com.sonyericsson.lockscreen.util.SharedPreferencesStorage;
import com.velnenor.lockscreen.topslider.HorizontalWidgetSlider;
import com.velnenor.lockscreen.widget.blindslayout.ResourceBlindsSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BlindsUnlockTest {

    private ActivityController<UxpNxtLockScreenActivity> controller;
    private UxpNxtLockScreenActivity activity;
    private View decor;
    private LockScreenRootView root;
    private Bitmap bitmap;
    private String hintText;

    private void launch() throws InterruptedException {
        // Robolectric's VelocityTracker keeps the points of a recycled tracker, and each test's clock
        // starts again, so the two trackers that an earlier test may have pooled are taken out.
        VelocityTracker.obtain();
        VelocityTracker.obtain();
        controller = Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup();
        activity = controller.get();
        decor = activity.getWindow().getDecorView();
        root = (LockScreenRootView) activity.findViewById(R.id.somc_blinds_lockscreen_root);
        hintText = activity.getString(R.string.lockscreen_unlock_hint);
        // The wallpaper is decoded off the main thread; once it is set the blinds retake their
        // snapshot after the next frame.
        ImageView background = (ImageView) activity.findViewById(R.id.background_image);
        for (int i = 0; i < 500 && background.getDrawable() == null; i++) {
            idle(0);
            Thread.sleep(10);
        }
        idle(100);
        // Frames then come only as the test advances the clock, so a drag takes just the time the
        // test gives it.
        ShadowChoreographer.setPaused(true);
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Advances the clock by a frame and draws the window, returning the canvas drawn on. */
    private Canvas frame() {
        idle(16);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        return canvas;
    }

    /** True if the canvas had the hint drawn on it directly, i.e. the children were drawn. */
    private boolean drawsChildren(Canvas canvas) {
        ShadowCanvas shadow = shadowOf(canvas);
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            if (hintText.equals(shadow.getDrawnTextEvent(i).text)) {
                return true;
            }
        }
        return false;
    }

    /** Drags vertically at mid width from y0 to y1 (fractions of the height), one move a frame. */
    private void drag(float y0, float y1, int moves) {
        float x = root.getWidth() / 2f;
        float h = root.getHeight();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y0 * h);
        for (int i = 1; i <= moves; i++) {
            frame();
            touch(down, MotionEvent.ACTION_MOVE, x, (y0 + (y1 - y0) * i / moves) * h);
        }
        touch(down, MotionEvent.ACTION_UP, x, y1 * h);
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
    }

    private void framesUntilFinishing() {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            frame();
        }
    }

    private static SharedPreferencesStorage storage() {
        return new SharedPreferencesStorage(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fastSwipeOverAThirdOfTheScreenUnlocksAndCountsTheUnlock() throws Exception {
        // The count's file is the lock screen's own: from Android N on, a world-readable one fails.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        storage().putIntAsync(HintPresenter.SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, 1);
        launch();

        drag(0.8f, 0.45f, 5);
        long released = SystemClock.uptimeMillis();
        frame();
        assertFalse(activity.isFinishing());
        framesUntilFinishing();

        assertTrue(activity.isFinishing());
        assertTrue(SystemClock.uptimeMillis() - released
                >= new ResourceBlindsSettings(activity.getResources()).getUnlockDuration());
        for (int i = 0; i < 200 && storage().getInt(HintPresenter.SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, 0) != 2; i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertEquals(2, storage().getInt(HintPresenter.SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, 0));
    }

    @Test
    public void heldStripsCastTheirShadowsOnTheStripsBelowThem() throws Exception {
        launch();
        int shadowRgb = new ResourceBlindsSettings(activity.getResources()).getShadowColor() & 0xFFFFFF;
        touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, root.getWidth() / 2f,
                root.getHeight() / 2f);
        frame();
        idle(16);
        // The tops of the snapshot strips and of the shadows, in the order they are drawn.
        final List<String> drawn = new ArrayList<String>();
        decor.draw(new Canvas(bitmap) {
            @Override
            public void drawBitmap(Bitmap source, Rect src, RectF dst, Paint paint) {
                drawn.add("strip " + src.top);
                super.drawBitmap(source, src, dst, paint);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if ((paint.getColor() & 0xFFFFFF) == shadowRgb && bottom > top) {
                    drawn.add("shadow " + (int) top);
                }
                super.drawRect(left, top, right, bottom, paint);
            }
        });

        int shadows = 0;
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.get(i).startsWith("shadow ")) {
                shadows++;
                String below = "strip " + drawn.get(i).substring("shadow ".length());
                assertTrue(drawn.toString(), drawn.subList(0, i).contains(below));
            }
        }
        assertTrue(shadows > 0);
    }

    @Test
    public void shortOrSlowDragSpringsBackWithoutUnlocking() throws Exception {
        launch();
        // A fast drag that is too short, then a drag long enough but too slow.
        float[][] drags = {{0.8f, 0.65f, 3}, {0.8f, 0.45f, 60}};
        for (float[] d : drags) {
            drag(d[0], d[1], (int) d[2]);
            assertFalse(drawsChildren(frame()));
            boolean normal = false;
            for (int i = 0; i < 100 && !normal; i++) {
                normal = drawsChildren(frame());
            }
            assertTrue(normal);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void quickTapOnTheBlindsSlidesTheMusicWidgetBack() throws Exception {
        launch();
        HorizontalWidgetSlider slider =
                (HorizontalWidgetSlider) activity.findViewById(R.id.horizontal_widget_slider);
        slider.setActiveWidget(UxpNxtLockScreen.WIDGET_INDEX_MUSIC);

        drag(0.8f, 0.8f, 15); // held too long for a tap
        assertEquals(UxpNxtLockScreen.WIDGET_INDEX_MUSIC, slider.getActiveWidget());
        drag(0.8f, 0.8f, 1);
        assertEquals(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER, slider.getActiveWidget());
    }

    @Test
    public void hintShowsUntilEnoughUnlocksThenBecomesTheBackgroundDescription() throws Exception {
        int limit = RuntimeEnvironment.getApplication().getResources()
                .getInteger(R.integer.unlocks_before_hint_removal);
        storage().putIntAsync(HintPresenter.SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, limit - 1);
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
        assertNull(activity.findViewById(R.id.background_image).getContentDescription());

        storage().putIntAsync(HintPresenter.SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, limit);
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.hint).getVisibility());
        assertEquals(hintText,
                activity.findViewById(R.id.background_image).getContentDescription().toString());
    }

    @Test
    public void draggingKeepsTheScreenOnUntilTenSecondsAfterTheLastPoke() throws Exception {
        launch();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(wakeLock.isHeld());

        drag(0.8f, 0.45f, 60);
        assertTrue(wakeLock.isHeld());
        idle(8000);
        // The lock screen spaces its reports by System.currentTimeMillis, which is the real clock.
        Thread.sleep(UxpNxtLockScreen.MOTION_CHECK_INTERVAL + 100);
        drag(0.8f, 0.45f, 60);
        idle(8000); // over 10 s after the first poke, under 10 s after the second
        assertTrue(wakeLock.isHeld());
        idle(3000);
        assertFalse(wakeLock.isHeld());

        // A stop and start while it is held leave it to the same timeout.
        Thread.sleep(UxpNxtLockScreen.MOTION_CHECK_INTERVAL + 100);
        drag(0.8f, 0.45f, 60);
        controller.pause().stop().restart().start().resume();
        assertTrue(wakeLock.isHeld());
        idle(11000);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void rootWithTouchDisabledTakesNoSwipeUntilReenabled() throws Exception {
        launch();
        root.setTouchEnabled(false);
        drag(0.8f, 0.45f, 5);
        assertTrue(drawsChildren(frame()));
        framesUntilFinishing();
        assertFalse(activity.isFinishing());

        root.setTouchEnabled(true);
        drag(0.8f, 0.45f, 5);
        framesUntilFinishing();
        assertTrue(activity.isFinishing());
    }
}
