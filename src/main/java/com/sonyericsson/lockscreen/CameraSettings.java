/*
 * Declares the secure-settings key for camera quick launch, the five string values it may hold,
 * and one accessor that returns its current value.
 */
package com.sonyericsson.lockscreen;

public interface CameraSettings {
    public static final String CAMERA_QUICK_LAUNCH = "com.velnenor.camera.quick_launch";

    public static final String CAMERA_OFF = "off";
    public static final String CAMERA_PHOTO_LAUNCH_ONLY = "photo-launch-only";
    public static final String CAMERA_PHOTO_LAUNCH_AND_CAPTURE = "photo-launch-and-capture";
    public static final String CAMERA_VIDEO_LAUNCH_ONLY = "video-launch-only";
    public static final String CAMERA_VIDEO_LAUNCH_AND_RECORD = "video-launch-and-recording";

    String getFastCameraCaptureSetting();
}
