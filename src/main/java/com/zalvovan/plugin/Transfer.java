package com.zalvovan.plugin;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

/**
 * Passes messages between kits. A kit answers by sending a message back to the sender.
 */
public class Transfer {
    private static final String TAG = Transfer.class.getName();

    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        public int resultCode;
        public Bundle resultData;
        public Bundle requestParams;

        @Override
        public String toString() {
            return "sender : " + sender + ", receiver : " + receiver + ", action : " + action
                    + ", requestCode : " + requestCode + ", resultCode : " + resultCode
                    + ", resultData : " + resultData + ", requestParams : " + requestParams;
        }
    }

    /**
     * @return 0 when the kit named by receiver took the message, 1 when no such kit is in the
     * program
     */
    public static int send(TransferMessage message) {
        if (message != null && !TextUtils.isEmpty(message.receiver)) {
            for (Object plugin : ActivityManager.getInstance().getPlugins()) {
                if (plugin instanceof ITransfer && message.receiver.equalsIgnoreCase(((ITransfer) plugin).getKitName())) {
                    ((ITransfer) plugin).onReceived(message);
                    return 0;
                }
            }
        }
        Log.w(TAG, "no kit for " + message);
        return 1;
    }
}
