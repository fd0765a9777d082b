package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Audience Network interstitial ad (see Ad). */
public class InterstitialAd extends Ad {
    /**
     * The context is dropped here, unlike the SDK's constructor, which keeps it to show the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        super("interstitial", placementId);
    }
}
