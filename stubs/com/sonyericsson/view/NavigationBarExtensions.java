/*
 * Host stand-in: the vendor's navigation bar extension flag, which the Android 15 host doesn't
 * have.
 */
package com.sonyericsson.view;

public class NavigationBarExtensions {

    public static final int SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION = 0x00100000;
}
