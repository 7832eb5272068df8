/*
 * Stand-in for the UnionPay plugin's PayActivity (not served here). It never pays: it closes at
 * once with the result extra "pay_result" = "fail", unless a test has set another word
 * ("success", "cancel") with setNextResult, which is used once.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static final String NOT_PAID = "fail";

    private static String nextResult = null;

    /** Test hook: the "pay_result" word the next pay screen answers with. */
    public static void setNextResult(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult != null ? nextResult : NOT_PAID;
        nextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
