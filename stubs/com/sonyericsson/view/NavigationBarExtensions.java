/*
 * Host stand-in: the vendor's navigation bar extension flag, which the Android 15 host doesn't
 * have. Here it hides the navigation bar, the closest flag that the host has.
 */
package com.sonyericsson.view;

import android.view.View;

public class NavigationBarExtensions {

    public static final int SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
}
