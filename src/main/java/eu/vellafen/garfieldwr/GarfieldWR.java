/*
 * Hosts the native game, whose library loads when the class is first used. It keeps the live
 * activity, its GlBufferView and the day's timing in statics shared with the splash and the view.
 * On create it schedules a reminder if remainingTime is positive, and pause and resume are passed
 * on to the view. hideSplash removes the logo overlay when the GL thread asks, and
 * reloadApplication restarts the whole process through the splash.
 */
package eu.vellafen.garfieldwr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarerel.notification.AlarmTask;

import java.util.Calendar;

/**
 * The game screen: the native game in a GlBufferView, under the last splash logo until the first
 * frame.
 */
public class GarfieldWR extends Activity {

    static {
        System.loadLibrary("glnativegame");
    }

    public static GarfieldWR instance;
    public static long timeStamp;
    /**
     * Seconds left of the day's wait; the tests use -1 for unknown, and any value not above 0
     * schedules no reminder.
     */
    public static long remainingTime;
    private static GlBufferView glView;

    public static native void sendTimeStamp(long stamp);
    public static native long getTimeStampLocal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout, whose GlBufferView may reload the application through it.
        GarfieldWR.instance = this;
        setContentView(R.layout.activity_garfield_wr);

        // Reminds the player when the day's wait is over.
        if (GarfieldWR.remainingTime > 0) {
            Calendar date = Calendar.getInstance();
            // Truncated to int seconds; for example, 3600 sets the alarm one hour from now.
            date.add(Calendar.SECOND, (int) GarfieldWR.remainingTime);
            new AlarmTask(this, date).run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    public static void setGL(GlBufferView view) {
        glView = view;
    }

    public static void hideSplash() {
        // Called on the GL thread; views change on the UI thread only.
        instance.runOnUiThread(new Runnable() {
            public void run() {
                instance.findViewById(R.id.splash).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts the splash again in a fresh process, so that the native game is set up anew.
     */
    public static void reloadApplication() {
        Intent intent = new Intent(instance, SplashScreenActivity.class);
        PendingIntent pending = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it still fires 100 ms later, after the next line has
        // killed the process; FLAG_CANCEL_CURRENT replaces any earlier pending restart.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
