/*
 * Posts one reminder notification when started with the INTENT_NOTIFY extra set to true, and then
 * stops itself straight away. It is only ever started, never bound. showNotification makes sure
 * the channel exists before it builds the notification, and tapping the notification reopens the
 * splash screen.
 */
package com.drarerel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import eu.vellafen.garfieldwr.R;
import eu.vellafen.garfieldwr.SplashScreenActivity;

/**
 * Started by AlarmTask's alarm: tells the player that the day's wait is over.
 */
public class NotifyService extends Service {

    /**
     * Key of the boolean extra that must be true for onStartCommand to post anything; a start
     * without it, or with a null intent, only stops the service.
     */
    public static final String INTENT_NOTIFY = "com.example.tut.service.INTENT_NOTIFY";
    private static final String CHANNEL = "reminder";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(INTENT_NOTIFY, false)) {
            showNotification();
        }
        stopSelf();
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    private void showNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreenActivity.class), 0);
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.drarerel)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.notify_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // The id is 0 every time, so a later reminder replaces one still on screen instead of
        // adding a second.
        nm.notify(0, notification);
    }
}
