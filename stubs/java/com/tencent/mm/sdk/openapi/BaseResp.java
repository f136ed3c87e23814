// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public String transaction;
}
