package com.jalvetra.note.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Tells whether the editor shows its ad banner: what 1 when a network connection is up, else 0.
 */
public class AdSwitchUtil {

    public static void getAdSwitch(Context context, Handler handler) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        handler.sendEmptyMessage(info != null && info.isConnected() ? 1 : 0);
    }
}
