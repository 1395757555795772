// Stand-in for Google Mobile Ads (com.google.android.gms.ads): banner view; loading succeeds at once and is counted.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /** Banner loads in the process; tests read it and clear it with resetCountsForTest(). */
    public static int loadCount;

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public static void resetCountsForTest() {
        loadCount = 0;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
        loadCount++;
    }
}
