// Stand-in for Google Play services' GoogleApiAvailability: whether Play services is on the device, as a test sets it.
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.Device;

/**
 * Reports only success or SERVICE_MISSING, as a test sets it; the error notification here offers
 * no action to fix it.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** SERVICE_MISSING (1) when unavailable. */
    public int isGooglePlayServicesAvailable(Context context) {
        return Device.available ? ConnectionResult.SUCCESS : 1;
    }

    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("gms", "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(errorCode, new Notification.Builder(context, "gms")
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services")
                .setContentText("Google Play services is not available (" + errorCode + ")")
                .build());
    }
}
