/*
 * Reads the camera quick-launch value from secure system settings through the given context's
 * content resolver; the result is null when the setting is unset.
 */
package com.sonyericsson.lockscreen;

import android.content.Context;
import android.provider.Settings;

public class RealCameraSettings implements CameraSettings {

    private Context mContext;

    public RealCameraSettings(Context context) {
        mContext = context;
    }

    public String getFastCameraCaptureSetting() {
        return Settings.Secure.getString(mContext.getContentResolver(), CAMERA_QUICK_LAUNCH);
    }
}
