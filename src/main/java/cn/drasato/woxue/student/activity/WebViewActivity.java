/*
 * Hosts an in-app browser page. onCreate reads the start URL and display flags from the intent
 * extras, and loadCourseWeb tags the user agent, puts the stored access token into a cookie,
 * registers three JavaScript bridges and loads the page. The page then drives the native title
 * bar, cart badge and right-hand button through the bridge objects, while MyWebViewClient and
 * MyWebChromeClient update the title, progress bar and error view as pages load. Payment outcomes
 * arrive by three routes: handler messages from the payment bridge, onActivityResult extras, and
 * the static payResultForWXTemp checked on each onResume. A success on any route goes to
 * forwardToPayResult, which opens the result screen and finishes this activity.
 */
package cn.drasato.woxue.student.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.SharePlatformUtils;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.LinearLayoutView;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.unionpay.uppay.PayActivity;
import com.xdf.xdfpaysdk.Contants;
import com.xdf.xdfpaysdk.alipay.PayResult;
import com.xdf.xdfpaysdk.external.JaJsOperate;
import com.xdf.xdfpaysdk.util.Logs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from the ContentView annotation. The ViewInject fields stay null until
 * ViewUtils.inject runs in onCreate, so no view may be touched before then.
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity implements View.OnClickListener,LinearLayoutView.KeyBordStateListener {
	@ViewInject(R.id.activity_web_content)
	private WebView webView;
	@ViewInject(R.id.activity_web_content_ll)
	private LinearLayoutView ll_webContent;
	@ViewInject(R.id.activity_web_error)
	private LinearLayout ll_error;
	@ViewInject(R.id.activity_web_progress_bar)
	ProgressBar pb_progress;
	@ViewInject(R.id.shopping_cart_number)
	TextView tv_shoppingCart;
	@ViewInject(R.id.web_view_title)
	TextView tv_title;
	@ViewInject(R.id.web_view_close)
	TextView tv_close;
	@ViewInject(R.id.web_view_comfirm)
	TextView tv_Right;
	@ViewInject(R.id.web_view_back)
	ImageButton ib_back;
    @ViewInject(R.id.shopping_cart_fl)
    FrameLayout fl_shoppingCart;
    @ViewInject(R.id.shopping_cart_icon)
    ImageView iv_shoppingCart;
    @ViewInject(R.id.web_view_title_bar)
    RelativeLayout web_view_title_bar;
    
    
    boolean isback = false;
	
    private Map<String, String> titleMap = new HashMap<String, String>();
	
	/**
	 * Share controller. onActivityResult hands its single-sign-on callbacks back to it, and the
	 * share bridge method opens its panel.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;

	Object mData = null;
	private String isFull = "true";
	String isNewbornEntrance="";// 标识是否是新生入口

	/**
	 * Read from the intent extras in onCreate and forwarded to the payment result screen by
	 * forwardToPayResult.
	 */
	private String PayOrderId = null;// 订单获取-银联支付

	private String orderMoney = null;

	/**
	 * Stays null until the page calls setOrderInfo; forwardToPayResult passes whatever value it
	 * holds at that moment.
	 */
	private String orderInfoBundle = null;

	/**
	 * Message target for the payment bridge, which receives this handler in loadCourseWeb. It is
	 * created with the activity on the main thread, so handleMessage may show toasts and touch the
	 * dialog.
	 */
	private Handler mHandlerPay = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// mDialog is created only at the end of initView, hence the null check.
			case 666:
				Log.i("alex", "显示dialog.");
				if (mDialog != null) {
					mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
				}
				break;
			case 667:
				Log.i("alex", "关闭dialog.");
				closeDialog();
				break;

			// msg.obj must be the raw result string that PayResult parses. Only status 9000 opens
			// the result screen. The 8000 and 6001 branches leave the loading dialog showing,
			// while the failure branches dismiss it.
			case 1: // 9000
				PayResult payResult = new PayResult((String) msg.obj);
				// 处理交易结果status
				String resultStatus = payResult.getResultStatus();

				// 9000订单支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					forwardToPayResult();
				}
				// 8000：支付结果确认中
				else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(WebViewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				}
				// 4000：订单支付失败
				else if (TextUtils.equals(resultStatus, "4000")) {
					Toast.makeText(WebViewActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
					closeDialog();// 支付失败，则关闭弹出框
				}
				// 6001：用户取消
				else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(WebViewActivity.this, "你已取消了本次订单的支付！", Toast.LENGTH_SHORT).show();
				}
				// 6002：网络连接出错
				else if (TextUtils.equals(resultStatus, "6002")) {
					Toast.makeText(WebViewActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
					closeDialog();
				} else { // 其他值判断为支付失败
					Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					closeDialog();
				}
				break;

			// Shows msg.obj as is, without parsing it.
			case 2: // 检查结果
				Toast.makeText(WebViewActivity.this, ">检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				closeDialog();
				break;

			case 4: // 银联 支付失败
				Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				closeDialog();// 支付失败，则关闭弹出框
				break;
			case 5: // 微信 支付失败
				Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				closeDialog();// 支付失败，则关闭弹出框
				break;
			// Only informs the user and leaves the dialog as it is.
			case 701:
				Toast.makeText(WebViewActivity.this, "您的手机未安装微信，请使用其他方式支付", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the ContentView layout and fills the ViewInject fields and OnClick handlers; it
		// must run before initView touches any view.
		ViewUtils.inject(this);

		// Read before initView because loadCourseWeb writes it into the first cookie.
		accessToken = SharedPreferencesUtils.getPrefString(WebViewActivity.this, "ACCESSTOKEN", "");

		Bundle bundle = this.getIntent().getExtras();
		// Any exception while reading extras is swallowed, leaving the remaining fields at their
		// earlier values. IsHiddenTitle and IsNewbornEntrance default to an empty string when the
		// key is absent.
		try {
			urlString = bundle.getString("UrlString");
			type = bundle.getString("Type");
			isHiddenTitle = bundle.getString("IsHiddenTitle", "");
			PayOrderId = bundle.getString("PayOrderId");
			orderMoney = bundle.getString("orderMoney");
			isNewbornEntrance = bundle.getString("IsNewbornEntrance", "");
		} catch (Exception e) {

		}

		initView();

	}


	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("xdf","onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("xdf","onResume");
		// Handles whatever outcome is stored in the static payResultForWXTemp, then resets it to
		// "wxpay". That value matches no branch in payResultForWXAndUnionOperate, so the same
		// outcome is not handled again on a later resume.
		payResultForWXAndUnionOperate(payResultForWXTemp);
		payResultForWXTemp = "wxpay";
	}

	/**
	 * Static, so it outlives any one activity instance. onResume and onDestroy both reset it to
	 * the neutral "wxpay".
	 */
	public static String payResultForWXTemp = "wxpay";

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		Log.i("xdf","WebViewA... onActivityResult requestCode:"+requestCode+" , resultCode:"+resultCode);

		// Returns null unless the request code belongs to a share login, so payment results pass
		// through untouched.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Results without extras are skipped. A missing pay_result key yields null, which the next
		// method ignores.
		if(data != null && data.getExtras() != null){// 银联支付结果
			payResultForWXAndUnionOperate(data.getExtras().getString("pay_result"));
		}
	}

	/**
	 * Compares without regard to case. "success" or "0" opens the result screen; "fail" or "-1"
	 * shows a toast and closes the dialog; "cancel" or "-2" shows a toast only. Anything else,
	 * such as "wxpay", does nothing, so "SUCCESS" succeeds but "ok" is ignored.
	 */
	private void payResultForWXAndUnionOperate(String result){
		// 非支付结果（如分享授权回调）没有 pay_result
		if (result == null) {
			return;
		}
		if (result.equalsIgnoreCase("success") || result.equalsIgnoreCase("0")) {
			forwardToPayResult();
		} else if (result.equalsIgnoreCase("fail") || result.equalsIgnoreCase("-1")) {
			Toast.makeText(WebViewActivity.this, "支付失败！ ", Toast.LENGTH_SHORT).show();
			closeDialog();
		} else if (result.equalsIgnoreCase("cancel") || result.equalsIgnoreCase("-2")) {
			Toast.makeText(WebViewActivity.this, "你已取消了本次订单的支付！ ", Toast.LENGTH_SHORT).show();
		}

	}


	private void setXueBaHistoryStatus(){
		// Only the newborn entrance clears ISFIRSTHISTORY after a payment; null or any value other
		// than "true" leaves the flag alone.
		if(isNewbornEntrance!=null && isNewbornEntrance.equals("true")){
			SharedPreferencesUtils.setPrefBoolean(WebViewActivity.this, "ISFIRSTHISTORY", false);
		}
	}

	private void closeDialog(){
		if(mDialog!=null){
			mDialog.dismiss();
		}
	}

	/**
	 * Finishing after startActivity means Back from the result screen skips the paid page. The
	 * history flag is updated before finish.
	 */
	private void forwardToPayResult(){   
		Intent intent = new Intent(WebViewActivity.this, PayResultActivity.class);
		Bundle bundle=new Bundle();  
		bundle.putString("totalFee", PayOrderId);
		bundle.putString("orderId", PayOrderId);
		bundle.putString("orderInfoBundle", orderInfoBundle);
		bundle.putString("orderMoney", orderMoney);
		intent.putExtras(bundle);
		startActivity(intent);
		setXueBaHistoryStatus();
		finish();
	}




    //传给h5 支付的结果
    private void invokeH5js(String sCode){


        sCode = sCode.equals("success") ? "9999" : (sCode.equals("fail") ? "4000" : (sCode.equals("cancel") ? "6001" : "4000"));
        Log.i("alex","sCode(Union,):"+sCode);
        webView.loadUrl("javascript:xdfPayStatus("+sCode+")");

    }




	String accessToken;

	/**
	 * mDialog is created after the first load has started, which is why both handlers check it for
	 * null.
	 */
	private void initView() {
		loadCourseWeb(urlString);
		
		mDialog = new LoadingDialog(this);
	}

	@OnClick(R.id.web_view_comfirm)
	private void clickRightFunction(View v) {
		calledFunction();
        Log.d("calledFunction", "calledFunction 11");
	}

	@OnClick(R.id.web_view_back)
	private void clickBack(View v) {
		
		// With history, the close text is shown so the user can still leave in one tap. Without
		// history, Back closes the screen.
		if (webView.canGoBack()) {
			
			tv_close.setVisibility(View.VISIBLE);
			ib_back.setImageResource(R.drawable.ic_nvg_back_a);
			webView.goBack();
			
			// An order page reached this way is stepped over by a second goBack, and any visible
			// cart badge is hidden.
			if (webView.getUrl().contains("/Mobile_BusinessHall_Order/order")) {
				webView.goBack();
			}
			if (fl_shoppingCart.getVisibility() == View.VISIBLE) {
				fl_shoppingCart.setVisibility(View.GONE);
			}
		} else {
			finish();
		}
	}

	@OnClick(R.id.web_view_close)
	private void clickClose(View v) {
		finish();
	}

    @OnClick(R.id.shopping_cart_fl)
    private void clickShoppingCart(View v) {
        Log.d("shopping_cart_fl", "shopping_cart_fl javascript:" + functionName +"()");
        // Nothing happens until the page has registered a function name.
        if(functionName != null && !functionName.equals("")){
            webView.loadUrl("javascript:"+ functionName +"()");
        }
    }

	/**
	 * Name of a page JavaScript function, set by getFunctionParam; null or empty means the right
	 * button and the cart badge do nothing.
	 */
	String functionName;

	private void calledFunction() {
        Log.d("calledFunction", "calledFunction 11" + functionName);
		if(functionName != null && !functionName.equals("")){
			webView.loadUrl("javascript:" + functionName + "()");
		}
	}

	String urlString, type;
	String isHiddenTitle;
	private LoadingDialog mDialog;

	private void loadCourseWeb(String url) {
        String ua = webView.getSettings().getUserAgentString();
        String uaStr = null;
	/* 新生入口非学霸app入口，告知h5从哪里进入 */
    		if(isNewbornEntrance.equals("true")){
    			uaStr = ua+"; XdfWoXueApp/"+ Utils.getVersionCode(this) +"; XdfWoXueStudent/true;"+ "XdfWoXueM/1.0";
    		}else{
    			uaStr = ua+"; XdfWoXueApp/"+ Utils.getVersionCode(this) +"; XdfWoXueStudent/true;"+ " •XdfWoXueRia/2.1";
        }
        /**
         * If the webview is set full screen, add "XdfWoXueFullScreen/true" to the UA
         * and hide the title bar.
         */
        if (isHiddenTitle.equals("true")) {
            uaStr = uaStr + ";XdfWoXueFullScreen/true";
            web_view_title_bar.setVisibility(View.GONE);
        }
            // Appended in every case after the optional full-screen tag, and set before loadUrl,
            // so the first request already carries the full agent.
            uaStr += ";xdfpay/cn.drasato.woxue.student";
            webView.getSettings().setUserAgentString(uaStr);

            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            // Called through reflection and only on API 16 and up. Each checked exception is
            // printed and setup continues.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Class<?> clazz = webView.getSettings().getClass();
                    Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                    if (method != null) {
                        method.invoke(webView.getSettings(), true);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            
            webSettings.setDomStorageEnabled(true);
            
            // The token cookie is set for the start URL before the first load, so the first
            // request carries it. Later navigations re-add it in shouldOverrideUrlLoading, but
            // only for the same host.
            CookieManager cookieManager = CookieManager.getInstance();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("accessToken=" + accessToken);
            cookieManager.setCookie(url, stringBuffer.toString());
            cookieManager.setAcceptCookie(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Page scripts reach three bridges by these names: JsObject for navigation and
            // title-bar control, JsFunction for goOrder, goMessage and setOrderInfo, and
            // PaymentFunction for payments.
            webView.addJavascriptInterface(new JsObject(), "injectedObjectOfWoxueStudentWebView");
			webView.addJavascriptInterface(new JsFunction(), "JsBridgeXdf");

			//xdfpay
			Logs.isLog=false;
			Contants.initUrl(3);
			JaJsOperate jaJsOperate=new JaJsOperate(this,webView, PayActivity.class,"00");
			jaJsOperate.setPayForUnions(PayActivity.class, "", "", "00");
			// Hands over mHandlerPay, whose message codes are handled at the top of this class.
			jaJsOperate.setMhandler(mHandlerPay);
            webView.addJavascriptInterface(jaJsOperate, "PaymentFunction");

			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.requestFocus();
			webView.loadUrl(url);
            // Hardware Back first walks page history. Returning false when there is none lets the
            // activity handle Back and close.
            webView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        handled = true;
                    }
                    return handled;
                }
            });

	}




	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The token cookie was set without an expiry, so it is a session cookie and clearWebCache
		// removes it. destroy comes last because the WebView cannot be used afterwards.
		clearWebCache(this, webView);
		webView.stopLoading();
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroyDrawingCache();
		webView.destroy();
		// Keeps a stale outcome from reaching a later instance through the shared static.
		payResultForWXTemp = "wxpay";// 重新初始化值
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					default:
						break;
				}
			}
		}
	};
	
	/**
	 * 清理webview缓存
	 */
	public static void clearWebCache(Context context, WebView webView){
		//清cookie操作
		CookieSyncManager.createInstance(context);
		// createInstance must come before getInstance, which throws IllegalStateException
		// otherwise.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie(); 
		//清除webview缓存操作
		webView.clearCache(true);
		webView.clearHistory();
	}
	
	
	@Override
	public void stateChange(final int state) {
		switch (state) {
		default:
			return;
		}

	}


	/**
	 * 购物车操作
	 */
	private void getShoppingCartNumber() {
		// Posts the token and reads Status from the JSON reply. "0", "false" or "true" hides the
		// cart badge; any other value is parsed as the item count, stored in
		// WoXueApplication.shoppingcar and shown, so "3" shows 3. A missing Status throws
		// JSONException, which is printed, and failures are ignored.
		String urlString = "http://study.edu-portal.example/Mobile_BusinessHall_Cart/del";
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("class", "");
		Log.d("response", "PHP_Shopping_Cart_Number : "+ urlString);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						Log.d("response", "response : " + response);
						try {
							JSONObject object = new JSONObject(response);
							String status = object.getString("Status");
							if (status != null) {
								if (status.equals("0") || status.equals("false") || status.equals("true")) {
									fl_shoppingCart.setVisibility(View.GONE);
								} else {
                                    WoXueApplication.shoppingcar = Integer.valueOf(status);
                                    tv_shoppingCart.setText(WoXueApplication.shoppingcar +"");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		return;
	}

	/**
	 * Page scripts call these methods on a WebView background thread, so most view changes here
	 * are posted to the main thread through runOnUiThread or mHandler.
	 */
	private class JsObject {
		@JavascriptInterface
		public void goBack() {
			Log.d("url", "goBack : ");
			runOnUiThread(new Runnable() {// WebView只能在UI线程中调用
				public void run() {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void XdfWoXueAction(String str) {
			Log.d("url", "goBack : " + str);
		}

		@JavascriptInterface
		public void addCart() {
			// Starts the count request, then shows the badge at once. The logged static count is
			// still the old one because the request has not answered yet.
			getShoppingCartNumber();
			Log.d("WoXueApplication.shoppingcar", "WoXueApplication.shoppingcar : " + WoXueApplication.shoppingcar);

				mHandler.post(new Runnable() {
					public void run() {
						if(fl_shoppingCart.getVisibility() == View.GONE) {
                            fl_shoppingCart.setVisibility(View.VISIBLE);
                        }
					}
				});
		}

		@JavascriptInterface
		public void getFunctionParam(final String param) {
			Log.d("javascriptjavascript", "String : " + param);
			if (param != null && !param.equals("")) {
				final String[] parts = param.split(",");
					mHandler.post(new Runnable() {
						public void run() {
                            Log.d("javascriptjavascript", "javascript : " + param);
							if("购物车".equals(parts[0])) {
                                Log.d("url","WoXueApplication.shoppingcar : " +  WoXueApplication.shoppingcar);
                                // The badge is shown only when a count is already known from an
                                // earlier request.
                                if (WoXueApplication.shoppingcar != 0) {
                                    fl_shoppingCart.setVisibility(View.VISIBLE);
                                    tv_Right.setVisibility(View.GONE);
                                    tv_shoppingCart.setText(WoXueApplication.shoppingcar +"");
                                }
                                functionName = parts.length > 1 ? parts[1] : "";
								getShoppingCartNumber();
							}else{
								fl_shoppingCart.setVisibility(View.GONE);
								tv_Right.setVisibility(View.VISIBLE);
								tv_Right.setText(parts[0]);
								functionName = parts.length > 1 ? parts[1] : "";

							}
						}
					});


			} else {
				mHandler.post(new Runnable() {
					public void run() {
                        fl_shoppingCart.setVisibility(View.GONE);
						tv_Right.setVisibility(View.GONE);
					}
				});
			}
		}

		@JavascriptInterface
		public String isWoXueApp() {
			return "true";
		}

		@JavascriptInterface
		public String isFull() {
			// The int extra "webview" defaults to 0: absent or 0 answers "true", any other value
			// "false".
			int webviewType = getIntent().getIntExtra("webview", 0);
			if (webviewType == 0) {
				return "true";
			} else {
				return "false";
			}
		}

		@JavascriptInterface
		public void postShareData(String data) {
			// Only prepares the share content; share also opens the panel.
			SharePlatformUtils.initUmeng(data, WebViewActivity.this);
			Log.d("postShareData", "postShareData " + data);
		}

		// ==============分享
		@JavascriptInterface
		public void share(final String data) {
			// Opening the panel needs the main thread, so both steps are posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SharePlatformUtils.initUmeng(data, WebViewActivity.this);
					mController.openShare(WebViewActivity.this, false);
				}
			});
		}

		@JavascriptInterface
		public void closeWebview() {
			finish();
		}

	}
	private class JsFunction{

		@JavascriptInterface
		public void goOrder(String schoolId,String classCodeList){
			Log.d("classCodeList", "classCodeList : "+ classCodeList + " : " +schoolId);

			Bundle bundle = new Bundle();
			Intent intent = new Intent(WebViewActivity.this, ConfirmOrderActivity.class);
			bundle.putString("classCodeList", classCodeList);
			bundle.putString("Type", "3");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@JavascriptInterface
		public void goMessage(String accessToken){
			Log.d("classCodeList", "classCodeList : "+ accessToken);

			// Replaces the stored token read in onCreate, and passes the same token to the main
			// screen.
			SharedPreferencesUtils.setPrefString(WebViewActivity.this, "ACCESSTOKEN", accessToken);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
			bundle.putString("AccessToken", accessToken);
			bundle.putString("Type", "3");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * 传递订单信息给下一个界面
		 */
		@JavascriptInterface
		public void setOrderInfo(String orderInfo){
			Log.i("xdf","orderInfo:"+orderInfo);
			orderInfoBundle = orderInfo;
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

		    Log.d("url", "url : " + url);
            if (url.contains("/Mobile_BusinessHall_Cart")) {
				tv_Right.setVisibility(View.VISIBLE);
			} else {
				tv_Right.setVisibility(View.GONE);
			}

			if(url.contains("/Mobile_BusinessHall_Lesson/course?")){
				if(WoXueApplication.shoppingcar != 0){
					fl_shoppingCart.setVisibility(View.VISIBLE);
				}else{
					fl_shoppingCart.setVisibility(View.GONE);
				}
			}else{
				fl_shoppingCart.setVisibility(View.GONE);
			}

			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("webview.close") || url.contains("/Mobile_BusinessHall_Home/")) {
				finish();
				return false;
			} else {
				pb_progress.setVisibility(View.VISIBLE);
				CookieManager cookieManager = CookieManager.getInstance();
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("accessToken=" + accessToken);
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urlString).getHost())) {// accessToken只给本页所在的站点
					cookieManager.setCookie(url, stringBuffer.toString());
				}
				cookieManager.setAcceptCookie(true);
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title_str = view.getTitle();
			if(title_str != null && !title_str.contains(payUrl_a) && !title_str.contains(payUrl_b) && !title_str.contains(payURL_c) && !title_str.contains(payURL_t)){

				if(title_str.equals(title_b) && type.equals("1")){
					tv_title.setText(title_a);
				}else if(title_str.contains(mUrl)){
					tv_title.setText(title_m);
				}else if(title_str.contains(unionPay)){//银联支付
					tv_title.setText(unionPay_t);
				}else if (title_str.contains(learnHistory)){
                    tv_title.setText("学霸历程");
                }else {
					if(title_str.contains("新东方课堂")){
						title_a = title_str;
					}
						tv_title.setText(title_str.length()>6 ? title_str.subSequence(0, 6)+"...": title_str);
				}

			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Swaps the page area for the error view; nothing here switches it back.
			mHandler.post(new Runnable() {
				public void run() {
					ll_webContent.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
				}
			});

		}

	}
	/**
	 * Substrings compared against page titles in onPageFinished, not against URLs.
	 */
	String payURL_t = "testbm.staff.edu-portal.example/Pay/Trade";
	String payURL_c = "bm.edu-portal.example/Pay/Trade";
	String payUrl_a = "https://mcashier.95516.com/mobile/views/phone/index.ht";
	String payUrl_b = "https://gateway.95516.com//gateway/api/frontTransReq.do";
	String mUrl = "m.edu-portal.example/woxue_souke";
	String unionPay = "https://mcashier.95516.com";
	String learnHistory = "在新东方大家";

	/**
	 * 标题
	 */
	String title_a = "陈晓老师的新东方课堂";
	String title_b = "开放续班报名，热报中，赶快报名吧。";
	String title_m = "新东方";

	String unionPay_t = "银联支付";

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, final int progress) {
			super.onProgressChanged(view, progress);
			// The progress value is posted to the main thread. At 100 the bar is hidden and the
			// page's XdfWoXueAction function is called; shouldOverrideUrlLoading shows the bar
			// again for the next load.
			mHandler.post(new Runnable() {
				public void run() {
					pb_progress.setProgress(progress);
				}
			});

			Log.d("progressprogress", "progressprogress : " + progress);
			if(progress == 100){
				pb_progress.setVisibility(View.GONE);
				webView.loadUrl("javascript:XdfWoXueAction()");
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

}
