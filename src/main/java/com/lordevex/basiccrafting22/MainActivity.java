/*
 * Hands the Activity's lifecycle to a ControllPlay built in onCreate: pause and resume reach it
 * after super, destroy before super.
 */
package com.lordevex.basiccrafting22;

import android.app.Activity;
import android.os.Bundle;

/** The launcher: runs the ad controller beside the Activity's lifecycle. */
public class MainActivity extends Activity {
    /**
     * Read by StartApp.launch, which polls its getStatus(); null until onCreate runs.
     */
    ControllPlay controllPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controllPlay = new ControllPlay(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        controllPlay.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controllPlay.onResume();
    }

    @Override
    protected void onDestroy() {
        controllPlay.onDestroy();
        super.onDestroy();
    }
}
