package com.renvanex.libuniverse.appUpdate.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a service alive: a repeating alarm that starts it again every given number of seconds.
 */
public class Daemon {

    public static void run(Context context, Class<? extends Service> serviceClass, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent give the same PendingIntent, so a second call replaces
        // the alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The long multiply keeps large values from overflowing int.
        long interval = seconds * 1000L;
        // The first start comes one interval from now, not at once; the wakeup type fires even
        // when the device sleeps.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent);
    }
}
