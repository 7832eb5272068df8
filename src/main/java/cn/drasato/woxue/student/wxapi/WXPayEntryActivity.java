/*
 * Receives WeChat SDK callbacks for this app while showing a bare text view. onCreate and
 * onNewIntent both hand the current intent to the SDK api, which then calls onReq or onResp on
 * this activity. For a pay response, onResp maps the error code to a string stored in a static
 * field on WebViewActivity, logs it, and closes this screen.
 */
package cn.drasato.woxue.student.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.WebViewActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xdf.xdfpaysdk.Contants;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "xdfpay";

    /**
     * Created in onCreate, so onNewIntent relies on it already being set.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextSize(30);
        text.setTextColor(Color.BLUE);
        text.setBackgroundColor(Color.WHITE);

        this.setContentView(text);

        api = WXAPIFactory.createWXAPI(this, Contants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent when this activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "openid = " + req.openId + "," + "Type:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, ">>>onPayFinish, errCode = " + resp.errCode);

        // 5: WeChat pay response
        if (resp.getType() == 5) {

            // Only codes 0, -1 and -2 are mapped; any other code leaves the static field holding
            // its previous value.
            if (resp.errCode == 0) {
                //微信支付成功

                WebViewActivity.payResultForWXTemp = "success";

            } else if (resp.errCode == -1) {
                //微信支付失败
                WebViewActivity.payResultForWXTemp = "fail";

            } else if (resp.errCode == -2) {
                //微信支付取消
                WebViewActivity.payResultForWXTemp = "cancel";

            }
            Log.i(TAG, ">>>onPayFinish, WebViewActivity.payResultForWXTemp:" + WebViewActivity.payResultForWXTemp);
            // Closes the screen only after a pay-type response; other response types leave it
            // open.
            finish();
        }
    }
}
