// Stand-in for the WeChat SDK's SendMessageToWX: a message sent to WeChat and WeChat's answer.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
    }

    public static class Resp extends BaseResp {
    }
}
