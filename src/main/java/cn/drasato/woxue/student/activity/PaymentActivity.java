/*
 * Payment screen for one order that offers two payment routes. onCreate shows the amount and order
 * id from the incoming bundle, then requests a UnionPay trade number, bankId "20", and stores it
 * in the static tnString. The UnionPay button launches the UnionPay plugin with that number and
 * does nothing while it is still null. The Alipay button makes its own request at click time, with
 * bankId "13", and passes the returned number to AliPayUtil. The bank-list link opens a web page
 * in WebViewActivity, and onActivityResult turns the plugin's result into a dialog.
 */
package cn.drasato.woxue.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.AliPayUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页的界面
 */

@ContentView(R.layout.activity_payment)
public class PaymentActivity extends BaseActivity {

	/**
	 * Endpoint for the UnionPay trade number fetched once in onCreate.
	 */
	private static final String TN_URL_01 = "https://dev.school.example/order/appPayGetInfo";
	
	@ViewInject(R.id.payment_money)
	TextView tv_money;
	@ViewInject(R.id.payment_code)
    TextView tv_code;
	
	@ViewInject(R.id.payment_alipay)
    RelativeLayout rl_alipay;
    @ViewInject(R.id.payment_unionpay)
    RelativeLayout rl_unionpay;
    
    // 银联支付控件的模式参数
    private final String mMode = "01";
    
    /**
     * Created and shown only by getPaymentInfo; the Alipay request shows no dialog of its own.
     */
    LoadingDialog mDialog;
    
    String orderId;
    
    String orderMoney;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.payment);
		
		// Both values are shown as received; orderId is also sent in each payment request.
		orderId = receiveBundle.getString("orderId");
		orderMoney = receiveBundle.getString("orderMoney");
		
		initView();
		getPaymentInfo();
        
	}

	private void initData() {
		
	}
	
	private void initView(){
		tv_money.setText(orderMoney);
		tv_code.setText(orderId);
	}
	
	private void getPaymentInfo(){
		String accessToken = SharedPreferencesUtils.getPrefString(
                PaymentActivity.this, "ACCESSTOKEN", "");
        // This request posts to TN_URL_01, while the Alipay request posts to a different host.
        String urlString = TN_URL_01;
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken",accessToken);
        params.addBodyParameter("orderId",orderId);
        params.addBodyParameter("bankId","20");
        mDialog = new LoadingDialog(PaymentActivity.this);
        mDialog.show(LoadingDialog.LoadingType.LOADING,
                getResources().getString(R.string.loading));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(PaymentActivity.this,
                getResources().getString(R.string.loading), urlString,
                params, new IRequestCallBack() {
                    @Override
                    public void onSuccess(String value) {
                        LogUtil.d("HTTP", "PhoneLogin getUserIdByPhone = " + value);
                        try {
                        	// If the reply is not JSON or has no "tn" field, the exception is
                        	// swallowed and tnString keeps its earlier value, which may be null.
                        	tnString = new JSONObject(value).getString("tn");
                        	LogUtil.d("HTTP", "tnString = " + tnString);
                        } catch (Exception e) {
                        }
                        // Runs after the try whether or not parsing succeeded, so the dialog
                        // closes on every successful HTTP reply.
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
	}
	
	/**
	 * Requests a fresh trade number on each click, so repeated clicks send repeated requests.
	 */
	@OnClick(R.id.payment_alipay)
    public void alipayClick(View v){
    	String accessToken = SharedPreferencesUtils.getPrefString(this,
                "ACCESSTOKEN", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("bankId", "13");
        
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(this,
                getResources().getString(R.string.loading),
                "https://www.school.example/order/appPayGetInfo", params, new IRequestCallBack() {
                    @Override
                    public void onSuccess(String value) {
                    	LogUtil.d("HTTP", "getAliPayInfo=" + value);
                    	try {
                    		JSONObject json = new JSONObject(value);
							// Only state "1" starts Alipay; any other state shows the server's
							// "error" text, and a reply without that field throws JSONException
							// into the catch below.
							if (json.getString("state").equals("1")) {
								String tn = json.getString("tn");
								AliPayUtil aliPayUtil = new AliPayUtil( new Handler(){
									public void handleMessage(Message msg) {
										// Only msg.what 1 shows an alert; every other code is
										// ignored.
										switch (msg.what) {
										case 1:
											alert("支付");
											break;

										default:
											break;
										}
										super.handleMessage(msg);
									};
								},PaymentActivity.this);
								aliPayUtil.pay(tn);
							}else {
								alert(json.getString("error"));
							}
						} catch (JSONException e) {
							// A parse failure is only printed to the log, and nothing is shown to
							// the user.
							e.printStackTrace();
						}
                    	
                    }
                    // A network failure shows nothing to the user.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    	
                    }
                });
    }
    
    @OnClick(R.id.payment_unionpay)
    public void unionpayClick(View v){
    	// Before getPaymentInfo stores a number, this click does nothing; the stored value is
    	// trimmed of surrounding whitespace before use.
    	if(null != tnString)
    		doStartUnionPayPlugin(this, tnString.trim(), mMode);
    }
    
    @OnClick(R.id.payment_unionpay_support)
    public void supportBankClick(View v){
    	String accessToken = SharedPreferencesUtils.getPrefString(
                PaymentActivity.this, "ACCESSTOKEN", "");
        // The access token is appended to the query string, and "Type" "3" is passed to
        // WebViewActivity with the URL.
        String urlString = "https://www.school.example//Mobile_API_Html/supportBank?accessToken="
                + accessToken;
        Bundle bundle = new Bundle();
        Intent intent = new Intent(PaymentActivity.this, WebViewActivity.class);
        bundle.putString("UrlString", urlString);
		bundle.putString("Type", "3");
		intent.putExtras(bundle);
		startActivity(intent);
    }
    
    
    
    /**
     * Static, so the value is shared by all instances and outlives this activity; a later screen
     * can see a number fetched for an earlier order.
     */
    static String tnString;
    
    int startpay(Activity act, String tn, int serverIdentifier){
    	return 0;
    }
    //银联支付
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Starts the plugin screen; its outcome comes back through onActivityResult below.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				tn, mode);
	}
    
	/**
	 * requestCode and resultCode are not checked, so any result that carries data is treated as a
	 * plugin result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 ************************************************/
		if (data != null) {
			// Stays empty for any result other than the three listed, and the dialog is still
			// shown with an empty message.
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
	}
}
