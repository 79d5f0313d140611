/*
 * Shows or hides an unlock hint based on a count of successful unlocks kept in Storage. While the
 * count is below the HintSettings threshold, the hint view is visible. Otherwise the hint view is
 * gone and the hint text becomes the main view's content description. reportUnlockSuccess advances
 * the count, and updateHintState must be called again for the change to show.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.Context;
import android.view.View;

/**
 * This class manages hint layout logic.
 */
public class HintPresenter {

    static final String SUCCESSFUL_UNLOCKS_WITH_HINT_KEY = "succ_unlocks_with_hint";

    private final HintSettings mSettings;

    private final View mHintView;
    private final View mMainView;

    private final Context mContext;
    private final Storage mStorage;


    /**
     * Construct a HintPresenter.
     * @param context A Context to operate with.
     * @param settings The settings to take into account.
     * @param hintLayout The layout that displays the hint.
     * @param mainLayout The layout that we wish to set a content description
     * for if we're not displaying a hint.
     * @param storage The storage used to store hint settings.
     */
    public HintPresenter(Context context, HintSettings settings, View hintLayout,
                         View mainLayout, Storage storage) {
        mContext = context;
        mSettings = settings;
        mHintView = hintLayout;
        mMainView = mainLayout;
        mStorage = storage;
    }

    /**
     * Update the state of the presented data.
     */
    public void updateHintState() {
        if (getUnlockHintEnabled()) {
            mHintView.setVisibility(View.VISIBLE);
            mMainView.setContentDescription(null);
        } else {
            mHintView.setVisibility(View.GONE);
            mMainView.setContentDescription(
                    mContext.getResources().getString(R.string.lockscreen_unlock_hint));
        }
    }

    /**
     * Check if we should display the hint.
     * @return True if we should display the hint.
     */
    private boolean getUnlockHintEnabled() {
        // Example with threshold 3: stored counts 0, 1 and 2 show the hint and 3 hides it. A
        // missing key reads as 0, and a threshold of 0 or less never shows the hint.
        return mStorage.getInt(SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, 0) <
                mSettings.getUnlocksBeforeRemovingHint();
    }

    /**
     * Asynchronously report an unlock success so that hints can be scheduled
     * for removal, if they ever were displayed.
     */
    public void reportUnlockSuccess() {
        int unlocksWithHint = mStorage.getInt(SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, 0);
        // The count stops at the threshold, so it never grows past it.
        if (unlocksWithHint < mSettings.getUnlocksBeforeRemovingHint()) {
            mStorage.putIntAsync(SUCCESSFUL_UNLOCKS_WITH_HINT_KEY, unlocksWithHint + 1);
        }
    }
}
