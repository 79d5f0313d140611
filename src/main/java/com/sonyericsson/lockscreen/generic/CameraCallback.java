/*
 * Callback a lock screen invokes to start the camera.
 */
package com.sonyericsson.lockscreen.generic;

public interface CameraCallback {

    void startCamera();

}
