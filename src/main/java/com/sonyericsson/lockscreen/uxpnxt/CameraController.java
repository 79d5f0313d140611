package com.sonyericsson.lockscreen.uxpnxt;

/**
 * A common interface to request camera start in an implementation agnostic
 * way.
 */
public interface CameraController {

    /**
     * Handle user's request to start the camera outside the lockscreen.
     */
    void requestCameraStart();
}
