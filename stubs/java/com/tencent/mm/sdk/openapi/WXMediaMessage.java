// Stand-in for the WeChat SDK's WXMediaMessage: a message with its content object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String description;
}
