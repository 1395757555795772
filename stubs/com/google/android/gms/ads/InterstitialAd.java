// Stand-in for Google Mobile Ads (com.google.android.gms.ads): full-screen ad; loads at once, shows are counted and closed straight away.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** Interstitials shown in the process; tests read it and clear it with resetCountsForTest(). */
    public static int showCount;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public static void resetCountsForTest() {
        showCount = 0;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        showCount++;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            // The user closes the ad at once.
            listener.onAdClosed();
        }
    }
}
