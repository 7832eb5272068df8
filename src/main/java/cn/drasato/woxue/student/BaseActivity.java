/*
 * Base activity for the app's screens. On creation it builds a loading dialog, reads the incoming
 * extras, sets up one shared toast handler and registers broadcast receivers that close screens.
 * Navigation helpers copy sendBundle into each launch or result intent. Screens opened through
 * pullInActivity carry a flag, so closeAllPullIn can finish them together. On resume it reports
 * analytics and, for most screens, sends a signed token check that saves a refreshed token or
 * sends the user to login; onDestroy unregisters any receiver that is still registered.
 */
package cn.drasato.woxue.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.activity.LoginActivity;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements
    View.OnClickListener {
    /**
     * sendBundle holds outgoing extras and is never cleared, so values put in it stay in later
     * launches from the same activity. receiveBundle is the incoming extras, or an empty bundle,
     * and is never null.
     */
    public Bundle sendBundle, receiveBundle;
    public ImageButton mLeftBtn;
    public TextView mTitleTv;
    /**
     * Static and created only by the first instance that runs initCommonData, so every later alert
     * shows a toast built with that first activity as its context.
     */
    private static Handler servletHandler;
    /**
     * Keeps the last toast so a new alert cancels it instead of queuing behind it.
     */
    private static Toast alert;
    public LoadingDialog mDialog;
    private Timer timer;
    /**
     * Each field is set to null once its receiver has unregistered itself, and onDestroy checks
     * this so no receiver is unregistered twice.
     */
    private BroadcastReceiver finishReceiver, finishPullInReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCommonData();
        initUmeng();
    }
    /**
     * 初始化用户统计
     */
    private void initUmeng() {
        MobclickAgent.setDebugMode(true);
        // Automatic activity timing is turned off, so onResume and onPause report pages by hand
        // with onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    private void initCommonData() {
        mDialog = new LoadingDialog(this);
        // Falling back to an empty bundle lets the getBoolean check below return false instead of
        // throwing.
        receiveBundle = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras()
                : new Bundle();
        sendBundle = new Bundle();
        if (servletHandler == null) {
            servletHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    String actionStr = b.getString("action");
                    String msgStr = b.getString("msg");
                    // Only messages whose action is "msg" produce a toast; any other action is
                    // ignored.
                    if ("msg".equals(actionStr)) {
                        if (alert != null) {
                            alert.cancel();
                        }
                        BaseActivity.alert = Toast.makeText(BaseActivity.this, msgStr, Toast.LENGTH_SHORT);
                        alert.show();
                    }
                }
            };
        }
        // Every instance listens for "finish", so closeApp() finishes all live activities at once.
        // Each receiver unregisters itself when it fires, or else at onDestroy.
        initBroadcast("finish", finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("finish".equals(intent.getAction())) {
                    getApplicationContext().unregisterReceiver(this);
                    finishReceiver = null;
                    finish();
                }
            }
        });

        // Only screens started through pullInActivity carry this flag, so only they answer
        // closeAllPullIn.
        if (receiveBundle.getBoolean("finishPullIn")) {
            initBroadcast("finishPullIn", finishPullInReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("finishPullIn".equals(intent.getAction())) {
                        getApplicationContext().unregisterReceiver(this);
                        finishPullInReceiver = null;
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Needs a layout that holds the common title views, so call it after setContentView; otherwise
     * findViewById returns null and setVisibility throws.
     */
    public void initCommonTitle(boolean isShowLeftBtn, int titleId) {
        mLeftBtn = (ImageButton) findViewById(R.id.commom_left_btn);
        mTitleTv = (TextView) findViewById(R.id.common_text_tv);
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
        mLeftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.INVISIBLE);
        mTitleTv.setText(titleId);
        mLeftBtn.setOnClickListener(this);
    }

    public void initCommonTitle(boolean isShowLeftBtn, String titleStr) {
        mLeftBtn = (ImageButton) findViewById(R.id.commom_left_btn);
        mTitleTv = (TextView) findViewById(R.id.common_text_tv);
        mLeftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.INVISIBLE);
        mTitleTv.setText(titleStr);
        mLeftBtn.setOnClickListener(this);
    }

    /**
     * Each view gets this activity as its click listener, so a subclass that overrides onClick
     * should pass unknown ids to super to keep the back button working.
     */
    protected void onclick(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commom_left_btn:
                pullOutActivity();
                break;
        }
    }

    public void initBroadcast(String action, BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // The receiver is registered on the application context, so it must be unregistered on
        // that same context.
        getApplicationContext().registerReceiver(broadcastReceiver, filter);
    }

    public void doBroadcast(String action) {
        getApplicationContext().sendBroadcast(new Intent(action));
    }

    protected void doBroadcast(Intent action) {
        getApplicationContext().sendBroadcast(action);
    }

    protected void closeApp() {
        doBroadcast("finish");
    }

    protected void closeAllPullIn() {
        doBroadcast("finishPullIn");
    }

    /**
     * Posting through the handler lets callers on any thread raise a toast, which then shows on
     * the handler's thread.
     */
    public void alert(String message) {
        Bundle b = new Bundle();
        b.putString("action", "msg");
        b.putString("msg", message);
        Message msg = servletHandler.obtainMessage();
        msg.setData(b);
        servletHandler.sendMessage(msg);
    }

    /**
     * finish() after startActivity replaces this screen, so Back does not return to it.
     */
    public <TO> void shiftActivity(Class<TO> to) {
        Intent intent = new Intent(this, to);
        intent.putExtras(sendBundle);
        startActivity(intent);
        finish();
    }

    public <TO> void pullInActivity(Class<TO> to) {
        Intent intent = new Intent(this, to);
        // The flag is written into the shared sendBundle, so a later shiftActivity from this
        // activity also passes it on.
        sendBundle.putBoolean("finishPullIn", true);
        intent.putExtras(sendBundle);
        startActivity(intent);
    }
    public void pullOutActivity() {
        finish();
    }

    protected <TO> void pullInActivity(Class<TO> to, int pullInCode) {
        Intent intent = new Intent(this, to);
        sendBundle.putBoolean("finishPullIn", true);
        intent.putExtras(sendBundle);
        startActivityForResult(intent, pullInCode);
    }

    /**
     * pullOutCode goes back as the result code, with sendBundle as the data, to the caller's
     * onActivityResult.
     */
    protected void pullOutActivity(int pullOutCode) {
        Intent intent = new Intent();
        intent.putExtras(sendBundle);
        setResult(pullOutCode, intent);
        finish();
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        // The forced toggle runs after showSoftInput to push the keyboard open even if the first
        // request was not honoured.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("JML", "className = " + getClass().getName() + "      context = " + this.toString());
        // These two screens are left out of page tracking; onPause uses the same test so start and
        // end calls stay paired.
        if (!getClass().getName().contains("MainActivity") && !getClass().getName().contains(
                "MyOrderActivity"))
            MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        // 以下页面不校验AccessToken
        if (!getClass().getName().contains("LoginActivity")
            && !getClass().getName().contains("SplashActivity")
            && !getClass().getName().contains("CheckSMSActivity")
            && !getClass().getName().contains("MoreInfoActivity")
            && !getClass().getName().contains("WebViewActivity")
            && !getClass().getName().contains("CropImageActivity")
            && !getClass().getName().contains("PayResultActivity")) {
            resetAccessToken();
        }
    }

    // 重置AccessToken
    private void resetAccessToken() {
        // A new GUID is made for each request and goes into both the signature and the parameters,
        // so the server can rebuild the same sign.
        String guid = UUID.randomUUID().toString(); // GUID
        String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", ""); // AccessToken
        // The sign is the MD5 of method, app id, guid, token and secret joined in this fixed order
        // and lowercased; changing the order or the case gives a different sign. An empty stored
        // token is still sent.
        String signText = ("VerifyU2AccessTokenV6" + "YOUR_APP_ID" + guid + accessToken + "YOUR_APP_SECRET").toLowerCase();
        String sign = Utils.MD5(signText);

        RequestParams params = new RequestParams();
        params.addBodyParameter("method", "VerifyU2AccessTokenV6");
        params.addBodyParameter("appid", "YOUR_APP_ID");
        params.addBodyParameter("u2AccessToken", accessToken);
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("sign", sign);
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(this, getResources().getString(R.string.loading),
                "https://passport.app.example/apis/usersv2.ashx", params, new IRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d("HTTP", "resetAccessToken response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("Status")) {
                            // A Status of 1 replaces the stored token with the returned one. Any
                            // other status opens LoginActivity, finishes this screen and sets
                            // LOGIN_FLAG to "0". A reply with no Status changes nothing.
                            if (json.getInt("Status") == 1) {
                                if (json.has("Data")) {
                                    // Data comes back as a string holding JSON, so it is parsed a
                                    // second time.
                                    JSONObject dataJSON = new JSONObject(json.getString("Data"));
                                    if (dataJSON.has("AccessToken")) {
                                        SharedPreferencesUtils.setPrefString(BaseActivity.this, "ACCESSTOKEN", dataJSON.getString("AccessToken"));
                                    }
                                }
                            } else {
                                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                SharedPreferencesUtils.setPrefString(BaseActivity.this, "LOGIN_FLAG", "0");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the stored token stays as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only dismisses the dialog; the token and the current screen
                // stay as they are.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!getClass().getName().contains("MainActivity") && !getClass().getName().contains("MyOrderActivity"))
            MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers that already fired set their field to null, so only those still registered are
        // removed here.
        if (finishReceiver != null) {
            getApplicationContext().unregisterReceiver(finishReceiver);
        }
        if (finishPullInReceiver != null) {
            getApplicationContext().unregisterReceiver(finishPullInReceiver);
        }
    }
}
