// Stand-in for the Facebook SDK's AppInviteDialog: hands the invite's links to the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.share.model.AppInviteContent;

/**
 * canShow just checks the Facebook app is installed; show sends it a plain share intent, not the
 * SDK's dialog.
 */
public class AppInviteDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

    public static boolean canShow() {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl());
        intent.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
        activity.startActivity(intent);
    }
}
