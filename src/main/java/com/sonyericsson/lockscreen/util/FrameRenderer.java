package com.sonyericsson.lockscreen.util;

/**
 * Interface for classes that request actions to run after the current frame
 * has been rendered.
 */
public interface FrameRenderer {
    /**
     * Asks the renderer to run a Runnable after the current frame has been
     * rendered.
     * @param r The Runnable to run after the frame has been rendered.
     */
    void runAfterCurrentFrameRendered(Runnable r);

}
