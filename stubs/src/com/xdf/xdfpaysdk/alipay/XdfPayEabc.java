/*
 * Stand-in for the xdfpay SDK's XdfPayEabc (not served here): pays an order through the bank the
 * bank id names. It never pays: it shows the caller's dialog (message 666) and then reports an
 * Alipay-style result (message 1, "resultStatus={...}") whose status is "4000" (order payment
 * failed), unless a test has set one with setNextResult, which is used once. For UnionPay (bank id
 * "20") it starts the plugin's pay screen instead, which answers in the activity's onActivityResult.
 */
package com.xdf.xdfpaysdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;

public class XdfPayEabc {

    private static final String NOT_PAID = "4000";

    private static String nextResult = null;

    /** Test hook: the Alipay result status ("9000" = paid) the next toXdfPay reports. */
    public static void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    public void toXdfPay(String accessToken, String orderId, String bankId, Handler handler,
            Activity activity, String extra, XdfPayEabc self, Class<?> unionPayActivity,
            String spId, String sysProvider, String mode) throws Exception {
        String status = nextResult != null ? nextResult : NOT_PAID;
        nextResult = null;
        handler.sendEmptyMessage(666);
        if ("20".equals(bankId)) {
            UPPayAssistEx.startPayByJAR(activity, unionPayActivity, spId, sysProvider, "TN" + orderId, mode);
            return;
        }
        handler.sendMessage(Message.obtain(handler, 1, "resultStatus={" + status + "};memo={};result={}"));
    }
}
