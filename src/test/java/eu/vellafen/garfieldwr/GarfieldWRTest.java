/*
 * Robolectric tests of the game screen. They cover the splash overlay staying until the first
 * frame, the process reload when a second game view appears, and the reminder alarm with the
 * notification it leads to. They also cover GlBufferView's sound and music statics. Each test
 * starts as a fresh process would, with no view counted and no remaining time, and calls the
 * renderer and the service directly.
 */
package eu.vellafen.garfieldwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarerel.notification.NotifyService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GarfieldWRTest {

    @Before
    public void reset() {
        // a fresh process: no game view yet
        ReflectionHelpers.setStaticField(GlBufferView.class, "count", 0);
        // -1 keeps onCreate from scheduling a reminder, so only the reminder test sees an alarm.
        GarfieldWR.remainingTime = -1;
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void gameScreenShowsTheSplashImageUntilTheFirstFrame() throws Exception {
        GarfieldWR game = Robolectric.setupActivity(GarfieldWR.class);
        ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
        // The layout's root frame holds the game view first and the splash image after it.
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof GlBufferView);
        ImageView splash = (ImageView) frame.getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.drarerel, shadowOf(splash.getDrawable()).getCreatedFromResId());
        // no reminder without a remaining time
        assertNull(alarms(game).peekNextScheduledAlarm());

        // the GL thread's calls
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(frame.getChildAt(0), "mRenderer");
        // The renderer is read from GLSurfaceView's private mRenderer field; surface creation
        // comes first, as it would on a real GL thread.
        renderer.onSurfaceCreated(null, null);
        long start = System.currentTimeMillis();
        renderer.onDrawFrame(null);
        // The first frame takes at least 15 ms before it returns.
        assertTrue(System.currentTimeMillis() - start >= 15);
        // Runs anything posted to the main looper, so the hide has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aSecondGameViewReloadsTheApplication() {
        GarfieldWR game = Robolectric.setupActivity(GarfieldWR.class);
        // setupActivity already made one view, so this second one pushes the count past one and
        // reloads the application, which kills the process and leaves the restart alarm behind.
        new GlBufferView(game, null);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(alarms(game).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void reminderStartsNotifyServiceWhenTheDayIsOver() {
        // One hour left: the alarm should fall 3600 s from now, within the 5 s the check allows.
        GarfieldWR.remainingTime = 3600;
        GarfieldWR game = Robolectric.setupActivity(GarfieldWR.class);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(game).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 3600 * 1000L) < 5000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting the service with the alarm's own intent shows that this intent carries the
        // INTENT_NOTIFY extra set to true.
        Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(game.getText(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());

        // without the extra, nothing is posted
        Robolectric.buildService(NotifyService.class, new Intent(game, NotifyService.class)).create().startCommand(0, 2);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void theNthSoundLoadedPlaysAsNumberNAtTheSoundVolume() {
        Robolectric.setupActivity(GarfieldWR.class);
        GlBufferView.loadsound("/sounds/a.ogg");
        GlBufferView.loadsound("/sounds/b.ogg");
        GlBufferView.volumesound(0.5f);
        // Sounds are numbered from 0 in load order: a.ogg is 0 and b.ogg is 1, so number 1 plays
        // b.ogg and a.ogg is never played.
        GlBufferView.playsound(1);

        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(GlBufferView.class, "soundPool"));
        assertFalse(pool.wasPathPlayed("/sounds/a.ogg"));
        // The volume given to volumesound is the one the playback uses, here 0.5 on the left
        // channel.
        assertEquals(0.5f, pool.getPathPlaybacks("/sounds/b.ogg").get(0).leftVolume, 0f);
    }

    @Test
    public void musicLoopsTakesItsVolumeAndStops() {
        GarfieldWR game = Robolectric.setupActivity(GarfieldWR.class);
        // Clearing the player and then calling stopmusic checks that stopping with no music loaded
        // doesn't throw.
        ReflectionHelpers.setStaticField(GlBufferView.class, "soundPlayer", null);
        GlBufferView.stopmusic();

        File file = new File(game.getFilesDir(), "sound.tmp");
        // Registers a 1000 ms clip for the file with no preparation delay, so the shadow player
        // can prepare and play it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        GlBufferView.playmusic(file.getPath());
        MediaPlayer player = ReflectionHelpers.getStaticField(GlBufferView.class, "soundPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        GlBufferView.volumemusic(0.3f);
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0f);
        GlBufferView.stopmusic();
        assertFalse(player.isPlaying());
    }
}
