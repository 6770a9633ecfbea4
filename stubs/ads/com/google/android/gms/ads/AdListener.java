/*
 * Stand-in for the ads SDK's AdListener (not the real SDK): the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
