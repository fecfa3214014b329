/*
 * Stand-in for ExoPlayer v1's Util, with the members AegisVideoExoPlayer uses.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Util {
    /** The platform's API level. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** A user agent naming the app, its version and the platform. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * The content type of a file name or extension: 0 DASH (.mpd), 1 SmoothStreaming (.ism), 2 HLS
     * (.m3u8), 3 anything else, null included.
     */
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return 3;
        }
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
