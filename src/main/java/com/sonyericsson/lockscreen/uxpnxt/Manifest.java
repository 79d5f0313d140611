package com.sonyericsson.lockscreen.uxpnxt;

/**
 * Expose lockscreen API constants.
 */
public final class Manifest {

    /**
     * Permissions related to the lockscreen.
     */
    public static final class permission {

        /**
         * Permission to send an external event.
         */
        public static final String EXTERNAL_LOCKSCREEN_EVENT = 
                "com.sonyericsson.permission.EXTERNAL_LOCKSCREEN_EVENT";

        /**
         * Permission to read settings specific to the lockscreen.
         */
        public static final String READ_LOCKSCREEN_SETTINGS = 
                "com.velnenor.permission.READ_LOCKSCREEN_SETTINGS";

        /**
         * Permission to read the wallpaper of the lockscreen.
         */
        public static final String READ_LOCKSCREEN_WALLPAPER =
                "com.velnenor.permission.READ_LOCKSCREEN_WALLPAPER";

        /**
         * Permission to set the lockscreen wallpaper.
         */
        public static final String SET_LOCKSCREEN_WALLPAPER =
                "com.velnenor.permission.SET_LOCKSCREEN_WALLPAPER";

        /**
         * Permission to write settings specific to the lockscreen.
         */
        public static final String WRITE_LOCKSCREEN_SETTINGS =
                "com.velnenor.permission.WRITE_LOCKSCREEN_SETTINGS";

        /**
         * Permission to write the wallpaper of the lockscreen.
         */
        public static final String WRITE_LOCKSCREEN_WALLPAPER =
                "com.velnenor.permission.WRITE_LOCKSCREEN_WALLPAPER";

    }

}
