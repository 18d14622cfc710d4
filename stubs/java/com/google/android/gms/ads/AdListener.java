// Stand-in for Google Mobile Ads' AdListener (not served): the ad events callers override.
package com.google.android.gms.ads;

/**
 * Only three callbacks are declared; the SDK class also has onAdOpened and onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
