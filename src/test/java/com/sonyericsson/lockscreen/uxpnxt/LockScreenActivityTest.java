/*
 * A single Robolectric smoke test builds and sets up the lock screen activity and checks its first
 * layout. It covers the keyguard screen type, the missing action bar, the default carrier text,
 * the clock format, both top-slider main icons and a visible hint.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velnenor.lockscreen.topslider.TopSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @Test
    public void launchingTheActivityShowsTheLockScreen() {
        UxpNxtLockScreenActivity activity =
                Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup().get();

        assertTrue(activity.getKeyguardScreen() instanceof UxpNxtLockScreen);
        assertNull(activity.getActionBar());
        assertEquals(activity.getString(R.string.lockscreen_carrier_default),
                ((TextView) activity.findViewById(R.id.carrier)).getText().toString());
        String time = ((TextView) activity.findViewById(R.id.timeDisplay)).getText().toString();
        // The pattern allows one or two hour digits, so both 12- and 24-hour clocks pass, and the
        // actual time is not compared.
        assertTrue(time, time.matches("\\d{1,2}:\\d{2}"));
        TopSlider topSlider = (TopSlider) activity.findViewById(R.id.top_slider);
        assertNotNull(topSlider.getLeftIcon().getMainIcon());
        assertNotNull(topSlider.getRightIcon().getMainIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
    }
}
