/*
 * Stand-in for the ad SDK's AdViewListener (the ad service is not rebuilt here): the callbacks of an ad.
 */
package com.adroi.sdk;

public interface AdViewListener {
    void onAdSwitch();

    void onAdShow();

    void onAdReady();

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdClick();
}
