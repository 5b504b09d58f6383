/*
 * On each connectivity-change broadcast, checks for Wi-Fi and, if stored download info shows a
 * pending update, asks UpdateManager to start or resume the download through its service.
 */
package com.jalvetra.note.updateself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class UpdateSelfReceiver extends BroadcastReceiver {
    
    public static final String TAG = "UpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (Util.isCurrWifiAvailable(context)) {
                DownloadInfo info = Util.getDownloadInfo(context);
                // state 4: nothing left to download
                if (info == null || info.state == 4) {
                    return;
                }
                
                Util.logE(TAG, "onReceive", "receive action CONNECTIVITY_ACTION," +
                        "info.state = " + info.state);
                // State 1 starts the download from scratch; every other state that reaches here
                // (not 4) resumes it instead.
                if (info.state == 1) {
                    UpdateManager.updateServiceStartDown(context);
                } else {
                    UpdateManager.updateServiceResumeDown(context);
                }
            }
        }
    }

}
