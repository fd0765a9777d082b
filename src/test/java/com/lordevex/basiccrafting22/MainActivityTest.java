/*
 * Runs the launcher Activity under Robolectric with the stub ad SDKs and checks what they log
 * under tag Ads. Each test sets config.url to a ConfigServer or to a closed port before
 * StartApp.launch. Time then moves only through the main looper's fake clock.
 */
package com.lordevex.basiccrafting22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.ads.UnityAds;

import configserver.ConfigServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String UNITY_INIT = "Unity Ads initialize game YOUR_UNITY_GAME_ID";
    private static final String VIDEO = "Unity Ads show video";
    private static final String REWARDED_VIDEO = "Unity Ads show rewardedVideo";
    /**
     * Names both placements; the Audience Network lines expect POP as the interstitial and VID as
     * the rewarded video.
     */
    private static final String BOTH_IDS = "{\"interstitialad\": \"POP\", \"rewardedvideoad\": \"VID\"}";
    /**
     * idleFor advances the main looper's clock and runs what falls due, so ad timers fire without
     * real waiting.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void newProcess() throws Exception {
        // Unity Ads' static state outlives a test in Robolectric's sandbox; a new process has none.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /**
     * Messages under tag Ads, in log order, that contain part; an empty part keeps them all.
     */
    private static List<String> log(String part) {
        return ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg)
                .filter(msg -> msg.contains(part)).collect(Collectors.toList());
    }

    private static void configAt(String path, String json) throws Exception {
        Path file = Files.createTempFile("config", ".json");
        Files.write(file, json.getBytes());
        // Port 0 lets the system pick a free port; ConfigServer answers 200 only at /.json and 404
        // on any other path.
        int port = ConfigServer.start(0, file).getAddress().getPort();
        System.setProperty("config.url", "https://localhost:" + port + path);
    }

    private static void nothingListens() throws Exception {
        // The port is freed when try ends, so config.url names a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("config.url", "https://localhost:" + closed.getLocalPort() + "/.json");
        }
    }

    @Test
    public void withoutConfigEachTimerFiringShowsUnity() throws Exception {
        nothingListens();
        StartApp.launch();
        assertEquals(List.of(UNITY_INIT), log(""));
        looper.idleFor(Duration.ofMinutes(2));
        // The timers of onResume and of the fetch fire once each.
        assertEquals(2, log(" show ").size());
        // Each firing may show either Unity placement; every show must be one of the two.
        assertTrue(List.of(VIDEO, REWARDED_VIDEO).containsAll(log(" show ")));
    }

    @Test
    public void configAnsweringOtherThan200TakesUnityOnlyPath() throws Exception {
        configAt("/other.json", BOTH_IDS);
        StartApp.launch();
        // The 404 from /other.json leaves Audience Network unstarted: Unity's start-up line is the
        // only log line.
        assertEquals(List.of(UNITY_INIT), log(""));
    }

    @Test
    public void pauseStopsAdsAndResumeStartsTimerAgain() throws Exception {
        nothingListens();
        ActivityController<? extends MainActivity> app = StartApp.launch().pause();
        looper.idleFor(Duration.ofMinutes(10));
        assertEquals(List.of(), log(" show "));
        app.resume();
        looper.idleFor(Duration.ofMinutes(2));
        // Ten paused minutes show nothing; after resume, two minutes give one show, from the
        // single timer that resume starts.
        assertEquals(1, log(" show ").size());
    }

    @Test
    public void configWithBothIdsLoadsFacebookAndRotates() throws Exception {
        configAt("/.json", BOTH_IDS);
        ActivityController<? extends MainActivity> app = StartApp.launch();
        String interstitial = "Audience Network show interstitial POP";
        assertEquals(List.of("Audience Network initialize", "Audience Network load interstitial POP",
                interstitial, "Audience Network load rewarded video VID", UNITY_INIT), log(""));
        // Pause drops the timers that launch started, so resume leaves one.
        app.pause().resume();
        looper.idleFor(Duration.ofMinutes(10));
        // The launch interstitial is the first of these six; subList ignores any shows past the
        // sixth.
        assertEquals(List.of(interstitial, VIDEO, interstitial, REWARDED_VIDEO,
                "Audience Network show rewarded video VID", VIDEO), log(" show ").subList(0, 6));
    }

    @Test
    public void configLackingAKeyTakesUnityOnlyPath() throws Exception {
        configAt("/.json", "{\"interstitialad\": \"POP\"}");
        StartApp.launch();
        looper.idleFor(Duration.ofMinutes(2));
        // Without rewardedvideoad no Audience Network line appears, and two Unity shows follow, as
        // with no config.
        assertEquals(List.of(UNITY_INIT), log("initialize"));
        assertEquals(2, log(" show ").size());
    }

    @Test
    public void finishDestroysBothFacebookAds() throws Exception {
        configAt("/.json", BOTH_IDS);
        StartApp.launch().pause().stop().destroy();
        // The rewarded video is destroyed before the interstitial.
        assertEquals(List.of("Audience Network destroy rewarded video VID",
                "Audience Network destroy interstitial POP"), log(" destroy "));
    }
}
