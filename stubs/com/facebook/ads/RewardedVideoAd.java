package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Audience Network rewarded video ad (see Ad). */
public class RewardedVideoAd extends Ad {
    /**
     * The context is dropped here, unlike the SDK's constructor, which keeps it to show the ad.
     */
    public RewardedVideoAd(Context context, String placementId) {
        super("rewarded video", placementId);
    }
}
