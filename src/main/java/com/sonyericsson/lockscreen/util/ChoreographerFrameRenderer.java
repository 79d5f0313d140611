/*
 * Runs a runnable after the current frame, as a Choreographer frame callback.
 */
package com.sonyericsson.lockscreen.util;

import android.view.Choreographer;

public class ChoreographerFrameRenderer implements FrameRenderer {

    private final Choreographer mChoreographer;

    public ChoreographerFrameRenderer(Choreographer choreographer) {
        mChoreographer = choreographer;
    }

    @Override
    public void runAfterCurrentFrameRendered(final Runnable r) {
        // A frame callback fires once, on the Choreographer's thread when the next frame is
        // processed, so each call runs r exactly once and must be repeated for later frames.
        mChoreographer.postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // The frame time is not used; r only needs the timing.
                r.run();
            }
        });
    }
}
