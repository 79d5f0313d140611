/*
 * The launcher activity: hosts a UxpNxtLockScreen, and replaces it with a fresh one when the
 * screen asks to be recreated.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.res.Configuration;
import android.os.Bundle;

import com.android.internal.policy.impl.KeyguardScreen;
import com.sonyericsson.lockscreen.generic.AbstractLockScreenActivity;

public class UxpNxtLockScreenActivity extends AbstractLockScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
