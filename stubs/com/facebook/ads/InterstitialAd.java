// Stand-in for the Facebook Audience Network ad SDK: an ad service, not rebuilt here.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad; with no ad server here every load reports "no fill" to the listener. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails before returning; the SDK fetches asynchronously.
     */
    public void loadAd() {
        listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    /** Lets go of the listener, and with it the screen that set it. */
    public void destroy() {
        listener = null;
    }
}
