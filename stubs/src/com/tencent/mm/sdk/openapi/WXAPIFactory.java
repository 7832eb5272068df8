/*
 * Stand-in for the WeChat SDK's WXAPIFactory (libammsdk, not served here). WeChat is not here, so
 * every intent handed to handleIntent is answered as a pay answer (type 5) that did not pay
 * (errCode -1, failed), unless a test has set another errCode with setNextResult, used once.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final int NOT_PAID = -1;

    private static Integer nextResult = null;

    /** Test hook: the errCode (0 = paid, -2 = cancelled) the next pay answer carries. */
    public static void setNextResult(int errCode) {
        nextResult = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return 5;
                    }
                };
                resp.errCode = nextResult != null ? nextResult : NOT_PAID;
                nextResult = null;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
