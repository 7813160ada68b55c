package com.drarerel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmTask implements Runnable {
 
    private final Context context;
    private final AlarmManager am;
    private final Calendar date;
 
    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }
 
    @Override
    public void run() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        // Request code 0 with flags 0 gives every run the same PendingIntent, since extras don't
        // count toward Intent equality. A later alarm therefore replaces an earlier one. RTC uses
        // wall-clock time and does not wake the device.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        // Sets an alarm - note this alarm will be lost if the phone is turned off and on again
        am.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
    }
}
