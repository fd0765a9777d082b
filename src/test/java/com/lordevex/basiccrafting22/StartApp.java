/*
 * Drives MainActivity's lifecycle under Robolectric: launch also serves MainActivityTest, and run
 * advances the main looper in one-second steps. print keeps in printed the index of the first log
 * line not yet echoed, so each line is printed once, stamped with app time since start.
 */
package com.lordevex.basiccrafting22;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command, not one of the tests: launches the manifest's launcher Activity as a phone
 * would, runs the app's clock for -Dminutes (5 by default), pauses, runs as long, resumes, runs
 * as long, then finishes, printing each step and every stand-in log line at its app-clock time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final long start = SystemClock.uptimeMillis();
    private int printed;

    @Test
    public void run() throws Exception {
        // Long.getLong gives 5 when the property is absent or not a number.
        long minutes = Long.getLong("minutes", 5);
        ActivityController<? extends MainActivity> app = launch();
        print("launch");
        runFor(minutes);
        app.pause();
        print("pause");
        runFor(minutes);
        app.resume();
        print("resume");
        runFor(minutes);
        app.pause().stop().destroy();
        print("finish");
    }

    /** Starts the manifest's launcher Activity and waits until its ad config fetch has ended. */
    static ActivityController<? extends MainActivity> launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() takes the Activity through create, start and resume, so ControllPlay exists and
        // has had onResume.
        ActivityController<? extends MainActivity> app = Robolectric.buildActivity(launcher, intent).setup();
        // Sleeping gives work off the main thread real time, and idle runs what it has posted to
        // the main looper without moving the clock; the loop ends only when the status reads
        // FINISHED.
        while (app.get().controllPlay.getStatus() != AsyncTask.Status.FINISHED) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return app;
    }

    private void runFor(long minutes) {
        for (long second = 0; second < minutes * 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(null);
        }
    }

    private void print(String step) {
        // Whole seconds since start as mm:ss, so 125 s prints 02:05.
        long seconds = (SystemClock.uptimeMillis() - start) / 1000;
        String clock = String.format("%02d:%02d ", seconds / 60, seconds % 60);
        // runFor passes null, printing only the log lines added since the last call.
        if (step != null) {
            System.out.println(clock + step);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        for (; printed < logs.size(); printed++) {
            System.out.println(clock + "  " + logs.get(printed).msg);
        }
    }
}
