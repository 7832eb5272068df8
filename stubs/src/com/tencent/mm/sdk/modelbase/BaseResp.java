/*
 * Stand-in for the WeChat SDK's BaseResp (libammsdk, not served here): WeChat's answer; errCode 0
 * is done, -1 failed, -2 cancelled; getType() 5 is a pay answer.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
