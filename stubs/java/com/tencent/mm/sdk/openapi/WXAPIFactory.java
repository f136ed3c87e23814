// Stand-in for the WeChat SDK's WXAPIFactory: talks to the WeChat app through intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    // A request and an answer travel in intents under these keys, both ways.
    static final String EXTRA_APP_ID = "wx_app_id";
    static final String EXTRA_REQ = "wx_req_transaction";
    static final String EXTRA_RESP = "wx_resp_transaction";

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to check the installed WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null) {
                return false;
            }
            if (intent.hasExtra(EXTRA_REQ)) {
                WXTextObject text = new WXTextObject();
                text.text = intent.getStringExtra(Intent.EXTRA_TEXT);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = intent.getStringExtra(EXTRA_REQ);
                req.message = new WXMediaMessage();
                req.message.mediaObject = text;
                handler.onReq(req);
                return true;
            }
            if (intent.hasExtra(EXTRA_RESP)) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.transaction = intent.getStringExtra(EXTRA_RESP);
                handler.onResp(resp);
                return true;
            }
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            // Only SendMessageToWX.Req works here, as any other request fails this cast; the
            // WeChat SDK's sendReq also takes other requests, such as SendAuth.Req.
            WXMediaMessage message = ((SendMessageToWX.Req) req).message;
            String text = message.mediaObject instanceof WXTextObject
                    ? ((WXTextObject) message.mediaObject).text : message.description;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(WECHAT_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(EXTRA_REQ, req.transaction);
            intent.putExtra(EXTRA_APP_ID, appId);
            context.startActivity(intent);
            return true;
        }
    }
}
