/*
 * Asks the player for a review through a lazily created singleton IUIView, and setLocation stores
 * the base in GAME_REVIEW. show builds an AlertDialog on the UI thread of the current activity,
 * and OK opens the store details page for this app's package. The listener gets onOpened once the
 * dialog is shown and onClosed when it is dismissed, whether by either button or by close.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.Utils;

/**
 * Asks for a review; accepting opens this package's page in the store.
 */
public class GameReview implements IUIView {
    public static int GAME_REVIEW;

    private static final String TAG = GameReview.class.getName();

    private AlertDialog dialog;

    private GameReview() {
    }

    /**
     * Loading the holder on the first getInstance call creates the instance lazily, and class
     * initialization makes sure it is created only once.
     */
    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    @Override
    public void setLocation(int base, int baseIndex) {
        GAME_REVIEW = base;
        Log.i(TAG, "GameReview: " + GAME_REVIEW);
    }

    @Override
    public void show(int interfaceUID, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(Utils.getResourceId(activity, "string", "uiview_game_review_message"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.w(TAG, "no store app : " + e.getMessage());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (listener != null) {
                                    listener.onClosed();
                                }
                            }
                        })
                        .show();
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    @Override
    public void close() {
        // The dismiss is skipped when show has not built a dialog yet or the dialog is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
