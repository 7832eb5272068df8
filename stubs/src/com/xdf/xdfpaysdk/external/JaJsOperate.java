/*
 * Stand-in for the xdfpay SDK's JaJsOperate (not served here): the JavaScript object an H5 pay page
 * calls (added as "PaymentFunction") to pay through Alipay, WeChat or UnionPay. The real SDK's JS
 * method names are not known here; the stand-in offers one, pay(String). It never pays: each call
 * shows the app's dialog (message 666) and then reports an Alipay-style result (message 1,
 * "resultStatus={...}") whose status is "4000" (order payment failed), unless a test has set one
 * with setNextResult, which is used once.
 */
package com.xdf.xdfpaysdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JaJsOperate {

    private static final String NOT_PAID = "4000";

    private static String nextResult = null;

    private final Activity activity;
    private final WebView webView;
    private Class<?> unionPayActivity;
    private String mode;
    private Handler mHandler;

    public JaJsOperate(Activity activity, WebView webView, Class<?> unionPayActivity, String mode) {
        this.activity = activity;
        this.webView = webView;
        this.unionPayActivity = unionPayActivity;
        this.mode = mode;
    }

    public void setPayForUnions(Class<?> unionPayActivity, String spId, String sysProvider, String mode) {
        this.unionPayActivity = unionPayActivity;
        this.mode = mode;
    }

    public void setMhandler(Handler handler) {
        this.mHandler = handler;
    }

    /** Test hook: the Alipay result status ("9000" = paid) the next pay(...) reports. */
    public static void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    @JavascriptInterface
    public void pay(String payInfo) {
        String status = nextResult != null ? nextResult : NOT_PAID;
        nextResult = null;
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(666);
        Message msg = Message.obtain(mHandler, 1,
                "resultStatus={" + status + "};memo={};result={}");
        mHandler.sendMessage(msg);
    }
}
