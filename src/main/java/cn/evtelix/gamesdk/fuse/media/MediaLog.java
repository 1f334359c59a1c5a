/*
 * Writes debug messages to the Android log under one fixed tag, framed by dashes.
 */
package cn.evtelix.gamesdk.fuse.media;

import android.util.Log;

public class MediaLog {
    private static final String MEDIA_LOG_TAG = "media_report";

    public static void d(String msg) {
        Log.d(MEDIA_LOG_TAG, " ------ " + msg + " ------ ");
    }
}
