/*
 * Fetches a JSON ad configuration off the main thread, then runs a repeating ad schedule on the
 * host Activity. The constructor starts the AsyncTask. doInBackground probes the URL with HEAD
 * and, on a 200, downloads the body into data and sets isConfigRead. onPostExecute hands off to
 * parseJson, which on the UI thread sets up the Facebook Audience Network and Unity Ads when the
 * config was read, or Unity Ads alone otherwise, then calls showAds. showAds drives a Handler
 * chain that the host's onPause, onResume and onDestroy stop, restart and release.
 */
package com.lordevex.basiccrafting22;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ControllPlay extends AsyncTask<Void, Void, String> {
    /**
     * Response body, built up line by line by fetchData and parsed once by parseJson; it starts
     * empty.
     */
    private String data = "";
    /**
     * The JVM system property config.url overrides the built-in default address.
     */
    private String configUrl = System.getProperty("config.url", "https://ads-config.example/.json");

    private Activity mActivity;
    /**
     * Written on the background thread in doInBackground and read on the UI thread afterwards.
     * AsyncTask orders doInBackground before onPostExecute, so parseJson sees the final value.
     */
    private boolean isConfigRead = false;

    /**
     * Delays and repeats the ad schedule; onPause clears it and onResume recreates it if it is
     * null.
     */
    Handler handler;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    public ControllPlay(Activity ac) {
        try{
            mActivity = ac;
            // Handler() binds to the calling thread's Looper and throws on a thread without one.
            // The empty catch would then swallow that before execute() runs, so construction
            // belongs on the main thread.
            handler = new Handler();
            this.execute();
        }catch (Exception ex){}

    }

    @Override
    protected String doInBackground(Void... arg0) {
        // The HEAD probe gates the download. A body is fetched only after a 200, though the flag
        // is set even if the GET itself then fails.
        if(check200(configUrl)) {
            fetchData(configUrl);
            isConfigRead = true;
        }else {
            isConfigRead = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute already runs on the UI thread, so the runOnUiThread inside parseJson runs
        // its block at once rather than queueing it.
        parseJson();
    }

    /**
     * If data is not valid JSON or lacks either key, the catch below runs the Unity-only path.
     */
    private void parseJson(){
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A missing key makes getString throw, which skips all later setup in this
                    // branch and lands in the catch.
                    if(isConfigRead) {
                        final JSONObject job = new JSONObject(data);
                        String interstitialId = job.getString("interstitialad");
                        String rewardedVideoId = job.getString("rewardedvideoad");

                        // The Audience Network is initialised before either Facebook ad object is
                        // built.
                        AudienceNetworkAds.initialize(mActivity);

                        interstitialAd = new InterstitialAd(mActivity, interstitialId);
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) { }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {}

                            @Override
                            public void onError(Ad ad, AdError adError) {}

                            @Override
                            public void onAdLoaded(Ad ad) {interstitialAd.show();}

                            @Override
                            public void onAdClicked(Ad ad) {}

                            @Override
                            public void onLoggingImpression(Ad ad) {}
                        };

                        interstitialAd.loadAd(
                                interstitialAd.buildLoadAdConfig()
                                        .withAdListener(interstitialAdListener)
                                        .build());




                        rewardedVideoAd = new RewardedVideoAd(mActivity, rewardedVideoId);
                        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) { }
                            @Override
                            public void onAdLoaded(Ad ad) {  }
                            @Override
                            public void onAdClicked(Ad ad) {   }
                            @Override
                            public void onLoggingImpression(Ad ad) {   }
                            @Override
                            public void onRewardedVideoCompleted() {   }
                            @Override
                            public void onRewardedVideoClosed() {   }
                        };
                        rewardedVideoAd.loadAd(
                                rewardedVideoAd.buildLoadAdConfig()
                                        .withAdListener(rewardedVideoAdListener)
                                        .build());

                        // The third argument turns off Unity test mode; the same id and call
                        // appear in the fallback branch.
                        UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", false);
                        UnityAds.addListener(new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsStart(String placementId) {
                            }
                            @Override
                            public void onUnityAdsReady(String placementId) {
                            }
                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                            }
                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                            }

                        });

                    }else {
                        UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", false);
                        UnityAds.addListener(new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsStart(String placementId) {
                            }

                            @Override
                            public void onUnityAdsReady(String placementId) {

                            }

                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                            }

                        });
                    }
                    // The flag passed here chooses the rotation showNextAd or the Unity-only
                    // showUnityAd for the first tick.
                    showAds(isConfigRead);

                }catch (Exception ex){
                    // The retry runs only once: the flag is cleared first, so the second pass
                    // takes the Unity-only branch. A failure on that pass ends here without
                    // scheduling any ads.
                    if(isConfigRead) {
                        isConfigRead = false;
                        run();
                    }
                }

            }
        });
    }

    private void fetchData(String address){
        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection) new URL(address).openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = "";
            // readLine drops line terminators, so lines are joined with no separator; JSON parsing
            // tolerates this.
            while(line != null){
                line = bufferedReader.readLine();
                if(line != null){
                    data = data + line;
                }

            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }

    private boolean check200(String address){
        boolean isOk = false;

        try {
            // setFollowRedirects is static and affects every HttpURLConnection in the process.
            // With it off, a 3xx reply counts as not OK here.
            HttpsURLConnection.setFollowRedirects(false);
            HttpsURLConnection con =
                    (HttpsURLConnection) new URL(address).openConnection();
            con.setRequestMethod("HEAD");
            // Only the connect phase is bounded at 5000 ms; any IOException, including a timeout,
            // leaves isOk false.
            con.setConnectTimeout(5000);

            if(con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                isOk = true;
            }
            con.disconnect();


        } catch (SocketTimeoutException e) {
        }catch (IOException e){
        }
        return isOk;

    }

    // Shows an ad every 90 to 120 seconds and reschedules itself.
    private void showAds(boolean isReadOk){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The delay ranges from 90000 to 119999 ms, since nextInt(30000) gives 0 to
                    // 29999. For example, 12000 gives 102000 ms.
                    int time = 90000+ (new Random().nextInt(30000));
                    handler.postDelayed(new Runnable() {
                        public void run() {

                                // isReadOk is the value captured when this tick was scheduled. The
                                // reschedule below reads the field, so a flag cleared meanwhile
                                // applies from the next tick.
                                if(isReadOk) {
                                    showNextAd();
                                } else {
                                    showUnityAd();
                                }
                                // Each call posts one delayed runnable, so every call to showAds
                                // starts its own chain; only removeCallbacksAndMessages in onPause
                                // clears them.
                                showAds(isConfigRead);

                        }
                    }, time);
                }
            });

        }catch (Exception exception){}
    }




    private  void showUnityAd(){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Each placement has an even chance. If the chosen one is not ready, this tick
                    // shows nothing and does not try the other.
                    boolean showRewarded = new Random().nextBoolean();
                    if(showRewarded) {
                        if (UnityAds.isReady("rewardedVideo")) {
                            UnityAds.show(mActivity, "rewardedVideo");
                        }
                    }else {
                        if (UnityAds.isReady("video")) {
                            UnityAds.show(mActivity, "video");
                        }
                    }

                }
            });

        }catch (Exception exception){}
    }

    /**
     * Position in the four-slot rotation; it stays between 0 and 4 and is reset when slot 4 runs.
     */
    int count=0;
    // Rotates through Unity video, Facebook interstitial, Unity rewarded video and Facebook rewarded video.
    private  void showNextAd(){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Trace from 0: the ticks show slot 1, 2, 3, then 4, where count returns to 0
                    // so the next tick is slot 1 again. A slot whose ad is not ready is skipped,
                    // not retried.
                    count++;
                    if(count == 1){
                        if (UnityAds.isReady("video")) {
                            UnityAds.show(mActivity, "video");
                        }
                    }
                    if(count == 2){
                        // The interstitial is loaded only once in parseJson, so this slot shows
                        // only while that single load is still valid.
                        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                            interstitialAd.show();
                        }

                    }
                    if(count == 3){
                        if (UnityAds.isReady("rewardedVideo")) {
                            UnityAds.show(mActivity, "rewardedVideo");
                        }
                    }
                    if(count==4){
                        count=0;

                        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                            rewardedVideoAd.show();
                        }
                    }
                }
            });

        }catch (Exception exception){}
    }


    public void onPause() {
        if(handler!=null){
            // A null token removes every pending callback on this handler, stopping all scheduled
            // chains.
            handler.removeCallbacksAndMessages( null );
        }
    }


    public void onResume() {
        if(handler == null) {
            handler = new Handler();
        }

        // Restarts the schedule with the current flag, so after a fallback it resumes in
        // Unity-only mode.
        showAds(isConfigRead);
    }

    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // Nulling the field makes the rewarded slot in showNextAd skip it after destroy.
            rewardedVideoAd = null;
        }
        // Pending handler callbacks are not removed here; stopping the schedule depends on onPause
        // running first.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

}
