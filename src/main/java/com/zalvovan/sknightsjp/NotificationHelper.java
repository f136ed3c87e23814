/*
 * Builds and posts local notifications, creates notification channels and schedules alarms.
 * sendNotification creates its channel on demand, then builds a notification whose tap opens
 * MainActivity. It posts the notification under the given ID, so a repeated ID replaces the
 * earlier one. createNotification instead hands the ID and message to NotificationService.
 * RegisterAlarm picks the most exact alarm call that the running Android version offers.
 */
package com.zalvovan.sknightsjp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationHelper
{
    public static final String TAG = "NotificationHelper";

    /**
     * Source-only marker that lists the channel IDs; it documents the allowed values, but nothing
     * checks them at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel {
        String PUSH = "PUSH";
        String MESSAGE = "message";
    }

    /**
     * From Android O, a start from the background needs startForegroundService, and the service
     * must then call startForeground promptly.
     */
    public static void createNotification(Context context, int id, String message) {

        Intent serviceIntent = new Intent(context, NotificationService.class);
        serviceIntent.putExtra("ID", id);
        serviceIntent.putExtra("MESSAGE", message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(serviceIntent);
        else
            context.startService(serviceIntent);
    }

    public static void createChannel(Context context, @Channel String channel) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getManager(context);
            // Creates the channel only when it is missing, so the settings of an existing channel,
            // including the user's choices, stay as they are. The new channel uses its ID as its
            // visible name.
            NotificationChannel notiChannel = manager.getNotificationChannel(channel);
            if (notiChannel == null) {
                notiChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH);
                notiChannel.enableVibration(true);
                notiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notiChannel);
            }
        }
    }
    
    public static void sendNotification(Context context, @Channel String channel, int notificationId, String notificationTitle, String notificationText)
    {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity. From target 31 the mutability flag is required.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        createChannel(context, channel);

        Notification.Builder builder = null;
        // Builders tied to a channel exist only from O; older versions have no channels.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(context, channel);
        else
            builder = new Notification.Builder(context);

        builder.setSmallIcon(getSmallIcon())                    // Small Icon
                .setWhen(System.currentTimeMillis())            // Time stamp
                .setContentTitle(notificationTitle)             // Title
                .setContentText(notificationText)               // Body Message
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) // Set Vibration/Ringtone
                .setContentIntent(contentIntent)                // Set PendingIntent into Notification
                .setAutoCancel(true);                           // Auto Delete
        Notification noti = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // for Android 4.1 and upper
            noti = builder.build();
        } else {
            // for under Android 4.1
            noti = builder.getNotification();
        }

        NotificationManager manager = getManager(context);
        // Posting again with the same notificationId replaces the notification already shown.
        manager.notify(notificationId, noti);
    }

    public static boolean RegisterAlarm(Context context, long timeInMillis, PendingIntent pi)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Returns false only when the alarm service is unavailable.
        if (alarmManager == null)
            return false;

        // RTC_WAKEUP reads timeInMillis as wall-clock time and wakes the device.
        // setAndAllowWhileIdle still fires in Doze but is inexact, setExact is exact from KitKat,
        // and before KitKat set already fires at the exact time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        return true;
    }

    public static void UnRegisterAlarm(PendingIntent pi)
    {
    }

    private static int getSmallIcon() {
        return R.drawable.push_icon;
    }

    public static NotificationManager getManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void deleteChannel(Context context, String channel) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getManager(context);
            // Does nothing below O, where channels do not exist.
            manager.deleteNotificationChannel(channel);
        }
    }
}
