/*
 * Shows a web page inside the student app and links the page to native controls. onCreate reads
 * the start URL, a type and a title-hiding flag from the launching intent. loadCourseWeb then
 * extends the user agent, sets the stored access token as a cookie, registers two JavaScript
 * bridge objects and loads the page. Through getFunctionParam the page sets the right-hand button
 * text or the cart icon and stores a function name in functionName, which later button and cart
 * clicks run as javascript:name(). MyWebViewClient routes link clicks and sets page titles,
 * MyWebChromeClient drives the progress bar, and onDestroy clears session cookies, cache and
 * history before destroying the WebView.
 */
package cn.drasato.woxue.student.activity;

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

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.SharePlatformUtils;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.LinearLayoutView;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from the xUtils ContentView annotation, and each ViewInject field is bound only
 * when ViewUtils.inject runs in onCreate, so no view field may be touched before that call.
 */
@ContentView(R.layout.activity_web_show)
public class WebShowActivity extends BaseActivity implements View.OnClickListener , LinearLayoutView.KeyBordStateListener{
	
	// 展示的WebView
	@ViewInject(R.id.activity_web_show_content)
	private WebView webView;
	@ViewInject(R.id.activity_web_show_progress_bar)
	ProgressBar pb_progress;
	@ViewInject(R.id.web_show_error)
	private LinearLayout ll_error;
	@ViewInject(R.id.activity_web_show_content_ll)
	private LinearLayoutView ll_webContent;

	// 标题栏控件
	@ViewInject(R.id.web_show_back)
	ImageButton ib_back;
	@ViewInject(R.id.web_show_close)
	TextView tv_close;
	@ViewInject(R.id.web_show_comfirm)
	TextView tv_Right;
	@ViewInject(R.id.web_show_title)
	TextView tv_title;

	@ViewInject(R.id.web_show_title_bar)
	RelativeLayout web_view_title_bar;

	@ViewInject(R.id.shopping_cart_fl)
	FrameLayout fl_shoppingCart;
	@ViewInject(R.id.shopping_cart_icon)
	ImageView iv_shoppingCart;
	@ViewInject(R.id.shopping_cart_number)
	TextView tv_shoppingCart;

	/**
	 * urlString is the first page loaded and also the host that decides which later URLs get the
	 * token cookie. functionName is the script function last supplied by the page, and it is empty
	 * after a parameter with no function part.
	 */
	String accessToken,type,urlString,functionName,isHiddenTitle;

	boolean isback = false;
	private Map<String,String> titleMap= new HashMap<>();// 网址对应的标题	
	
	/**
	 * onActivityResult forwards SSO authorization results to this share service, and share() opens
	 * its dialog.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;

	Object mData = null;
	private String isFull = "true";
	/**
	 * With payUrl_a and payUrl_b, these are fragments that onPageFinished looks for in page
	 * titles; a title containing any of the four leaves the title bar text unchanged.
	 */
	String payURL_t = "testpay.staff.school.example/Pay/Trade";
	String payURL_c = "pay.school.example/Pay/Trade";

	String payUrl_a = "https://mcashier.95516.com/mobile/views/phone/index.ht";
	String payUrl_b = "https://gateway.95516.com//gateway/api/frontTransReq.do";

	/**
	 * Fragments that, when found in a page title, replace the title bar text with a fixed label.
	 * title_a is also overwritten at runtime by onPageFinished.
	 */
	String mUrl = "m.school.example/woxue_souke";
	String unionPay = "https://mcashier.95516.com";
	String learnHistory = "在示例教育大家";
	String title_a = "王芳老师的示例教育课堂";
	String title_b = "开放续班报名，热报中，赶快报名吧。";

	String title_m = "示例教育";
	String unionPay_t = "银联支付";
	
	/**
	 * Creates and starts the CookieSyncManager before using CookieManager, removes session
	 * cookies, then drops the WebView cache (disk files included, because of the true argument)
	 * and its back history.
	 */
	public static void clearWebCache(Context con,WebView webview){
	    CookieSyncManager.createInstance(con);
	    CookieSyncManager.getInstance().startSync();
	    CookieManager.getInstance().removeSessionCookie();
	    webview.clearCache(true);
        webview.clearHistory();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
        Bundle bundle = getIntent().getExtras();
		// If the extras are absent the exception is swallowed and the fields keep their defaults.
		try {
			urlString = bundle.getString("UrlString");
			type = bundle.getString("Type");
			isHiddenTitle = receiveBundle.getString("IsHiddenTitle", "").trim().toLowerCase();
		} catch (Exception e) {
		}
		
		// initView loads the page using urlString and isHiddenTitle, so both must be read first.
		this.initView();
		isHiddenTitle();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 初始View()
	 */
	private void initView() {
		loadCourseWeb(urlString);
	}
	
	@OnClick(R.id.web_show_comfirm)
	private void clickRightFunction(View v) {
		calledFunction();
		Log.d("calledFunction", "calledFunction 11");
	}
	
	@OnClick(R.id.web_show_back)
	private void clickBack(View v) {
		
		// Stepping back shows the close text, so the user can still leave the whole activity in
		// one tap, and switches the back icon. If the URL reported after the first goBack contains
		// the order path, a second goBack is issued to skip past it.
		if(webView.canGoBack()){	
			tv_close.setVisibility(View.VISIBLE);
			ib_back.setImageResource(R.drawable.ic_nvg_back_a);
			webView.goBack();
			if(webView.getUrl().contains("/Mobile_BusinessHall_Order/order")){
				webView.goBack();
			}
			
			// The cart icon belongs to the page being left; the next page can show it again
			// through addCart or getFunctionParam.
			if(fl_shoppingCart.getVisibility()==View.VISIBLE){
				fl_shoppingCart.setVisibility(View.GONE);
			}
		}else{
			finish();
		}
	}
	
	@OnClick(R.id.web_show_close)
	private void clickClose(View v) {		
		finish();	
	}
	
	@OnClick(R.id.shopping_cart_fl)
	private void clickShoppingCart(View v) {		
		Log.d("shopping_cart_fl", "shopping_cart_fl javascript:"+functionName+"()");
		// The cart icon and the right-hand button run the same page-supplied function; with no
		// name a click does nothing.
		if(functionName != null && !functionName.equals("")){
			webView.loadUrl("javascript:"+functionName+"()");
		}
	}
	
	private void calledFunction(){
		Log.d("calledFunction", "calledFunction 11"+functionName);
		if(functionName != null && !functionName.equals("")){
			webView.loadUrl("javascript:"+functionName+"()");
		}
	}
	
	/**
	 * 用WebView加载在线课程
	 * @param url 访问url地址
	 */
	private void loadCourseWeb(String url){
		
        // App marker tokens, including the version code from Utils.getVersionCode, are appended to
        // the default user agent so the page can tell it runs inside the app. The payment token is
        // always added last.
        String ua = webView.getSettings().getUserAgentString();
        String uaStr = ua + "; XdfWoXueApp/"+ Utils.getVersionCode(this)
			                   +"; XdfWoXueStudent/true"
			                   + "; •XdfWoXueM/1.0";
        
        // The page learns it is full screen from the same flag that hides the native title bar in
        // isHiddenTitle().
        if(isHiddenTitle.equals("true")){
        	uaStr += ";"+"XdfWoXueFullScreen/true";
        }
        
        webView.getSettings().setUserAgentString(uaStr+";xdfpay/woxue");
		 
		WebSettings webSettings = webView.getSettings();   
	    
		//页面缩放至屏幕大小
		webSettings.setLoadWithOverviewMode(true); 
		//支持html的viewport属性
		webSettings.setUseWideViewPort(true);
		
	    // 设置JavaScript可用  
	    webSettings.setJavaScriptEnabled(true); 
	    
	    // setAllowUniversalAccessFromFileURLs is called through reflection and only from Jelly
	    // Bean on; each reflection failure is printed and ignored, so loading goes on with the
	    // default setting.
	    try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            Class<?> clazz = webView.getSettings().getClass();
	            Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs",boolean.class);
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

		//设置Domstorage可用
		webSettings.setDomStorageEnabled(true);

	    // The token cookie is set for the first URL before loading so the first request carries
	    // it; later navigations get it again only for the same host, in shouldOverrideUrlLoading.
	    CookieManager cookieManager = CookieManager.getInstance();
	    
	    StringBuffer  stringBuffer = new StringBuffer();
	    stringBuffer.append("accessToken="+accessToken);	    
	    cookieManager.setCookie(url, stringBuffer.toString());
	    cookieManager.setAcceptCookie(true);
	    
	    //设置滚动栏风格
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    
	    // Both objects are exposed under fixed names that the page's scripts call. Bridge methods
	    // run on a WebView background thread, which is why their UI work is posted to mHandler or
	    // runOnUiThread.
	    webView.addJavascriptInterface(new JsObject(), "injectedObjectOfWoxueStudentWebView");
	    webView.addJavascriptInterface(new JsFunction(), "JsBridgeXdf");
	    
	    // 设置当前网页点击链接时用当前webview打开 
	    webView.setWebViewClient(new MyWebViewClient());	    
	    // 设置进度条 
	    webView.setWebChromeClient(new MyWebChromeClient());	    
	    webView.loadUrl(url);
	}
	
	/**
	 * 供H5调用的JavaScript接口
	 *
	 */
	private class JsObject {
		
		/**
		 * Lets the page trigger the same step as the back button, without the icon changes: it
		 * goes back in history, or finishes when there is none.
		 */
		@JavascriptInterface
		public void goBack(){// H5 返回上一页，无法返回时关闭webView
			
			Log.d("url", "goBack : " );
			runOnUiThread(new Runnable() {// WebView只能在UI线程中调用
				public void run() {
					if(webView.canGoBack()){	
						webView.goBack();
					}else{
						finish();
					}	
				}
			});
		}
		
		@JavascriptInterface
		public void XdfWoXueAction(String fuction_name){// H5 调用，仅记录日志
			Log.d("url", "goBack : " + fuction_name);
		}
		
		/**
		 * Asks the server for the cart count and shows the cart icon at once; the badge number is
		 * updated only when that request answers.
		 */
		@JavascriptInterface
		public void addCart(){// H5 加入购物车成功，显示购物车icon ；
			getShoppingCartNumber();
			Log.d("WoXueApplication.shoppingcar", "WoXueApplication.shoppingcar : " + WoXueApplication.shoppingcar);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if( fl_shoppingCart.getVisibility()==View.GONE){
						fl_shoppingCart.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		/**
		 * Expects "label,function". For example "Pay,doPay" shows a right-hand button reading Pay
		 * whose click runs javascript:doPay(). A first part equal to the cart label shows the cart
		 * icon instead, with the stored count only when it is non-zero. "Pay," splits to one part,
		 * so functionName becomes empty; a null or empty value hides both controls.
		 */
		@JavascriptInterface
        public void getFunctionParam(String param){// H5 设置右上角按钮文字及点击时调用的js函数名
			
			Log.d("javascriptjavascript", "String : " + param);
			
			if(param != null && !param.equals("")){
				final String[] parts = param.split(",");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Log.d("javascriptjavascript", "javascript : " + param);
						if("购物车".equals(parts[0])){// 更新购物车icon ；
							Log.d("url", "WoXueApplication.shoppingcar : " + WoXueApplication.shoppingcar);
							if(WoXueApplication.shoppingcar!=0){
								fl_shoppingCart.setVisibility(View.VISIBLE);	
								tv_Right.setVisibility(View.GONE);							    
								tv_shoppingCart.setText(""+WoXueApplication.shoppingcar);
							}
							functionName = parts.length > 1 ? parts[1] : "";
							getShoppingCartNumber();
						}else{// 更新右上角区域
							fl_shoppingCart.setVisibility(View.GONE);
							tv_Right.setVisibility(View.VISIBLE);
							tv_Right.setText(parts[0]);
							functionName = parts.length > 1 ? parts[1] : "";
						}
					}
				});
			}else{
				mHandler.post(new Runnable() {					
					@Override
					public void run() {
						fl_shoppingCart.setVisibility(View.GONE);
						tv_Right.setVisibility(View.GONE);
					}
				});
			}
		}
		
		@JavascriptInterface
		public String isWoXueApp(){// H5 检测是否在App中 ；
			return "true";
		}
		
		/**
		 * Returns "true" unless the launching intent carries a non-zero "webview" int extra; a
		 * missing extra reads as 0, so "true".
		 */
		@JavascriptInterface
		public String isFull(){// H5 检测是否显示导航栏 ；
			return getIntent().getIntExtra("webview", 0)==0?"true":"false";
		}
		
		/**
		 * Only prepares the share content; share() prepares it and also opens the dialog on the UI
		 * thread.
		 */
		@JavascriptInterface
		public void postShareData(String data){// H5 传入分享数据 ；		
			SharePlatformUtils.initUmeng(data,WebShowActivity.this);
            Log.d("postShareData", "postShareData " + data);
		}	
		
		@JavascriptInterface
		public void share(final String data){// H5 调出分享对话框 ；	
		    runOnUiThread(new Runnable() {
				public void run() {
					SharePlatformUtils.initUmeng(data,WebShowActivity.this);		
					mController.openShare(WebShowActivity.this, false);
				}
			});
		}	
		
		@JavascriptInterface
		public void closeWebview(){// H5 关闭webView ；	
			finish();
	    }
	}// end class
	
	private class JsFunction {
		/**
		 * Opens ConfirmOrderActivity with the class code list and Type "3"; schoolId is only
		 * written to the log.
		 */
		@JavascriptInterface
		public void goOrder(String schoolId,String classCodeList){
			Log.d("classCodeList", "classCodeList : " + classCodeList + " : " + schoolId);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(WebShowActivity.this, ConfirmOrderActivity.class);
			bundle.putString("classCodeList",classCodeList);
			bundle.putString("Type","3");
			intent.putExtras(bundle);
			startActivity(intent);
		};
		
		@JavascriptInterface
		public void setOrderInfo(String orderInfo){
			Log.i("xdf", "orderInfo:"+orderInfo);
		};
		/**
		 * 保存新的accessToken，并跳转到首页MainActivity
		 */
		@JavascriptInterface
		public void goMessage(final String newAccessToken){
			Log.d("classCodeList", "classCodeList : goMessage");
			SharedPreferencesUtils.setPrefString(WebShowActivity.this, "ACCESSTOKEN", newAccessToken);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(WebShowActivity.this, MainActivity.class);
			bundle.putString("AccessToken",newAccessToken);
			bundle.putString("Type","3");
			intent.putExtras(bundle);
			startActivity(intent);
		};
	
	} //end class
	
	
	private class MyWebViewClient extends WebViewClient{
		  
		/**
		 * Returning true tells the WebView the app handled the URL. The last branch loads it again
		 * itself, so it can show the progress bar and refresh the cookie first. The right-hand
		 * button shows only on cart pages, and the cart icon only on course pages when the count
		 * is non-zero. The close branch returns false after finish().
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isReturn = true;
			Log.d("url", "url : " + url);
			if(url.contains("/Mobile_BusinessHall_Cart")){
				tv_Right.setVisibility(View.VISIBLE);
			}else{
				tv_Right.setVisibility(View.GONE);
			}
			
			if(url.contains("/Mobile_BusinessHall_Lesson/course?")&& WoXueApplication.shoppingcar!=0 ){
				fl_shoppingCart.setVisibility(View.VISIBLE);
			}else{
				fl_shoppingCart.setVisibility(View.GONE);
			}
			
			// Mail, map and phone links go to another app through ACTION_VIEW, and the page stays
			// where it is.
			if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("webview.close")||url.contains("/Mobile_BusinessHall_Home/")) {
				finish();
			    isReturn = false;
			}else{
			
				pb_progress.setVisibility(View.VISIBLE);
				
				CookieManager cookieManager = CookieManager.getInstance();
			    
			    StringBuffer  stringBuffer = new StringBuffer();
			    stringBuffer.append("accessToken="+accessToken);	    
			    // The cookie is set only when the target shares the first page's host: a link from
			    // a.example to a.example/x gets it, one to b.example/x does not.
			    if(TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urlString).getHost())){// accessToken只给本页所在的站点
			    	cookieManager.setCookie(url, stringBuffer.toString());
			    }
			    cookieManager.setAcceptCookie(true);
			    webView.loadUrl(url);
			}
			return isReturn;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}  
		
		/**
		 * Titles that match a mapping get a fixed label. Any other title longer than six
		 * characters is cut: an eight-character title shows its first six characters followed by
		 * "...". A title containing the classroom fragment is saved into title_a, so a later
		 * title_b page with type "1" shows it.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String titleString = view.getTitle();
			
			if(titleString != null && !titleString.contains(payUrl_a) 
					               && !titleString.contains(payUrl_b)
					               && !titleString.contains(payURL_c)
					               && !titleString.contains(payURL_t)){
			   if(titleString.equals(title_b) && type.equals("1")){
				   tv_title.setText(title_a);
			   }else if(titleString.contains(mUrl)){
				   tv_title.setText(title_m);
			   }else if(titleString.contains(unionPay)){
				   tv_title.setText(unionPay_t);
			   }else if(titleString.contains(learnHistory)){
				   tv_title.setText("学霸历程");
			   }else{
				   if(titleString.contains("示例教育课堂")){
					   title_a = titleString;
				   }
				   tv_title.setText(titleString.length()>6? titleString.subSequence(0, 6)+"...":titleString);
			   }
			}

		}
		
		 /**
		  * Swaps the content container for the error layout; nothing in this activity switches it
		  * back.
		  */
		 @Override
		 public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			 super.onReceivedError(view, errorCode, description, failingUrl);
			 mHandler.post(new Runnable() {					
				@Override
				public void run() {		
					ll_webContent.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
				}
			});
		 }
	}
	
	
	/**
	 * Progress is posted to the UI thread. At 100 the bar is hidden, and shouldOverrideUrlLoading
	 * shows it again on the next navigation.
	 */
	final class MyWebChromeClient extends WebChromeClient {  
        @Override  
        public void onProgressChanged(WebView view, final int progress) {  
            super.onProgressChanged(view, progress);  	
            mHandler.post(new Runnable() {					
				@Override
				public void run() {		
					pb_progress.setProgress(progress);
				}
			});
			Log.d("progressprogress", "progressprogress : " + progress);
			if (progress == 100) {
				pb_progress.setVisibility(View.GONE);
			}
        }  
        
        @Override
        public void onReceivedTitle(WebView view, String title) {        	
        	super.onReceivedTitle(view, title);        	
        }
    } 
	
	/**
	 * Built as a field initializer while the activity is created on the main thread, so its posted
	 * Runnables run on the UI thread. handleMessage has no cases, so it serves only post().
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {

				}
			}
		}
	}; 
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy() so the layout no longer holds
		// it.
		super.onDestroy();
		// 清除缓存并将当前视图从窗口中移除
        clearWebCache(this,webView);
        webView.stopLoading();  
        webView.clearCache(true);  
        webView.clearHistory();  
        webView.clearFormData();  
        webView.destroyDrawingCache();  
        ll_webContent.removeView(webView);  
        
        // 移除子View并销毁webview
        webView.removeAllViews();
        webView.destroy();
    }
	
	@Override
	public void stateChange(int state) {
		switch (state) {
		default:
			return;
		}
	}
	
	/**
	 * 获取购物车数量
	 */
	private void getShoppingCartNumber(){
		
		// Posts the token to the cart endpoint. A Status of "0", "false" or "true" means no count
		// and hides the cart icon. A count such as "3" is stored in the shared
		// WoXueApplication.shoppingcar and shown in the badge. Failures are ignored, so the
		// previous count stays.
		String urlString = "http://app.school.example/Mobile_BusinessHall_Cart/del";

		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("class", "");
		
		Log.d("response", "PHP_Shopping_Cart_Number : " + urlString);

		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(
				R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
							Log.d("response", "response : " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("Status");
							if (status != null) {
								if(status.equals("0")||status.equals("false")||status.equals("true")){
									fl_shoppingCart.setVisibility(View.GONE);
								}else {
									WoXueApplication.shoppingcar = Integer.valueOf(status);
									tv_shoppingCart.setText(WoXueApplication.shoppingcar+"");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}
	
	/**
	 * Hides the native title bar when the IsHiddenTitle extra equals "true" after trimming and
	 * lower-casing, so " TRUE " also matches.
	 */
	private void isHiddenTitle(){
		String isHiddenTitle = receiveBundle.getString("IsHiddenTitle", "").trim().toLowerCase();
		if(isHiddenTitle.equals("true")){
			web_view_title_bar.setVisibility(View.GONE);
		}
	}
}
