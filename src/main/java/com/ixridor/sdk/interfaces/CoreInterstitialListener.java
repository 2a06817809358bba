/*
 * Two callbacks: one for when the ad is shown and one for when it closes.
 */
package com.ixridor.sdk.interfaces;

public interface CoreInterstitialListener {
    void onAdClose();

    void onAdShown();
}
