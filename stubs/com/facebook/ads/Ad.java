package com.facebook.ads;

import android.util.Log;

/**
 * Stand-in for the Audience Network SDK, which is not served here: an ad of one kind and
 * placement that loads at once once the service is up, and whose show is a log line.
 */
public abstract class Ad {
    private final String kind;
    private final String placementId;
    private boolean loaded;
    private boolean invalidated;

    Ad(String kind, String placementId) {
        this.kind = kind;
        this.placementId = placementId;
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    /**
     * The listener is answered inside loadAd itself, whereas the Audience Network SDK reports a
     * load later, after a network request.
     */
    public void loadAd(LoadAdConfig config) {
        log("load");
        loaded = AudienceNetworkAds.initialized;
        if (loaded) {
            config.listener.onAdLoaded(this);
        } else {
            config.listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void show() {
        log("show");
    }

    public void destroy() {
        log("destroy");
        invalidated = true;
    }

    private void log(String action) {
        Log.i("Ads", "Audience Network " + action + " " + kind + " " + placementId);
    }

    /** What buildLoadAdConfig() builds: the listener that the load answers. */
    public static class LoadAdConfig {
        private AdListener listener;

        public LoadAdConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
