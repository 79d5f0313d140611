/*
 * The launcher activity: hosts a UxpNxtLockScreen in a window without a title bar, and replaces
 * it with a fresh one when the screen asks to be recreated.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.android.internal.policy.impl.KeyguardScreen;
import com.sonyericsson.lockscreen.generic.AbstractLockScreenActivity;

public class UxpNxtLockScreenActivity extends AbstractLockScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock screen covers the whole window: no title or action bar above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLockScreen(new UxpNxtLockScreen(this, this));
    }

    @Override
    public void recreateMe(Configuration config) {
        KeyguardScreen oldScreen = (KeyguardScreen) getKeyguardScreen();
        oldScreen.cleanUp();
        UxpNxtLockScreen newScreen = new UxpNxtLockScreen(this, this);
        setLockScreen(newScreen);
        newScreen.onResume();
    }
}
