/*
 * Shows a full-screen portrait splash screen, then decides where the user goes next from saved
 * shared preferences. A delayed handler message calls autoLogin, which reads LOGIN_TYPE and
 * LOGIN_FLAG and either opens LoginActivity or starts a chain of network requests. The phone chain
 * is getUserIdByPhone then VerifyU2AccessToken; the account chain is U2Login then
 * getStudentCodeByUserId. Each request is a form POST, and each step starts the next one only from
 * its success callback. Results are written to shared preferences, which later steps and later
 * launches read back.
 */
package cn.drasato.woxue.student.activity;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.fragment.AlertDialogFragment;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.util.encrypt.AESX3;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:启动界面
 *
 */
public class SplashActivity extends BaseActivity {
	
	AlertDialogFragment alertDialogFragment;
	/**
	 * Chooses the auto-login path. It starts as true, so a stored LOGIN_TYPE other than "1" or "2"
	 * keeps the phone path. autoLogin copies it into LoginActivity's static flag before any
	 * request is made.
	 */
	private Boolean isPhoneLogin  = true;

	/**
	 * Only a message with what equal to 1 is handled. The handler is built while the activity is
	 * constructed, so it runs autoLogin on the main thread's looper. Exceptions from autoLogin are
	 * printed and not rethrown, and no navigation follows in that case.
	 */
	Handler mHandler  = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					autoLogin();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features such as FEATURE_NO_TITLE must be requested before setContentView, so
		// this call has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);
	
		
		// The 600 ms delay keeps the splash visible before autoLogin runs. The push setup below
		// runs at once and does not wait for that delay.
		mHandler.sendEmptyMessageDelayed(1, 600);
		umengPush();
		
	}

	
	
	/**友盟推送功能**/
	private void umengPush() {
		// USERID defaults to an empty string, so before any login the toggle key is just "TOGGLE".
		final String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
		boolean isTurnOn = SharedPreferencesUtils.getPrefBoolean(this, userId+"TOGGLE", false);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// The stored toggle works in reverse: a false or missing value enables push, and true
		// disables it. Because the default is false, push is on for a fresh install.
		if(!isTurnOn){
			mPushAgent.enable();
		}else{
			mPushAgent.disable();
		}
		// onAppStart is called whatever the toggle says. The registration id read next is only
		// logged here.
		mPushAgent.onAppStart();
         String device_token = UmengRegistrar.getRegistrationId(this);
         LogUtil.d("HTTP", "device_token="+device_token);
	}

	private void autoLogin() {
		
		// LOGIN_TYPE "1" selects the account path (U2Login) and "2" selects the phone path.
		// U2Login writes "1" and VerifyU2AccessToken writes "2". Both reads default to "1", so a
		// missing value selects the account path.
		if (SharedPreferencesUtils.getPrefString(this, "LOGIN_TYPE", "1").equals("1")) {
			isPhoneLogin = false;
		}else if(SharedPreferencesUtils.getPrefString(this, "LOGIN_TYPE", "1").equals("2")){
			isPhoneLogin = true;
		}
		
		// LOGIN_FLAG "1" marks a saved successful login. Any other value, including the default
		// "0", goes straight to LoginActivity.
		if (SharedPreferencesUtils.getPrefString(this, "LOGIN_FLAG", "0").equals("1")) {
			LoginActivity.isPhoneLogin = isPhoneLogin;
			final String user = SharedPreferencesUtils.getPrefString(this, "LOGIN_NAME", "");
			// LOGIN_PW is stored in AESX3.Encode form with this same key, so decoding returns the
			// value saved by the last successful login.
			final String pwd = AESX3.aesDecode(SharedPreferencesUtils.getPrefString(this, "LOGIN_PW", ""),"YOUR_AES_KEY");
			if (isPhoneLogin) {
				// The phone path needs a saved ACCESSTOKEN to verify. Without one, the user goes
				// to LoginActivity.
				if (!SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "").equals("")) {
					// The decoded LOGIN_PW value is passed as the name argument. It is then saved
					// as STUDENTNAME, and after verification it is re-encoded into LOGIN_PW.
					getUserIdByPhone(user,pwd);
				}else{
					pullInActivity(LoginActivity.class);
					pullOutActivity();
				}
			}else{
				U2Login(user,pwd);
			}
		}else{
			pullInActivity(LoginActivity.class);
			pullOutActivity();
		}
	}
	
	
	
	/**
	 * 获取 userid by phone
	 * @param phone
	 */
	private void getUserIdByPhone(final String phone,final String name){
		
		String guid = UUID.randomUUID().toString();
		// The sign is the MD5 of the method name, app id, a fresh GUID, the mobile number and the
		// app secret, joined and lower-cased. The GUID is also posted, and because it is new for
		// each request, each signed string differs.
		String signSrc = ("GetU2UserIdByMobileV5" + "YOUR_APP_ID" + guid + phone + "YOUR_APP_SECRET").toLowerCase();
		String md5 = Utils.MD5(signSrc);
		RequestParams params = new RequestParams();
		params.addBodyParameter("method","GetU2UserIdByMobileV5");
		params.addBodyParameter("appid","YOUR_APP_ID");
		params.addBodyParameter("mobile",phone);
		params.addBodyParameter("guid",guid);
		params.addBodyParameter("sign",md5);
		
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading), "http://passport.example/apis/usersv2.ashx", params, new IRequestCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtil.d("HTTP", "PhoneLogin getUserIdByPhone = " + result);
				// The raw response body is stored as USERID as-is, without parsing.
				SharedPreferencesUtils.setPrefString(SplashActivity.this, "USERID", result);
				SharedPreferencesUtils.setPrefString(SplashActivity.this, "STUDENTNAME", name);
				SharedPreferencesUtils.setPrefString(SplashActivity.this, "ENTERPHONE", phone);
				if (mDialog != null) {
					mDialog.dismiss();
				}
						
				// The loading dialog is dismissed before the verification request starts.
				// Verification runs only after USERID, STUDENTNAME and ENTERPHONE are saved.
				VerifyU2AccessToken(phone, name);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				pullInActivity(LoginActivity.class);
				pullOutActivity();
			}
		});
		
		
	}
	
	/**
	 * 验证u2AccessToken是否过期
	 */
	private void VerifyU2AccessToken(final String phone, final String name){
		String guid = UUID.randomUUID().toString();
		String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		// This uses the same signing scheme as getUserIdByPhone, with the saved access token in
		// place of the phone number.
		String signSrc = ("VerifyU2AccessToken" + "YOUR_APP_ID" + guid + accessToken + "YOUR_APP_SECRET").toLowerCase();
		String md5 = Utils.MD5(signSrc);
		RequestParams params = new RequestParams();
		params.addBodyParameter("method","VerifyU2AccessToken");
		params.addBodyParameter("appid","YOUR_APP_ID");
		params.addBodyParameter("u2AccessToken",accessToken);
		params.addBodyParameter("guid",guid);
		params.addBodyParameter("sign",md5);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading), "http://passport.example/apis/usersv2.ashx",params, new IRequestCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtil.d("HTTP", "PhoneLogin getUserIdByPhone = " + result);
				try {
					
					JSONObject json = new JSONObject(result);
					// Status 1 means the token is accepted. The credentials are saved again and
					// LOGIN_TYPE is set to "2", so the next launch takes the phone path again.
					if (1==json.getInt("Status")) {
						//验证成功
						
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_NAME",phone);
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_PW", AESX3.Encode(name,"YOUR_AES_KEY"));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_FLAG", "1");
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_TYPE", "2");

					
						pullInActivity(MainActivity.class);
						pullOutActivity();
					}else{
						// token  失效 
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_FLAG", "0");
						alert("手机登录已超时，请重新登录！");
						pullInActivity(LoginActivity.class);
						finish();
					}
				} catch (JSONException e) {
					//解析异常，提示登录失败
					alert("登录失败，请稍后再试！");
					// This is reached when the body is not JSON or has no integer Status.
					// LOGIN_FLAG is left unchanged here.
					e.printStackTrace();
					pullInActivity(LoginActivity.class);
					pullOutActivity();
				}
				

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				pullInActivity(LoginActivity.class);
				pullOutActivity();
			}
		});
		
	}
	
	private void U2Login(final String user,final String pwd){
		
		String guid = UUID.randomUUID().toString();
		// The sign covers the plain user and password, but the request body carries them only in
		// AESX3-encoded form, alongside accessTokenOption "1".
		String sign_src = ("CheckLoginV3App" + "YOUR_APP_ID" + guid + user + pwd + "YOUR_APP_SECRET").toLowerCase();
		String md5 = Utils.MD5(sign_src);
		String codeUser = AESX3.Encode(user,"YOUR_AES_KEY");
		String codePwd = AESX3.Encode(pwd,"YOUR_AES_KEY") ;
		RequestParams params = new RequestParams();
		params.addBodyParameter("method","CheckLoginV3App" );
		params.addBodyParameter("appid","YOUR_APP_ID");
		params.addBodyParameter("encodeUser",codeUser);
		params.addBodyParameter("encodePwd",codePwd);
		params.addBodyParameter("guid",guid);
		params.addBodyParameter("accessTokenOption","1");
		params.addBodyParameter("sign",md5);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.logining), "http://passport.example/apis/usersv2.ashx", params, new IRequestCallBack() {
			
			@Override
			public void onSuccess(final String result) {
				LogUtil.d("HTTP", "U2Login login response received");
				try {
					JSONObject json = new JSONObject(result);
					// Status is compared as a string here, whereas VerifyU2AccessToken reads it as
					// an int. Data holds a JSON object serialized as text. Backslashes are
					// stripped before parsing, and the same stripped text is kept as USERINFO.
					if ("1".equals(json.getString("Status"))) {
						JSONObject data = new JSONObject(json.getString("Data").replace("\\", ""));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "USER_NAME", data.getString("NickName"));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "PASSWORD", AESX3.Encode(pwd,"YOUR_AES_KEY"));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "USERINFO", json.getString("Data").replace("\\", ""));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "USERID", data.getString("UserId"));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "ACCESSTOKEN", data.getString("AccessToken"));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_NAME",user);
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_PW", AESX3.Encode(pwd,"YOUR_AES_KEY"));
						// LOGIN_FLAG "1" and LOGIN_TYPE "1" are saved before the student lookup.
						// If that lookup finds no bound student, it resets LOGIN_FLAG to "0".
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_FLAG", "1");
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_TYPE", "1");

						// The loading dialog stays open on this path; getStudentCodeByUserId
						// dismisses it when its response arrives.
						getStudentCodeByUserId(data.getString("UserId"), data.getString("AccessToken"));
					} else {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// The server's Message text is shown to the user as-is.
						alert(json.getString("Message"));
						SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_FLAG", "0");
						pullInActivity(LoginActivity.class);
						finish();
					}
				} catch (Exception e) {
					// Any exception lands here, including a missing field in Data. Preferences
					// written before the failing field stay saved, and LOGIN_FLAG is not reset.
					pullInActivity(LoginActivity.class);
					pullOutActivity();
				}
			}
			
			@Override
			public void onFailure(HttpException error, final String msg) {
				LogUtil.d("HTTP", "error = " + error + "   msg = " + msg);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// alert is posted through runOnUiThread, while the navigation that follows runs
				// directly in the callback.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						alert(msg);
					}
				});
				pullInActivity(LoginActivity.class);
				pullOutActivity();
			}
		});
	
	}	
	
	
	/**
	 * Unlike the other three requests, this one carries no sign or GUID. It posts the user id, the
	 * access token and a separate app id.
	 */
	private void getStudentCodeByUserId(String userId, String accessToken) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("accessToken",accessToken);
		params.addBodyParameter("appId","YOUR_MDM_APP_ID");
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.logining), "http://mdm.example/1/student/relation/search_by_userid", params, new IRequestCallBack() {
			@Override
			public void onSuccess(final String result) {
				
				if (mDialog != null) {
					mDialog.dismiss();
				}
				LogUtil.d("HTTP", "U2Login getStudentId = " + result);
				// Parsing and navigation both run inside runOnUiThread, after the dialog is
				// dismissed.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(result);
								// isUseridBindingMe 1 means a student is bound. Only the first
								// entry of students is read, while STUDENTNAME comes from the top
								// level. cardCode and signUrl are optional; when either is absent,
								// its existing stored value is left as it was.
								if (1 == json.getInt("isUseridBindingMe")) {
									JSONObject student = json.getJSONArray("students").getJSONObject(0);
									
									
									SharedPreferencesUtils.setPrefString(SplashActivity.this, "STUDENTNAME", json.getString("studentName"));
									SharedPreferencesUtils.setPrefString(SplashActivity.this, "STUDENTCODE", student.getString("studentCode"));
									SharedPreferencesUtils.setPrefString(SplashActivity.this, "SCHOOLID", student.getString("schoolId"));
									SharedPreferencesUtils.setPrefString(SplashActivity.this, "SCHOOLNAME", student.getString("schoolName"));
									if (student.has("cardCode")) {
										SharedPreferencesUtils.setPrefString(SplashActivity.this, "CARDCODE", student.getString("cardCode"));
									}
									if (student.has("signUrl")) {
										SharedPreferencesUtils.setPrefString(SplashActivity.this, "SIGNURL", student.getString("signUrl"));
									}
									
									pullInActivity(MainActivity.class);
									pullOutActivity();
								} else {
									// With no bound student, LOGIN_FLAG is cleared and both
									// LoginActivity and MoreInfoActivity are started,
									// MoreInfoActivity last.
									SharedPreferencesUtils.setPrefString(SplashActivity.this, "LOGIN_FLAG", "0");
									pullInActivity(LoginActivity.class);
									pullInActivity(MoreInfoActivity.class);
									finish();
								}
						} catch (JSONException e) {
							
							e.printStackTrace();
							pullInActivity(LoginActivity.class);
							pullOutActivity();
						}

					}
				});
				
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure message is logged. Dismissal and the return to LoginActivity both
				// happen only when mDialog is non-null.
				LogUtil.d("HTTP", "s = " + msg);
				if (mDialog != null) {
					mDialog.dismiss();
					pullInActivity(LoginActivity.class);
					pullOutActivity();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the splash is shown, so it cannot interrupt a pending auto-login.
		// Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
