package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK, which is not served here: every placement is ready once the
 * game is initialised, a show is a log line, and listeners get no callbacks.
 */
public class UnityAds {
    public enum FinishState {}

    public enum UnityAdsError {}

    private static boolean initialized;

    /**
     * testMode is ignored here; Unity Ads serves test ads when it is true.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = true;
        Log.i("Ads", "Unity Ads initialize game " + gameId);
    }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        Log.i("Ads", "Unity Ads show " + placementId);
    }
}
