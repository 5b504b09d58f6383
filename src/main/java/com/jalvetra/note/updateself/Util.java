/*
 * Persists a single pending download in the private preference file updateself under the keys url
 * and state; saveDownloadInfo overwrites both with a blocking commit, and getDownloadInfo treats a
 * missing url as nothing recorded.
 */
package com.jalvetra.note.updateself;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalvetra.note.MainActivity;

/**
 * Keeps the pending update download in SharedPreferences.
 */
public class Util {

    private static final String PREFS = "updateself";

    public static boolean isCurrWifiAvailable(Context context) {
        return MainActivity.isWifiConnected(context);
    }

    /**
     * The recorded download, or null when none is recorded.
     */
    public static DownloadInfo getDownloadInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String url = prefs.getString("url", null);
        if (url == null) {
            return null;
        }
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        // A state missing next to a stored url reads as 1.
        info.state = prefs.getInt("state", 1);
        return info;
    }

    public static void saveDownloadInfo(Context context, DownloadInfo info) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("url", info.url).putInt("state", info.state).commit();
    }

    public static void logE(String tag, String method, String msg) {
        // Prefixes the method name, so logE("UpdateManager", "download", "timeout") logs
        // "download: timeout" under that tag.
        Log.e(tag, method + ": " + msg);
    }
}
