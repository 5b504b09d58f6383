/*
 * Stand-in for the ad SDK's AdSize (the ad service is not rebuilt here): the two ad kinds the app asks for.
 */
package com.adroi.sdk;

public enum AdSize {
    Banner, SplashAd
}
