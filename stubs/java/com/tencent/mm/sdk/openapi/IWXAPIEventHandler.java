// Stand-in for the WeChat SDK's IWXAPIEventHandler: receives what handleIntent finds in an intent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
