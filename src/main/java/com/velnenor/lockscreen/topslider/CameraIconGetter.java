/*
 * Picks the camera or video icon pair once, when constructed, from the fast-capture setting read
 * through CameraSettings, and keeps the drawables for the two getters. A null setting counts as
 * photo-only. Both "off" and any unmatched value leave both icons null, so callers must handle a
 * missing icon.
 */
package com.velnenor.lockscreen.topslider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.sonyericsson.lockscreen.CameraSettings;
import com.sonyericsson.lockscreen.RealCameraSettings;
import com.sonyericsson.lockscreen.uxpnxt.R;

/**
 * Gets the correct camera icon based on stored user settings, and other factors.
 */
public class CameraIconGetter {

    private Drawable mCameraIcon;
    private Drawable mCameraHighlightIcon;

    /**
     * Constructor for the class.
     *
     * @param context the application context of the app
     */
    public CameraIconGetter(Context context) {
        // Delegates with a RealCameraSettings built from the same context. The setting is read
        // only in the constructor, so a changed setting needs a new instance.
        this(context, new RealCameraSettings(context));
    }

    /**
     * Constructor for testing.
     *
     * @param context the application context of the app
     * @param cameraSettings the {@link CameraSettings} interface
     */
    public CameraIconGetter(Context context, CameraSettings cameraSettings) {
        // Get the user set choice for camera fast capture
        String cameraMode = cameraSettings.getFastCameraCaptureSetting();

        // A missing setting falls back to photo-only, so by default the still camera icons are
        // shown.
        if (cameraMode == null) {
            cameraMode = CameraSettings.CAMERA_PHOTO_LAUNCH_ONLY;
        }

        Resources res = context.getResources();

        // Both photo modes share one icon pair and both video modes share the other. cameraMode
        // cannot be null here, so the equals calls are made on it directly.
        if (cameraMode.equals(CameraSettings.CAMERA_PHOTO_LAUNCH_ONLY) ||
                cameraMode.equals(CameraSettings.CAMERA_PHOTO_LAUNCH_AND_CAPTURE)) {
            mCameraIcon = res.getDrawable(R.drawable.camera_icon);
            mCameraHighlightIcon = res.getDrawable(R.drawable.camera_glow_icon);
        } else if (cameraMode.equals(CameraSettings.CAMERA_VIDEO_LAUNCH_ONLY) ||
                cameraMode.equals(CameraSettings.CAMERA_VIDEO_LAUNCH_AND_RECORD)) {
            mCameraIcon = res.getDrawable(R.drawable.video_icon);
            mCameraHighlightIcon = res.getDrawable(R.drawable.video_glow_icon);
        } else if (cameraMode.equals(CameraSettings.CAMERA_OFF)) {
            mCameraIcon = null;
            mCameraHighlightIcon = null;
        }
    }

    /**
     * Gets the camera icon based on the user settings.
     *
     * @return the icon drawable
     */
    public Drawable getCameraIcon() {
        // May be null when fast capture is off or the setting is unrecognized.
        return mCameraIcon;
    }

    /**
     * Gets the camera highlight icon based on the user settings.
     *
     * @return the highlight icon drawable
     */
    public Drawable getCameraHighlightIcon() {
        return mCameraHighlightIcon;
    }

}
