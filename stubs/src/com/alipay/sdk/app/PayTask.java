/*
 * Stand-in for the Alipay SDK's PayTask (not served here). It never pays: pay(...) returns the
 * result string "resultStatus={4000};memo={...};result={}" (order payment failed), unless a test
 * has set another status with setNextResult, which is used once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String NOT_PAID = "4000";

    private static String nextResult = null;

    public PayTask(Activity activity) {
    }

    /** Test hook: the result status ("9000" = paid) the next pay(...) returns. */
    public static void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    public String pay(String payInfo) {
        String status = nextResult != null ? nextResult : NOT_PAID;
        nextResult = null;
        String memo = "9000".equals(status) ? "" : "支付宝不可用";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
