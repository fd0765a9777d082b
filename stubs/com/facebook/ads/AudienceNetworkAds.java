package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Audience Network SDK's start-up (see Ad): records that the service is up. */
public class AudienceNetworkAds {
    static boolean initialized;

    /**
     * Sets the flag at once and ignores the context, whereas the SDK initialises in the
     * background.
     */
    public static void initialize(Context context) {
        initialized = true;
        Log.i("Ads", "Audience Network initialize");
    }
}
