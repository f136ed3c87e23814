/*
 * Posts one push notification per start request: on Android 8.0 and later it first becomes a
 * foreground service on the PUSH channel, then each start intent's ID and MESSAGE extras become a
 * notification titled with the app name, after which the service stops itself.
 */
package com.zalvovan.sknightsjp;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class NotificationService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(this, NotificationHelper.Channel.PUSH);
            // Without a small icon the system refuses the foreground notification.
            Notification notification = new Notification.Builder(this, NotificationHelper.Channel.PUSH).setSmallIcon(R.drawable.push_icon).build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there are no extras to read, so the default handling is used and nothing
        // is posted.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        int id = intent.getIntExtra("ID", 0);
        String message = intent.getStringExtra("MESSAGE");
        NotificationHelper.sendNotification(this, NotificationHelper.Channel.PUSH, id, getResources().getString(R.string.app_name), message);
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
