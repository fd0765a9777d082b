package com.facebook.ads;

/** Stand-in for the Audience Network SDK's rewarded video callbacks (see Ad). */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
