/*
 * Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt here). The stand-in ads
 * never call it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
