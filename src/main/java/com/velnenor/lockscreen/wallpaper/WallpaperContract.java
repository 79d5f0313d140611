package com.velnenor.lockscreen.wallpaper;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Lock screen wallpaper provider contract. This holds all strings and data
 * needed so that the wallpaper provider and wallpaper client can work
 * together.
 */
public interface WallpaperContract {
    /**
     * Authority for content loader
     */
    public static final String AUTHORITY = "com.sonyericsson.lockscreen.uxpnxt.wallpaperprovider";

    /**
     * Content loader wallpaper string
     */
    public static final String WALLPAPER_DIRECTORY = "wallpaper";

    /**
     * URI string for new wallpaper
     */
    public static final String NEW_WALLPAPER_URI = "new_wallpaper_uri";

    /**
     * Key for the side length of the wallpaper
     */
    public static final String SIDE_LENGTH = "sideLength";

    /**
     * URI of the lock screen wallpaper
     */
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).path(WALLPAPER_DIRECTORY).build();

}
