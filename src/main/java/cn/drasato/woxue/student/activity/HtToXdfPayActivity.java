/*
 * Runs a payment started from an external VIEW link: it reads accessToken, bankId and orderId from
 * the link's query and hands them to a pay object that the SDK factory picks by bankId. Results
 * come back in one of two ways: as messages to mHandlerPay, or through onActivityResult from
 * PayActivity. Both paths show a toast and post message 911 one second later, and 911 finishes the
 * activity. Any exception while reading the link or starting the payment finishes the activity at
 * once.
 */
package cn.drasato.woxue.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.uppay.PayActivity;
import com.xdf.xdfpaysdk.Contants;
import com.xdf.xdfpaysdk.alipay.PayResult;
import com.xdf.xdfpaysdk.alipay.XdfPayEabc;
import com.xdf.xdfpaysdk.alipay.XdfPayFactory;
import com.xdf.xdfpaysdk.util.Logs;

/**
 * 说明：此activity用于，外部程序调用我方支付时，通过浏览器打开HtToXdfPayActivity，执行支付流程。
 * 从链接参数中读取 accessToken、bankId、orderId 后发起支付。
 */
public class HtToXdfPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent gray label is the whole layout and only signals that payment is
        // underway.
        TextView tvBg = new TextView(this);
        setContentView(tvBg);
        tvBg.setText("支付中......");
        tvBg.setGravity(Gravity.CENTER);
        tvBg.setAlpha(0.3f);
        tvBg.setBackgroundColor(Color.GRAY);
        tvBg.setTextColor(Color.WHITE);
        tvBg.setTextSize(20f);

        // Parsing runs after setContentView, so the placeholder is already shown even when
        // finish() follows right away.
        getIntentData();
    }

    /**
     * 获取传递的参数
     */
    private void getIntentData() {
        try {
            Intent intent = getIntent();
            // Only a VIEW launch starts a payment; any other action leaves the activity open,
            // showing just the label.
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // A missing query parameter comes back as null and is passed on unchanged.
                    String accessToken = uri.getQueryParameter("accessToken");
                    String bankId = uri.getQueryParameter("bankId");
                    String orderId = uri.getQueryParameter("orderId");
                    Log.i("steve", "HtToXdfPayActivity >> bankId:" + bankId + " , orderId:" + orderId);

                    callXdfPay(accessToken, bankId, orderId);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // callXdfPay declares Exception, so a failure to start the payment also lands here and
            // closes the page without waiting for a result.
            finish();
        }
    }


    /**
     * 说明：调用支付接口。
     *
     * @param accessToken
     * @param bankId
     * @param orderId
     * @throws Exception
     */
    private void callXdfPay(String accessToken, String bankId, String orderId) throws Exception {
        Logs.isLog = true;
        // SDK logging and URL setup run before the factory call, so they are in effect when the
        // pay object is built and used.
        Contants.initUrl(1);
        String mobilePayMode = "01";

        XdfPayEabc xdfpay = XdfPayFactory.getXdfPayFactory().createXdfPay(bankId);
        // The handler, this activity and PayActivity.class go to the SDK together, which is why
        // results can arrive either as handler messages or in onActivityResult.
        xdfpay.toXdfPay(accessToken, orderId, bankId, mHandlerPay, HtToXdfPayActivity.this, "", xdfpay, PayActivity.class, null, null, mobilePayMode);
    }

    /**
     * Built without a Looper argument during construction, so messages are handled on the thread
     * that created the activity.
     */
    private Handler mHandlerPay = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The dialog show and hide messages (666 and 667) only log and return, because
                // payment is still running, so no close is scheduled.
                case 666:
                    Log.i("steve", HtToXdfPayActivity.this.getClass().getSimpleName() + ">显示dialog.");

                    return;
                case 667:
                    Log.i("steve", HtToXdfPayActivity.this.getClass().getSimpleName() + ">关闭dialog.");
                    return;
                case 1: {
                    // msg.obj must be the raw result string. For example, status "6001" shows the
                    // cancel toast, then breaks out and schedules the close.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(HtToXdfPayActivity.this, "支付成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(HtToXdfPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            Toast.makeText(HtToXdfPayActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(HtToXdfPayActivity.this, "用户中途取消", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(HtToXdfPayActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(HtToXdfPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // A check result is shown but returns without scheduling a close, since the
                // payment continues.
                case 2:
                    Toast.makeText(HtToXdfPayActivity.this, ">检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    return;
                case 3: {
                    Toast.makeText(HtToXdfPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 4: {
                    Toast.makeText(HtToXdfPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 5: {
                    Toast.makeText(HtToXdfPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Returning here keeps 911 from posting itself again through the line below the
                // switch.
                case 911:
                    finish();
                    return;
                // Unknown codes fall through to the delayed close, like the final results.
                default:
                    break;
            }
            // 支付结束（结果或失败）1秒后关闭当前页面；显示/关闭dialog与检查结果时支付仍在进行
            mHandlerPay.sendEmptyMessageDelayed(911, 1000);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理银联手机支付控件返回的支付结果
        if (data == null) {
            return;
        }

        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Matching ignores case; a string other than the three known ones shows no toast but still
        // schedules the close.
        if (str.equalsIgnoreCase("success")) {
            Toast.makeText(this, "支付成功！ ", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("fail")) {
            Toast.makeText(this, "支付失败！ ", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            Toast.makeText(this, "你已取消了本次订单的支付！ ", Toast.LENGTH_SHORT).show();
        }
        // 支付结束，1秒后关闭当前页面
        mHandlerPay.sendEmptyMessageDelayed(911, 1000);
    }

    /**
     * 说明：将支付结果转换为结果码并输出到日志。
     *
     * @param sCode
     */
    private void invokeH5js(String sCode) {
        // Maps "success" to 9999 and "cancel" to 6001; "fail" and any other value map to 4000. For
        // example, "cancel" logs 6001. The result is only logged.
        String sResult = sCode.equals("success") ? "9999" : sCode.equals("fail") ? "4000" : sCode.equals("cancel") ? "6001" : "4000";
        Log.i("steve", "sCode(Union," + "):" + sResult);
    }
}
