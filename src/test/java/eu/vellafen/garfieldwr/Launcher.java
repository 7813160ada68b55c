/*
 * A single test with no assertions. It passes when the splash, left to its own timing, ends by
 * starting an activity that then sets up without throwing. Logs go to standard output so the run
 * can be followed.
 */
package eu.vellafen.garfieldwr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the device launcher's part. Launches the splash, waits for it to start its next
 * activity, and starts that.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(100);
            // Sleeping lets background threads progress in real time, while idleFor moves the main
            // looper's clock on by the same 100 ms so delayed posts fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Robolectric.buildActivity(GarfieldWR.class, next).setup();
        System.out.println("GarfieldWR resumed");
    }
}
