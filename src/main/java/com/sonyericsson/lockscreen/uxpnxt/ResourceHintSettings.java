/*
 * Reads from an integer resource how many unlocks happen before the unlock hint is removed.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.res.Resources;

public class ResourceHintSettings implements HintSettings {

    private final Resources mResources;

    public ResourceHintSettings(Resources resources) {
        mResources = resources;
    }

    @Override
    public int getUnlocksBeforeRemovingHint() {
        return mResources.getInteger(R.integer.unlocks_before_hint_removal);
    }
}
