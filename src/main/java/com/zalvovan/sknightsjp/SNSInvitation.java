/*
 * Builds an invitation text and hands it to WeChat, LINE, WhatsApp or Twitter; each send method
 * returns true once the share has been dispatched and false when the target app is absent or an
 * exception occurs. The constructor registers with the WeChat SDK and must receive an Activity,
 * since it passes that Activity's intent to the SDK with this object as the event handler. Every
 * send method builds its text through getInvitationMessage, and the LINE and Twitter methods can
 * add the reward line carrying recommendID, which callers set on the public field beforehand.
 */
package com.zalvovan.sknightsjp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.List;

public class SNSInvitation implements IWXAPIEventHandler {
    private final String MARKET_SMART_URL = "invite.example/game";
    private final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private final String TWITTER_PACKAGENAME="com.twitter";
    private final String WHATSAPP_PACKAGENAME="com.whatsapp";
    private final String LINE_PACKAGENAME="jp.naver.line.android";

    private IWXAPI wxapi;

    public SNSInvitation(Context context) {
        wxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false);
        wxapi.registerApp(WECHAT_APP_ID);
        // A context that is not an Activity throws ClassCastException here; handleIntent lets the
        // SDK route a response carried in the launching intent to onReq or onResp.
        wxapi.handleIntent(((Activity)context).getIntent(), this);
    }

    /**
     * Referral number written into reward messages; it stays 0 until a caller assigns it, so a
     * reward invitation sent before that shows 0.
     */
    public long recommendID =0 ;
    /**
     * Reward text is the name label, recommendID, a newline and the reward message; plain text is
     * the invitation message and a newline. Both then get a newline and the store URL, so a plain
     * invitation reads message, blank line, URL.
     */
    private String getInvitationMessage(Context context, boolean reward) {
        StringBuffer message = new StringBuffer();

        if (reward) {
            String rewardMessage = context.getString(R.string.sns_invitation_message_reward);
            message.append(context.getString(R.string.sns_invitation_name));
            message.append(recommendID);
            message.append('\n');
            message.append(rewardMessage);
        } else {
            message.append(context.getString(R.string.sns_invitation_message));
            message.append('\n');
        }

        message.append('\n');
        message.append(MARKET_SMART_URL);

        return message.toString();
    }

    // onReq 메소드는 삭제 하지 마시고 내용도 지우지 마십시오
    @Override
    public void onReq(BaseReq req) {
    }
    // onResp 메소드는 삭제 하지 마시고 내용도 지우지 마십시오
    @Override
    public void onResp(BaseResp resp) {
    }

    public boolean SendInvitationMessageForWeChat(Context context) {
        try {
            if (!wxapi.isWXAppInstalled()) {
                return false;
            }

            WXTextObject textobject = new WXTextObject();
            textobject.text = getInvitationMessage(context, false);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textobject;
            msg.description = getInvitationMessage(context, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The tag is "text" followed by the current time in milliseconds, so requests sent at
            // different times carry different tags.
            req.transaction = "text" + String.valueOf(System.currentTimeMillis());
            req.message = msg;

            wxapi.sendReq(req);

            // True only means the request was handed to the SDK; the user's result arrives later
            // through onResp.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean SendInvitationMessageForLine(Context context, boolean bReward) {
        try {
            // Throws when LINE is not installed
            context.getPackageManager().getPackageInfo(LINE_PACKAGENAME, PackageManager.GET_ACTIVITIES);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(LINE_PACKAGENAME);
            // NEW_TASK lets a non-Activity context start the activity, and with MULTIPLE_TASK the
            // share screen may open in a new task even if one already exists.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, getInvitationMessage(context, bReward));

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.d("SNS", e.getMessage());
            return false;
        }
    }

    public boolean SendInvitationMessageForWhatsApp(Context context) {
        try {
            // Throws when WhatsApp is not installed
            context.getPackageManager().getPackageInfo(WHATSAPP_PACKAGENAME, PackageManager.GET_META_DATA);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(WHATSAPP_PACKAGENAME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, getInvitationMessage(context, false));

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean SendInvitationMessageForTwitter(Context context, boolean bReward) {
        try {
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Lists the activities that accept plain-text ACTION_SEND, then takes the first whose
            // activity class name contains com.twitter; the match is on the class name, not the
            // package name.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

            int resInfoCount = resInfo.size();
            for(int i=0; i<resInfoCount; i++) {
                ResolveInfo ri = resInfo.get(i);
                if(ri.activityInfo.name.contains(TWITTER_PACKAGENAME)) {
                    ComponentName name = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                    // The matched package and class become an explicit component, so that activity
                    // opens directly without a chooser.
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.setComponent(name);
                    intent.putExtra(Intent.EXTRA_TEXT, getInvitationMessage(context, bReward));
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        // Reached when no listed activity matched, for example when Twitter is not installed.
        return false;
    }

}
