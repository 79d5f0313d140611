/*
 * Root view of the lock screen layout: the blinds layout, which can be told to take no touches at
 * all, as while the camera starts.
 */
package com.sonyericsson.lockscreen.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velnenor.lockscreen.widget.blindslayout.BlindsRelativeLayout;

public class LockScreenRootView extends BlindsRelativeLayout {

    private boolean mTouchEnabled = true;

    public LockScreenRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While disabled, no touch event reaches this view or its children.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.dispatchTouchEvent(event);
    }
}
