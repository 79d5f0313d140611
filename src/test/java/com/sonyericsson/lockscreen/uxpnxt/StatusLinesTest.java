/*
 * Robolectric tests of the lock screen's status lines: carrier, emergency-lock message, battery,
 * alarm, owner and clock. Each test sets system state first through settings, sticky broadcasts or
 * the telephony service state, then launches the activity. It then sends broadcasts or changes
 * settings, runs the main looper, and checks the text views. The clock tests move the simulated
 * clock with idleFor and build their expected text with now(), so view and expectation read the
 * same time.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// Lets the clock read Robolectric's System clock, which the tests move.
@Config(instrumentedPackages = "com.sonyericsson.lockscreen.generic.SemcDigitalClock")
public class StatusLinesTest {

    /**
     * Taken from the application, so settings written before launch() are the ones the activity
     * reads at startup.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    private ActivityController<UxpNxtLockScreenActivity> mController;
    private UxpNxtLockScreenActivity mActivity;

    private void launch() {
        mController = Robolectric.buildActivity(UxpNxtLockScreenActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * idle() runs the receivers that the broadcast queued on the main looper, so the views are
     * already updated when send returns.
     */
    private void send(Intent intent) {
        mActivity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The SIM state goes in the "ss" extra and the lock kind in "reason"; a null reason is put as
     * a null extra.
     */
    private void sim(String state, String reason) {
        send(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", state).putExtra("reason", reason));
    }

    /**
     * A null name clears its show flag and sends "Hidden" in its place, so the expected texts show
     * that a hidden name never appears. For example, providers("Op", null) sends SHOW_PLMN true,
     * PLMN Op, SHOW_SPN false and SPN Hidden, and the test expects "Op".
     */
    private void providers(String plmn, String spn) {
        send(new Intent(TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED)
                .putExtra(TelephonyManager.EXTRA_SHOW_PLMN, plmn != null)
                .putExtra(TelephonyManager.EXTRA_PLMN, plmn == null ? "Hidden" : plmn)
                .putExtra(TelephonyManager.EXTRA_SHOW_SPN, spn != null)
                .putExtra(TelephonyManager.EXTRA_SPN, spn == null ? "Hidden" : spn));
    }

    private TextView text(int id) {
        return (TextView) mActivity.findViewById(id);
    }

    private String carrier() {
        return text(R.id.carrier).getText().toString();
    }

    @Test
    public void carrierLineShowsPlmnAndSpn() {
        launch();
        sim("READY", null);
        providers("Op", "Sp");
        // Two shown names are joined with " | ", and with neither shown the line reads "No
        // service".
        assertEquals("Op | Sp", carrier());
        providers("Op", null);
        assertEquals("Op", carrier());
        providers(null, "Sp");
        assertEquals("Sp", carrier());
        providers(null, null);
        assertEquals("No service", carrier());
    }

    @Test
    public void carrierLineShowsSimProblems() {
        Settings.Global.putInt(mResolver, Settings.Global.DEVICE_PROVISIONED, 1);
        launch();
        providers("Op", null);
        sim("ABSENT", null);
        assertEquals("Op | No SIM card", carrier());
        // Without emergency-only service, a locked SIM replaces the whole line, dropping the
        // operator shown before.
        sim("LOCKED", "PIN");
        assertEquals("SIM card is locked", carrier());
        sim("LOCKED", "PUK");
        assertEquals("SIM card is PUK-locked", carrier());
        sim("LOCKED", "NETWORK");
        assertEquals("Network locked", carrier());

        // Once the telephony service state is emergency-only, the operator prefix comes back in
        // front of each locked-SIM text. The looper is idled so the state change reaches the
        // activity before the check.
        ServiceState emergencyOnly = new ServiceState();
        emergencyOnly.setEmergencyOnly(true);
        shadowOf(mActivity.getSystemService(TelephonyManager.class)).setServiceState(emergencyOnly);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Op | Network locked", carrier());
        sim("LOCKED", "PIN");
        assertEquals("Op | SIM card is locked", carrier());
        sim("LOCKED", "PUK");
        assertEquals("Op | SIM card is PUK-locked", carrier());

        // With the device unprovisioned, a missing SIM keeps the operator prefix while service is
        // emergency-only. After a plain ServiceState is set, the line is just "No SIM card",
        // unlike the provisioned case above, which kept the prefix.
        Settings.Global.putInt(mResolver, Settings.Global.DEVICE_PROVISIONED, 0);
        sim("ABSENT", null);
        assertEquals("Op | No SIM card", carrier());
        shadowOf(mActivity.getSystemService(TelephonyManager.class)).setServiceState(new ServiceState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No SIM card", carrier());
    }

    @Test
    public void emergencyLockSettingShowsItsText() {
        launch();
        // The setting is written after launch and the SIM broadcast follows it, so the text is
        // expected to be picked up when that broadcast arrives.
        Settings.Secure.putString(mResolver, "emergency_lock", "Call 112");
        sim("READY", null);
        TextView message = text(R.id.screenLockMsg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Call 112", message.getText().toString());
    }

    private void battery(int level, int plugged) {
        // Sticky, so an activity launched later still receives the last battery state when it
        // registers. A scale of 100 makes the level a percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBattery(String expected, int icon) {
        TextView status = text(R.id.status2);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(expected, status.getText().toString());
        // Index 0 is the left compound drawable, and its resource id shows which icon was set.
        assertEquals(icon, shadowOf(status.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void batteryLineShowsChargingAndLowBattery() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC);
        launch();
        assertBattery("57%", R.drawable.semc_lockscreen_charging);
        // Unplugged at 20% hides the line, while at 15% it shows with the low-battery icon, so by
        // these expectations the low-battery cutoff is at or above 15 and below 20.
        battery(20, 0);
        assertEquals(View.GONE, text(R.id.status2).getVisibility());
        battery(15, 0);
        assertBattery("15%", R.drawable.semc_lockscreen_low_battery);
    }

    @Test
    public void batteryLineAtStartIgnoresAnEarlierStickySimBroadcast() {
        // A SIM broadcast made sticky before the battery one must not disturb the battery line at
        // startup.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        battery(55, BatteryManager.BATTERY_PLUGGED_USB);
        launch();
        assertBattery("55%", R.drawable.semc_lockscreen_charging);
    }

    @Test
    public void alarmAndOwnerLinesFollowTheSettings() {
        Settings.Secure.putInt(mResolver, Settings.Secure.LOCK_SCREEN_OWNER_INFO_ENABLED, 1);
        Settings.Secure.putString(mResolver, Settings.Secure.LOCK_SCREEN_OWNER_INFO, "Ann's phone");
        Settings.System.putString(mResolver, Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:00");
        launch();
        assertEquals("Ann's phone", text(R.id.owner).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.status1).getVisibility());
        assertEquals("Mon 07:00", text(R.id.status1).getText().toString());

        // An empty alarm string is expected to hide the line, and the pause and resume make the
        // activity read the setting again.
        Settings.System.putString(mResolver, Settings.System.NEXT_ALARM_FORMATTED, "");
        mController.pause().resume();
        assertEquals(View.GONE, text(R.id.status1).getVisibility());
    }

    private String time() {
        return text(R.id.timeDisplay).getText().toString();
    }

    /** The clock's own time: SemcDigitalClock reads Robolectric's System clock (see @Config). */
    private static String now(String pattern) {
        // Formatted in US locale, so the am/pm marker and the digits do not depend on the
        // machine's default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ShadowSystem.currentTimeMillis()));
    }

    /** Moves the clock to the start of the next minute, without any broadcast. */
    private static void nextMinute() {
        // Idles for whatever is left of the current minute. For example, when currentTimeMillis %
        // 60000 is 20000, it idles 40000 ms and lands exactly on the minute.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(60000 - ShadowSystem.currentTimeMillis() % 60000));
    }

    @Test
    public void clockFollowsThe12Or24HourSetting() {
        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "12");
        launch();
        assertEquals(now("h:mm"), time());
        assertEquals(View.VISIBLE, text(R.id.am_pm).getVisibility());
        // Compared upper-cased, so only the marker's letters have to match, not its case.
        assertEquals(now("a"), text(R.id.am_pm).getText().toString().toUpperCase(Locale.US));

        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "24");
        // The test sends the change notification itself and idles, so the clock's observer runs
        // before the check.
        mResolver.notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now("HH:mm"), time());
        assertEquals(View.GONE, text(R.id.am_pm).getVisibility());

        // Changes made while paused show on resume.
        mController.pause();
        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "12");
        mResolver.notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        // The JVM-wide default zone is saved and restored in finally, so a failed assertion cannot
        // leave the other zone set for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Changing the zone while paused checks that resume picks up the zone as well as the
            // 12/24 setting, since now() formats in the default zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
            mController.resume();
            assertEquals(now("h:mm"), time());
            assertEquals(View.VISIBLE, text(R.id.am_pm).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void clockRefreshesOnTimeBroadcastsOnlyWhileResumed() {
        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "24");
        launch();
        nextMinute();
        // Moving to the next minute sends no broadcast, so the display is expected to stay stale
        // until a tick or time-change broadcast arrives.
        assertNotEquals(now("HH:mm"), time());
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(now("HH:mm"), time());
        nextMinute();
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(now("HH:mm"), time());

        mController.pause();
        nextMinute();
        send(new Intent(Intent.ACTION_TIME_TICK));
        // While paused, a tick changes nothing; after resume, the next tick updates the display
        // again.
        assertNotEquals(now("HH:mm"), time());
        mController.resume();
        nextMinute();
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(now("HH:mm"), time());
    }
}
