/*
 * Checks which drawables the camera icon on the right of the top slider uses for each quick-launch
 * setting. cameraIconWith writes the secure setting and then builds a fresh activity, so each case
 * starts from a new screen. The two photo values expect camera drawables and the two video values
 * expect video drawables. The off value gives a disabled icon with no main drawable.
 */
package com.velnenor.lockscreen.topslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.sonyericsson.lockscreen.CameraSettings;
import com.sonyericsson.lockscreen.uxpnxt.R;
import com.sonyericsson.lockscreen.uxpnxt.UxpNxtLockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraIconGetterTest {

    private static TopSliderIcon cameraIconWith(String quickLaunch) {
        // The setting is written before the activity is built, because the icon is checked right
        // after setup.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                CameraSettings.CAMERA_QUICK_LAUNCH, quickLaunch);
        return ((TopSlider) Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup()
                .get().findViewById(R.id.top_slider)).getRightIcon();
    }

    @Test
    public void theCameraIconFollowsTheQuickLaunchSetting() {
        String[] values = { CameraSettings.CAMERA_PHOTO_LAUNCH_ONLY,
                CameraSettings.CAMERA_PHOTO_LAUNCH_AND_CAPTURE, CameraSettings.CAMERA_VIDEO_LAUNCH_ONLY,
                CameraSettings.CAMERA_VIDEO_LAUNCH_AND_RECORD };
        // Order matters: indexes 0 and 1 are photo modes and 2 and 3 are video, as photo = i < 2
        // assumes.
        for (int i = 0; i < values.length; i++) {
            boolean photo = i < 2;
            TopSliderIcon icon = cameraIconWith(values[i]);
            // The setting value is the failure message, so a failure names its case;
            // getCreatedFromResId gives the resource a drawable was loaded from.
            assertEquals(values[i], photo ? R.drawable.camera_icon : R.drawable.video_icon,
                    shadowOf(icon.getMainIcon()).getCreatedFromResId());
            assertEquals(values[i], photo ? R.drawable.camera_glow_icon : R.drawable.video_glow_icon,
                    shadowOf(icon.getHighlightIcon()).getCreatedFromResId());
        }
        TopSliderIcon off = cameraIconWith(CameraSettings.CAMERA_OFF);
        assertFalse(off.isEnabled());
        assertNull(off.getMainIcon());
    }
}
