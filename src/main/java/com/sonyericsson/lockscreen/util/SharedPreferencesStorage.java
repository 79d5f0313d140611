/*
 * Persists Storage integers in one named SharedPreferences file, looking the preferences up again
 * on every call instead of caching them.
 */
package com.sonyericsson.lockscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.lockscreen.uxpnxt.Storage;

/**
 * Implementation of Storage that is backed by a SharedPreferences object.
 */
public class SharedPreferencesStorage implements Storage {

    private static final String PREF_NAME = "lockscreen_state";
    Context mContext;

    private static final int PREF_ACCESS_MODE = Context.MODE_PRIVATE;

    /**
     * Create a new SharedPreferencesStorage with a particular Context.
     * @param context The Context to use when creating the underlying
     *     SharedPreferences.
     */
    public SharedPreferencesStorage(Context context) {
        mContext = context;
    }

    @Override
    public int getInt(String key, int defVal) {
        SharedPreferences sp = mContext.getSharedPreferences(
               PREF_NAME, PREF_ACCESS_MODE);
        return sp.getInt(key, defVal);
    }

    @Override
    public void putIntAsync(String key, int value) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
                PREF_ACCESS_MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getInt sees the new value before the write finishes. Write failures are not
        // reported to the caller.
        editor.apply();
    }
}
