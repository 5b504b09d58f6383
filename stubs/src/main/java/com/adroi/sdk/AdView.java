/*
 * Stand-in for the ad SDK's AdView (the ad service is not rebuilt here). With no ad service an ad
 * never loads: the view stays empty and reports onAdFailed once, posted to the main thread.
 */
package com.adroi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdViewListener mListener;

    public AdView(Context context, AdSize size, String slotId) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed("no ad service");
                }
            }
        });
    }

    public static void preLoad(Context context) {
    }

    public static void setAdSize(String slotId, int width, int height) {
    }

    public void setListener(AdViewListener listener) {
        mListener = listener;
    }

    public void onDesroyAd() {
        mListener = null;
    }
}
