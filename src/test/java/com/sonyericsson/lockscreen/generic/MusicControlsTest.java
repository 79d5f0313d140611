/*
 * Robolectric tests of the lock screen's music widget, driven through RemoteControlDisplayRegistry
 * as if a media player were reporting to it. Each test builds a fresh activity, feeds the registry
 * a client id, metadata and a play state, and advances the main looper's clock. It then checks the
 * widget's text, the play/pause switcher, which slider widget is active, and the key broadcasts
 * its buttons send. Timing matters: playback soon after launch brings the music widget in at once,
 * while later playback brings it in only after a delay.
 */
package com.sonyericsson.lockscreen.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteControlDisplayRegistry;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sonyericsson.lockscreen.uxpnxt.R;
import com.sonyericsson.lockscreen.uxpnxt.UxpNxtLockScreen;
import com.sonyericsson.lockscreen.uxpnxt.UxpNxtLockScreenActivity;
import com.velnenor.lockscreen.topslider.HorizontalWidgetSlider;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest {
    private ActivityController<UxpNxtLockScreenActivity> controller;
    private UxpNxtLockScreenActivity activity;
    private HorizontalWidgetSlider widgets;

    @Before
    public void launch() {
        // Clearing before setup leaves the new activity's display as the only registered one,
        // which the first test relies on when it expects an empty list after pause.
        RemoteControlDisplayRegistry.getRegisteredDisplays().clear(); // left by earlier tests
        controller = Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup();
        activity = controller.get();
        widgets = (HorizontalWidgetSlider) activity.findViewById(R.id.horizontal_widget_slider);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever becomes due, which is how
        // delayed work in these tests gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The keys are the METADATA_KEY constants written as decimal strings, and only artist and
     * title are set.
     */
    private static Bundle metadata(String artist, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_ARTIST), artist);
        bundle.putString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_TITLE), title);
        return bundle;
    }

    /**
     * Clears earlier broadcasts so that only this click is counted, then expects exactly two with
     * the given action: a key-down, then a key-up of the same key code. For the next button, for
     * example, that is KEYCODE_MEDIA_NEXT down, then up.
     */
    private void assertClickSendsKey(int buttonId, String action, int keyCode) {
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        activity.findViewById(buttonId).performClick();
        idle(10);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(action, sent.get(i).getAction());
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(keyCode, key.getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }
    }

    @Test
    public void aPlayingPlayerFillsAndDrivesTheMusicWidget() throws Exception {
        assertEquals(activity.getString(R.string.lockscreen_no_music_available),
                text(R.id.track_title));
        PendingIntent player = PendingIntent.getBroadcast(activity, 0,
                new Intent("test.PLAYER"), PendingIntent.FLAG_MUTABLE);
        // Client id 7 becomes current with a mutable PendingIntent whose action, test.PLAYER,
        // every key broadcast checked below must carry.
        RemoteControlDisplayRegistry.setCurrentClient(7, player);
        RemoteControlDisplayRegistry.setMetadata(7, metadata("Artist", "Title"));
        RemoteControlDisplayRegistry.setPlaybackState(7, RemoteControlClient.PLAYSTATE_PLAYING);
        // Late updates from the previous client are ignored.
        RemoteControlDisplayRegistry.setMetadata(6, metadata("Old", "Old"));
        RemoteControlDisplayRegistry.setPlaybackState(6, RemoteControlClient.PLAYSTATE_PAUSED);
        idle(10);

        assertEquals("Artist", text(R.id.track_artist));
        assertEquals("Title", text(R.id.track_title));
        // With the state set to playing, the switcher is expected to show its second child.
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.play_pause)).getDisplayedChild());
        // Screen off < 1 s ago: at once.
        assertEquals(UxpNxtLockScreen.WIDGET_INDEX_MUSIC, widgets.getActiveWidget());

        assertClickSendsKey(R.id.next, "test.PLAYER", KeyEvent.KEYCODE_MEDIA_NEXT);
        assertClickSendsKey(R.id.previous, "test.PLAYER", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertClickSendsKey(R.id.pause, "test.PLAYER", KeyEvent.KEYCODE_MEDIA_PAUSE);

        // Pausing must unregister the activity's display from the registry.
        controller.pause();
        assertTrue(RemoteControlDisplayRegistry.getRegisteredDisplays().isEmpty());
    }

    @Test
    public void playbackLongAfterScreenOffSlidesTheMusicWidgetInLater() throws Exception {
        // Two seconds pass before playback, so the launch is well over a second old, the case in
        // which the music widget waits.
        idle(2000);
        RemoteControlDisplayRegistry.setCurrentClient(3, null);
        RemoteControlDisplayRegistry.setPlaybackState(3, RemoteControlClient.PLAYSTATE_PLAYING);
        // At 300 ms after playback the placeholder is still active, and by 500 ms the music widget
        // is, so the slide-in delay lies between the two.
        idle(300);
        assertEquals(UxpNxtLockScreen.WIDGET_INDEX_PLACEHOLDER, widgets.getActiveWidget());
        idle(200);
        assertEquals(UxpNxtLockScreen.WIDGET_INDEX_MUSIC, widgets.getActiveWidget());
        // Without a media button intent the keys go out as broadcasts.
        assertClickSendsKey(R.id.play, Intent.ACTION_MEDIA_BUTTON, KeyEvent.KEYCODE_MEDIA_PLAY);
    }
}
