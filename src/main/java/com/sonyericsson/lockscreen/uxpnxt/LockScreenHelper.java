/*
 * Adapts the lockscreen interfaces onto a KeyguardScreenCallback. User interaction pokes the
 * wakelock. Immediate dismissal pokes the wakelock and then goes to the unlock screen. Deferred
 * dismissal asks the window manager service instead, and recreation passes the given context's
 * configuration.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManagerGlobal;

import com.android.internal.policy.impl.KeyguardScreenCallback;

/**
 * Forwards calls for functionality on the PhoneWindowManager lockscreen-side.
 */
public class LockScreenHelper implements LockScreenDismisser, LockScreenCallback {

    private static final String TAG = "LockScreen";

    private KeyguardScreenCallback mCallback;

    /**
     * Constructor. Provides a callback to functionality on the lockscreen-side.
     * @param callback Provided callback.
     */
    public LockScreenHelper(KeyguardScreenCallback callback) {
        mCallback = callback;
    }

    /**
     * Forwards on the user interaction event by poking the wakelock.
     */
    @Override
    public void onUserInteraction() {
        mCallback.pokeWakelock();
    }

    /**
     * Dismiss the lockscreen, according to the supplied dismissal mode.
     *
     * @param dismissMode The mode of dismissal -- go to the unlock screen
     * immediately, or dismiss the keyguard on the next launched activity.
     * @see LockScreenDismisser#dismissLockScreen
     */
    @Override
    public void dismissLockScreen(DismissMode dismissMode) {
        // A null mode throws NullPointerException here, as switching on a null enum does in Java.
        switch (dismissMode) {
        case DISMISS_ON_NEXT_ACTIVITY_START:
            // A RemoteException from the window manager is only logged, so the caller is not
            // told that the deferred dismissal failed.
            try {
                WindowManagerGlobal.getWindowManagerService().dismissKeyguard(null, null);
            } catch (RemoteException e) {
                Log.e(TAG, "can't dismiss keyguard on launch");
            }
            break;
        case DISMISS_NOW:
            mCallback.pokeWakelock();
            mCallback.goToUnlockScreen();
            break;
        default:
            break;
        }
    }

    @Override
    public void recreateLockScreen(Context context) {
        // The configuration comes from the context passed in, not one held here, so callers must
        // supply a context whose resources reflect the change.
        mCallback.recreateMe(context.getResources().getConfiguration());
    }
}
