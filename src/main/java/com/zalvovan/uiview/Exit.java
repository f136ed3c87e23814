/*
 * Asks for quit confirmation through a lazily created singleton IUIView. setLocation records the
 * given base in EXIT. show builds an AlertDialog on the UI thread of the activity that
 * ActivityManager returns, and OK finishes that activity. The listener hears onOpened right after
 * the dialog shows and onClosed from the dismiss listener, which fires for OK, Cancel and close
 * alike.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.Utils;

/**
 * Asks whether to quit; confirming finishes the game's activity.
 */
public class Exit implements IUIView {
    public static int EXIT;

    private static final String TAG = Exit.class.getName();

    private AlertDialog dialog;

    private Exit() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialization
     * creates the single instance lazily and once.
     */
    private static class ExitHolder {
        static final Exit instance = new Exit();
    }

    public static Exit getInstance() {
        return ExitHolder.instance;
    }

    @Override
    public void setLocation(int base, int baseIndex) {
        EXIT = base;
        Log.i(TAG, "Exit: " + EXIT);
    }

    @Override
    public void show(int interfaceUID, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field keeps the latest dialog so that close can dismiss it; it stays null
                // until this runnable has run on the UI thread.
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(Utils.getResourceId(activity, "string", "uiview_exit_message"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                activity.finish();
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
        // The isShowing check makes close do nothing when no dialog was shown or the dialog is
        // already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
