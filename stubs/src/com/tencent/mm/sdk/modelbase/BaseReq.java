/* Stand-in for the WeChat SDK's BaseReq (libammsdk, not served here): a request from WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String openId;

    public abstract int getType();
}
