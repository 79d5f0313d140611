/*
 * Drives the lock screen activity under Robolectric with synthetic touch events and checks how the
 * top slider, its backplate, the horizontal widget pager and the camera start react. Before each
 * test, launch builds the activity and caches the views. The touch, drag and flingLeft helpers
 * build gestures from timestamped MotionEvents, and each step moves the main looper clock on by 20
 * ms, so animations and velocity checks see real time pass. assertWidget then checks every piece
 * of state that must agree for a page: the active index, the scroll offset, the backplate opening,
 * and the visibility of the icons and clock.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.lockscreen.topslider.HorizontalWidgetSlider;
import com.velnenor.lockscreen.topslider.RealBackplate;
import com.velnenor.lockscreen.topslider.TopSlider;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TopSliderTest {
    private UxpNxtLockScreenActivity activity;
    private TopSlider slider;
    private RealBackplate backplate;
    private HorizontalWidgetSlider widgets;
    /**
     * Time of the last ACTION_DOWN sent through touch; later events of the gesture reuse it, so
     * every gesture must start with a DOWN.
     */
    private long downTime;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup().get();
        slider = (TopSlider) activity.findViewById(R.id.top_slider);
        backplate = (RealBackplate) slider.getBackplate();
        widgets = (HorizontalWidgetSlider) activity.findViewById(R.id.horizontal_widget_slider);
        // Runs the start-up work posted to the main looper before a test sends its first event.
        idle(100);
    }

    private static void idle(long ms) {
        // idleFor moves the shadowed clock forward by ms and runs each main-looper task due in
        // that span, so SystemClock.uptimeMillis grows with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends an event to view (icon coordinates) or, when null, to the window; 20 ms pass. */
    private boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a DOWN starts a new gesture time, because every event of one gesture must carry the
        // same downTime.
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        // With no view, the event enters through the decor view, so the coordinates are window
        // coordinates and the normal touch dispatch decides who gets it.
        boolean handled = (view != null ? view : activity.getWindow().getDecorView())
                .dispatchTouchEvent(event);
        idle(20);
        return handled;
    }

    private void drag(View icon, float toX) {
        // Presses at 24,24 in icon coordinates, then moves in eight equal steps to toX; for toX
        // 200 the steps are x 46, 68 and so on up to 200. The final 500 ms lets the settle
        // animation finish before the asserts.
        touch(icon, MotionEvent.ACTION_DOWN, 24, 24);
        for (int i = 1; i <= 8; i++) {
            touch(icon, MotionEvent.ACTION_MOVE, 24 + (toX - 24) * i / 8, 24);
        }
        touch(icon, MotionEvent.ACTION_UP, toX, 24);
        idle(500);
    }

    /** A quick swipe from x 200 to 100 at window y, 60 ms from down to up. */
    private void flingLeft(float y) {
        // Down, two moves and up come 20 ms apart, so the finger covers 100 px in 60 ms.
        touch(null, MotionEvent.ACTION_DOWN, 200, y);
        touch(null, MotionEvent.ACTION_MOVE, 150, y);
        touch(null, MotionEvent.ACTION_MOVE, 100, y);
        touch(null, MotionEvent.ACTION_UP, 100, y);
        idle(500);
    }

    private void assertWidget(int index) {
        boolean music = index == UxpNxtLockScreen.WIDGET_INDEX_MUSIC;
        assertEquals(index, widgets.getActiveWidget());
        // The pager scrolls one full width per page, so page i sits at scrollX i * width.
        assertEquals(index * widgets.getWidth(), widgets.getScrollX());
        // Only the music page opens the backplate fully; every other index expects it closed.
        assertEquals(music ? 1f : 0f, backplate.getOpenedFactor(), 0f);
        // The music widget hides both icons and the clock; other pages show them.
        int iconsAndClock = music ? View.INVISIBLE : View.VISIBLE;
        assertEquals(iconsAndClock, slider.getLeftIcon().getVisibility());
        assertEquals(iconsAndClock, slider.getRightIcon().getVisibility());
        assertEquals(iconsAndClock, activity.findViewById(R.id.clock_and_date).getVisibility());
    }

    @Test
    public void draggingTheMusicIconPastTheMiddleBringsUpTheMusicWidget() {
        View music = slider.getLeftIcon();
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);
        // Releasing at x 140 is not far enough, so the placeholder stays.
        drag(music, 140);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);

        // Straying too far below the backplate aborts the drag; the release then does nothing.
        touch(music, MotionEvent.ACTION_DOWN, 24, 24);
        touch(music, MotionEvent.ACTION_MOVE, 250, 24);
        touch(music, MotionEvent.ACTION_MOVE, 250, 48 + 120);
        // The release is back at y 24, so only the stray move before it can have aborted the drag.
        touch(music, MotionEvent.ACTION_UP, 250, 24);
        idle(500);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);

        // At 200 the same drag gets past the threshold and opens the music widget.
        drag(music, 200);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_MUSIC);
    }

    @Test
    public void swipingTheMusicWidgetPagesBackToThePlaceholder() {
        drag(slider.getLeftIcon(), 200);
        int[] at = new int[2];
        widgets.getLocationInWindow(at);
        // Five px below the pager's top edge, in window coordinates, so touches sent to the window
        // land on the widgets.
        float y = at[1] + 5;

        // A slow, short swipe snaps back to the music widget; a fling pages on.
        touch(null, MotionEvent.ACTION_DOWN, 200, y);
        // Ten moves of 10 px come 100 ms apart (20 ms in touch plus 80 ms here), about 0.1 px/ms,
        // which is far slower than flingLeft.
        for (int x = 190; x >= 100; x -= 10) {
            touch(null, MotionEvent.ACTION_MOVE, x, y);
            idle(80);
        }
        touch(null, MotionEvent.ACTION_UP, 100, y);
        idle(500);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_MUSIC);

        flingLeft(y);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);

        // Still a fling after some 50 days of uptime. A float clock has 512 ms steps there, and
        // would round the 40 ms from the move at 2^32 + 240 to the release at 2^32 + 280 to 512 ms.
        drag(slider.getLeftIcon(), 200);
        // Moves uptime to 2^32 + 220 ms, so flingLeft's down, moves and up fall at 2^32 + 220, +
        // 240, + 260 and + 280.
        ShadowSystemClock.advanceBy(Duration.ofMillis((1L << 32) + 220 - SystemClock.uptimeMillis()));
        flingLeft(y);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);
    }

    @Test
    public void draggingTheCameraIconPastTheMiddleStartsTheCamera() {
        View camera = slider.getRightIcon();
        View progress = activity.findViewById(R.id.camera_start_progress);
        // -80 in icon coordinates moves left but not far enough: the progress view stays gone and
        // no broadcast is sent.
        drag(camera, -80);
        assertWidget(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

        // -150 goes far enough: the progress view shows and the camera start broadcast goes out.
        drag(camera, -150);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // While the camera is starting, a touch on the lock screen root is not handled.
        assertFalse(touch(activity.findViewById(R.id.somc_blinds_lockscreen_root),
                MotionEvent.ACTION_DOWN, 100, 300));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_CAMERA_BUTTON, sent.get(0).getAction());
        assertEquals("start", sent.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
        KeyEvent key = sent.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_CAMERA, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, key.getAction());

        // Still locked 4 s later: the lock screen is built afresh.
        UxpNxtLockScreen old = (UxpNxtLockScreen) activity.getKeyguardScreen();
        // Waiting the full timeout without unlocking makes the activity replace its keyguard
        // screen and destroy the old one.
        idle(UxpNxtLockScreen.STARTING_CAMERA_TIMEOUT_IN_MS);
        assertNotSame(old, activity.getKeyguardScreen());
        assertTrue(old.isDestroyed());
    }

    @Test
    public void restingDuringADragSweepsTheHighlightUntilTheFingerMoves() {
        ShadowChoreographer.setPaused(true); // frames, and so the sweep, follow the clock
        View music = slider.getLeftIcon();
        touch(music, MotionEvent.ACTION_DOWN, 24, 24);
        // After 1.4 s at rest the position is still negative infinity, so the sweep has not begun
        // yet.
        idle(1400);
        assertEquals(Float.NEGATIVE_INFINITY, backplate.getHighlightPosition(), 0f);
        idle(200);
        float sweep = backplate.getHighlightPosition();
        idle(200);
        // Two reads 200 ms apart differ by more than 1, so the highlight moves on its own while
        // the finger rests.
        assertNotEquals(sweep, backplate.getHighlightPosition(), 1f);

        touch(music, MotionEvent.ACTION_MOVE, 60, 24);
        idle(300);
        // Once the finger moves, the highlight follows it to x 60 and stays there.
        assertEquals(60f, backplate.getHighlightPosition(), 0f);
    }
}
