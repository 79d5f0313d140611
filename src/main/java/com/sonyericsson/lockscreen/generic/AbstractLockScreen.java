/*
 * Base lock screen view that takes key focus, keeps the keyguard callback and owns a
 * KeyguardUpdateMonitor for info and SIM state updates. The constructor only creates the monitor,
 * so subclasses must call registerCallbacks themselves to receive updates. cleanUp marks the view
 * destroyed and detaches it from the monitor.
 */
package com.sonyericsson.lockscreen.generic;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.internal.policy.impl.ExtendedKeyguardScreen;
import com.android.internal.policy.impl.KeyguardScreen;
import com.android.internal.policy.impl.KeyguardScreenCallback;
import com.sonyericsson.lockscreen.util.KeyguardUpdateMonitor;

public abstract class AbstractLockScreen extends LinearLayout implements KeyguardScreen,
        KeyguardUpdateMonitor.InfoCallback, KeyguardUpdateMonitor.SimStateCallback, ExtendedKeyguardScreen {

    private static final boolean DEBUG = false;
    private static final String TAG = "LockScreen";
    private KeyguardUpdateMonitor mUpdateMonitor;
    private KeyguardScreenCallback mCallback;
    private boolean mDestroyed = false;

    public static final String VIBRATE_IN_SILENT = "vibrate_in_silent";

    public AbstractLockScreen(Context context, KeyguardScreenCallback callback) {
        super(context);

        // Let the view receive key events directly
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Callback for various keyguard methods
        mCallback = callback;

        // Keyguard update monitor signals info and sim state updates
        mUpdateMonitor = new KeyguardUpdateMonitor(getContext());
    }

    /**
     * Not called from the constructor, so a subclass decides when updates start; cleanUp undoes
     * this registration.
     */
    protected void registerCallbacks() {
        mUpdateMonitor.registerInfoCallback(this);
        mUpdateMonitor.registerSimStateCallback(this);
    }

    public KeyguardUpdateMonitor getMonitor() {
        return mUpdateMonitor;
    }

    protected KeyguardScreenCallback getCallback() {
        return mCallback;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void onResume() {
        // NOOP
    }

    @Override
    public void onPause() {
        // NOOP
    }

    public boolean needsInput() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void cleanUp() {
        // Set before removing the callback so that isDestroyed already reports true to any code
        // that checks it afterwards.
        mDestroyed = true;
        mUpdateMonitor.removeCallback(this);
    }

}
