/*
 * Base activity that hosts one KeyguardScreen view and acts as its KeyguardScreenCallback,
 * forwarding onResume, onPause and destroy to that view. A subclass must call setLockScreen, which
 * goes through setContentView, before onResume runs. The first onStart creates a full wake lock,
 * and pokeWakelock keeps it held by scheduling a timed release on the handler; a sequence number
 * ensures that only the latest poke's timeout releases it. Most callback methods do nothing, and
 * goToUnlockScreen finishes the activity.
 */
package com.sonyericsson.lockscreen.generic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.internal.policy.impl.KeyguardScreen;
import com.android.internal.policy.impl.KeyguardScreenCallback;

public abstract class AbstractLockScreenActivity extends Activity implements KeyguardScreenCallback {

    private static final String TAG = "LockScreen";

    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    /**
     * Held as a View but always a KeyguardScreen, which setLockScreen checks; the lifecycle
     * methods cast it back.
     */
    private View mKeyguardScreen;
    private View mView;

    private static final int MSG_TIMEOUT = 1;

    private static final int AWAKE_INTERVAL_DEFAULT_MS = 10000;

    // Whether we should add the keyguard screen to the window manager instead of as content view
    private boolean mUseSpecialWindow = false;

    /**
     * Incremented on every poke and sent as arg1 of the timeout message, so a timeout left over
     * from an earlier poke is ignored.
     */
    private int mWakelockSequence;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    handleTimeout(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Searches the lock screen view instead of the activity window, so lookups also work when the
     * view sits in its own window; returns null before any view is set.
     */
    @Override
    public View findViewById(int id) {
        return mView != null ? mView.findViewById(id) : null;
    }

    private void handleTimeout(int seq) {

        // Shares the activity lock with pokeWakelock and onStart; only the timeout carrying the
        // current sequence releases the lock.
        synchronized (this) {
            if (seq == mWakelockSequence) {
                mWakeLock.release();
            }
        }

    }

    protected void setLockScreen(View lockScreen) {

        if (lockScreen instanceof KeyguardScreen) {
            mKeyguardScreen = lockScreen;
            setContentView(lockScreen);
        } else {
            throw new IllegalArgumentException("Keyguard screen must implement KeyguardScreen");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((KeyguardScreen) mKeyguardScreen).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((KeyguardScreen) mKeyguardScreen).onPause();
    }

    @Override
    protected void onDestroy() {

        // The separately added window is removed before the screen is cleaned up and the activity
        // goes away.
        if (mUseSpecialWindow) {
            getWindowManager().removeView(mView);
        }
        ((KeyguardScreen) mKeyguardScreen).cleanUp();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Made on the first start only, so a restart keeps the lock that a poke may still hold.
        if (mWakeLock != null) {
            return;
        }

        // Not reference counted, so however many times the lock is acquired, a single release
        // frees it.
        PowerManager.WakeLock tempLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "ext-keyguard");
        synchronized (this) {
            mWakeLock = tempLock;
            mWakeLock.setReferenceCounted(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void pokeWakelock() {
        pokeWakelock(AWAKE_INTERVAL_DEFAULT_MS);
    }

    /**
     * Example with 10000 ms: the first poke acquires the lock, sets the sequence to 1 and posts
     * timeout 1. A second poke 4 s later removes that message, sets the sequence to 2 and posts a
     * new one, so the lock is released 10 s after the latest poke.
     */
    public void pokeWakelock(int holdMs) {

        synchronized (this) {
            mWakeLock.acquire();
            mHandler.removeMessages(MSG_TIMEOUT);
            mWakelockSequence++;
            Message msg = mHandler.obtainMessage(MSG_TIMEOUT, mWakelockSequence, 0);
            mHandler.sendMessageDelayed(msg, holdMs);
        }

    }

    /**
     * Keeps the view in mView so that findViewById and onDestroy can reach it.
     */
    @Override
    public void setContentView(View view) {

        mView = view;

        // Adds the view as its own translucent keyguard-type window that shows the wallpaper; if
        // the window manager refuses, the flag is cleared and the view becomes the normal content
        // view below.
        if (mUseSpecialWindow) {
            int flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;

            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_KEYGUARD,
                    flags, PixelFormat.TRANSLUCENT);

            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            lp.setTitle("Keyguard");

            try {
                getWindowManager().addView(mView, lp);
            } catch (Exception e) {
                Log.e(TAG, "Failed to add lockscreen window, using normal window! " + e);
                mUseSpecialWindow = false;
            }
        }

        if (!mUseSpecialWindow) {
            super.setContentView(mView);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // The other content view forms are rejected so that mView always tracks the single view
        // shown.
        throw new RuntimeException("Use setContentView(View) instead!");
    }

    @Override
    public void setContentView(int id) {
        throw new RuntimeException("Use setContentView(View) instead!");
    }

    public void keyguardDone(boolean authenticated) {
        // NOOP
    }

    public void keyguardDoneDrawing() {
        // NOOP
    }

    public void goToLockScreen() {
        // NOOP
    }

    /**
     * The only navigation callback with an effect: going to the unlock screen closes this
     * activity.
     */
    public void goToUnlockScreen() {
        finish();
    }

    public void forgotPattern(boolean isForgotten) {
        // NOOP
    }

    public boolean isSecure() {
        return false;
    }

    public boolean isVerifyUnlockOnly() {
        return false;
    }

    @Override
    public void recreateMe(Configuration config) {
        // NOOP
    }

    public void takeEmergencyCallAction() {
        // NOOP
    }

    public void takeEmergencyCallAction(String alternativeEmergencyNumber) {
        // NOOP
    }

    public void reportFailedUnlockAttempt() {
        // NOOP
    }

    public void reportSuccessfulUnlockAttempt() {
        // NOOP
    }

    public boolean doesFallbackUnlockScreenExist() {
        return false;
    }

    public void reportSuccessfulRecoveryUnlockAttempt() {
        // NOOP
    }

    public void updatePinUnlockCancel(int subscription) {
        // NOOP
    }

    public void updatePukUnlockCancel(int subscription) {
        // NOOP
    }

    public View getKeyguardScreen() {
        return mKeyguardScreen;
    }
}
