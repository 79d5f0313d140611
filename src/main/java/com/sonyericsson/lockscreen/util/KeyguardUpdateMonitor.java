/*
 * Watches the host's time, battery, SIM, carrier and phone state broadcasts while started and
 * passes them on to registered info and SIM state callbacks on the main thread. The latest
 * battery, SIM and carrier values are kept so a screen can read them at any time; they are only
 * updated between onStart and onStop.
 */
package com.sonyericsson.lockscreen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.IccCard;
import com.android.internal.telephony.IccCardConstants;
import com.android.internal.telephony.TelephonyIntents;

import java.util.ArrayList;

/**
 * Keeps track of the device state shown on the lock screen and notifies callbacks of changes.
 */
public class KeyguardUpdateMonitor {

    private static final boolean DEBUG = false;
    private static final String TAG = "KeyguardUpdateMonitor";

    /** Battery level in percent below which the battery info is shown even when unplugged. */
    private static final int LOW_BATTERY_THRESHOLD = 20;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ArrayList<InfoCallback> mInfoCallbacks = new ArrayList<InfoCallback>();
    private final ArrayList<SimStateCallback> mSimStateCallbacks =
            new ArrayList<SimStateCallback>();

    private IccCard.State mSimState = IccCard.State.UNKNOWN;
    private CharSequence mTelephonyPlmn;
    private CharSequence mTelephonySpn;
    private int mBatteryLevel = 100;
    private boolean mDevicePluggedIn;
    private boolean mReceiverRegistered;

    /**
     * Callback for general information relevant to the lock screen.
     */
    public interface InfoCallback {
        void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel);

        void onTimeChanged();

        /**
         * @param plmn The operator name to show, or null if none is to be shown.
         * @param spn The service provider name to show, or null if none is to be shown.
         */
        void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn);

        /**
         * @param newState One of TelephonyManager.EXTRA_STATE_IDLE, _RINGING or _OFFHOOK.
         */
        void onPhoneStateChanged(String newState);
    }

    /**
     * Callback for SIM state changes.
     */
    public interface SimStateCallback {
        void onSimStateChanged(IccCard.State simState);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) {
                Log.d(TAG, "received broadcast " + action);
            }

            if (Intent.ACTION_TIME_TICK.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                for (InfoCallback callback : mInfoCallbacks) {
                    callback.onTimeChanged();
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                updateBatteryState(intent);
                for (InfoCallback callback : mInfoCallbacks) {
                    callback.onRefreshBatteryInfo(shouldShowBatteryInfo(), mDevicePluggedIn,
                            mBatteryLevel);
                }
            } else if (TelephonyIntents.ACTION_SIM_STATE_CHANGED.equals(action)) {
                mSimState = simStateFromIntent(intent);
                for (SimStateCallback callback : mSimStateCallbacks) {
                    callback.onSimStateChanged(mSimState);
                }
            } else if (TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED.equals(action)) {
                mTelephonyPlmn = intent.getBooleanExtra(TelephonyManager.EXTRA_SHOW_PLMN, false)
                        ? intent.getStringExtra(TelephonyManager.EXTRA_PLMN) : null;
                mTelephonySpn = intent.getBooleanExtra(TelephonyManager.EXTRA_SHOW_SPN, false)
                        ? intent.getStringExtra(TelephonyManager.EXTRA_SPN) : null;
                for (InfoCallback callback : mInfoCallbacks) {
                    callback.onRefreshCarrierInfo(mTelephonyPlmn, mTelephonySpn);
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                for (InfoCallback callback : mInfoCallbacks) {
                    callback.onPhoneStateChanged(state);
                }
            }
        }
    };

    public KeyguardUpdateMonitor(Context context) {
        mContext = context;
    }

    /**
     * Starts listening to the broadcasts. The battery broadcast is sticky, so the battery values
     * are updated at once, before any callback is notified of them.
     */
    public void onStart() {
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(TelephonyIntents.ACTION_SIM_STATE_CHANGED);
        filter.addAction(TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter, null, mHandler);
        mReceiverRegistered = true;
        // With several actions, registerReceiver returns whichever sticky intent matches first.
        Intent batteryIntent = mContext.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            updateBatteryState(batteryIntent);
        }
    }

    /**
     * Stops listening to the broadcasts; the last known values are kept.
     */
    public void onStop() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    public void registerInfoCallback(InfoCallback callback) {
        if (!mInfoCallbacks.contains(callback)) {
            mInfoCallbacks.add(callback);
        }
    }

    public void registerSimStateCallback(SimStateCallback callback) {
        if (!mSimStateCallbacks.contains(callback)) {
            mSimStateCallbacks.add(callback);
        }
    }

    /**
     * Removes the object from both the info and the SIM state callback lists.
     */
    public void removeCallback(Object observer) {
        mInfoCallbacks.remove(observer);
        mSimStateCallbacks.remove(observer);
    }

    /**
     * Runs the Runnable on the main thread.
     */
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * @return The last known SIM state, UNKNOWN until a SIM state broadcast has arrived.
     */
    public IccCard.State getSimState() {
        return mSimState;
    }

    public CharSequence getTelephonyPlmn() {
        return mTelephonyPlmn;
    }

    public CharSequence getTelephonySpn() {
        return mTelephonySpn;
    }

    /**
     * @return The battery level in percent, 100 until known.
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isDevicePluggedIn() {
        return mDevicePluggedIn;
    }

    /**
     * @return true while plugged in or when the battery level is below 20 %.
     */
    public boolean shouldShowBatteryInfo() {
        return mDevicePluggedIn || mBatteryLevel < LOW_BATTERY_THRESHOLD;
    }

    public boolean isDeviceProvisioned() {
        return Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    private void updateBatteryState(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, mBatteryLevel);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        mBatteryLevel = scale > 0 ? level * 100 / scale : level;
        mDevicePluggedIn = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * Maps the state and lock reason extras of a SIM state broadcast to an IccCard.State.
     */
    private static IccCard.State simStateFromIntent(Intent intent) {
        String state = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
        if (IccCardConstants.INTENT_VALUE_ICC_ABSENT.equals(state)) {
            return IccCard.State.ABSENT;
        } else if (IccCardConstants.INTENT_VALUE_ICC_LOCKED.equals(state)) {
            String reason = intent.getStringExtra(IccCardConstants.INTENT_KEY_LOCKED_REASON);
            if (IccCardConstants.INTENT_VALUE_LOCKED_ON_PIN.equals(reason)) {
                return IccCard.State.PIN_REQUIRED;
            } else if (IccCardConstants.INTENT_VALUE_LOCKED_ON_PUK.equals(reason)) {
                return IccCard.State.PUK_REQUIRED;
            } else if (IccCardConstants.INTENT_VALUE_LOCKED_NETWORK.equals(reason)) {
                return IccCard.State.PERSO_LOCKED;
            }
        } else if (IccCardConstants.INTENT_VALUE_ICC_READY.equals(state)
                || IccCardConstants.INTENT_VALUE_ICC_LOADED.equals(state)
                || IccCardConstants.INTENT_VALUE_ICC_IMSI.equals(state)) {
            return IccCard.State.READY;
        } else if (IccCardConstants.INTENT_VALUE_ICC_NOT_READY.equals(state)) {
            return IccCard.State.NOT_READY;
        }
        return IccCard.State.UNKNOWN;
    }
}
