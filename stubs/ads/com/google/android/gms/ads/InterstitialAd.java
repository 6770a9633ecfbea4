/*
 * Stand-in for the ads SDK's InterstitialAd (not the real SDK): loadAd makes it loaded at once;
 * show() uses it up and closes it at once through the listener, as a user dismissing it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private AdListener listener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes at once through onAdClosed, while the SDK first shows a full-screen ad.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
