/*
 * Shows the amount paid after a checkout and gates the confirm button on a complete local login.
 * onCreate sets up the views, reads the order from the intent extras and prints the amount. If any
 * of the four stored login values is empty, the button is disabled and the token passed in from
 * the web page is verified against the passport service. On success, the new token and user id are
 * saved and a timer polls the student-relation lookup every five seconds until a student code
 * arrives. The student profile is then stored, the button re-enabled and the timer stopped.
 * Confirm closes this screen and every activity held in uiListTemp, then opens MainActivity.
 */
package cn.drasato.woxue.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.xdf.xdfpaysdk.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and shared across instances; whatever activities it holds are finished when the user
     * confirms.
     */
    public static List<Activity> uiListTemp = new ArrayList<Activity>(); //临时记录下开启成功页面之前的页面

    private TextView tvPayTotalFeeLabel;

    private TextView tvPayTotalFee;

    private Button btnPayResultConfirm;

    private String orderCode;

    private String orderMoney;

    private String orderId;

    /**
     * Parsed from the order JSON but not otherwise used in this class.
     */
    private String isH5Next;

    //h5传递过来的accessToken
    private String accessTokenH5;

    //更新后的accessToken
    private String accessTokenNew;

    private String isSourceM;

    private Timer timer = null;
    private TimerTask timerTask;
    /**
     * Counts startTimer calls since the last stopTimer. Only the call that finds it at 0 actually
     * schedules the task.
     */
    private int requestCount = 0;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must precede getIntentData, because the not-logged-in path disables the button
        // that initView looks up.
        setContentView(R.layout.activity_pay_result_1);

        initCommonTitle(false, R.string.payment);
        Log.i("app", "PayResultActivity.");
        initView();
        getIntentData();
        fillDataToView();
    }

    private void initView() {
        tvPayTotalFeeLabel = (TextView)findViewById(R.id.tvPayTotalFeeLabel);
        tvPayTotalFee = (TextView)findViewById(R.id.tvPayTotalFee);

        btnPayResultConfirm = (Button)findViewById(R.id.btnPayResultConfirm);
        setBtnPayResultConfirmClick(true);
    }

    @Override
    public void onClick(View v) {
        // The base class's handling runs first; this class then handles only the confirm button.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnPayResultConfirm:
                btnPayResultConfirmOperate();
                break;

            default:
                break;
        }
    }

    private void btnPayResultConfirmOperate() {
        // With an incomplete login the tap does nothing, so the button works only once polling has
        // stored a student code.
        if(isLogin()) {
            finish();
            if(uiListTemp != null) {
                for (Activity activyt : uiListTemp) {
                    if(activyt != null) {
                        activyt.finish();
                    }
                }
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }


    private void setBtnPayResultConfirmClick(boolean isClick) {
        if(btnPayResultConfirm != null) {
            btnPayResultConfirm.setEnabled(isClick);
            // Disabling also detaches the listener, so a disabled button cannot reach onClick even
            // if it is re-enabled elsewhere.
            btnPayResultConfirm.setOnClickListener(isClick ? this : null);
        }
    }

    private void getIntentData() {
        // Without extras, no order data is read and no token check runs, so the button stays
        // enabled.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String orderInfoJson = bundle.getString("orderInfoBundle");
            orderMoney = bundle.getString("orderMoney");
            Log.i("dev", "orderMoney:" + orderMoney + " <OR>  from h5 json:" + (orderInfoJson != null));

            // The JSON payload is parsed after the plain extra, so an orderMoney key inside it
            // replaces the one read from the bundle.
            if(orderInfoJson != null) {
                parseOrderInfo(orderInfoJson);
            }

            if(isLogin()) {
                Log.i("dev", "isLogin...");
            } else {
                Log.i("dev", "is no Login...");
                setBtnPayResultConfirmClick(false);
                resetAccessTokenV6();

            }

        }
    }

    /**
     * Copies only the keys present, so absent keys leave the fields at their earlier values.
     * Malformed JSON is logged and the fields stay unchanged.
     */
    private void parseOrderInfo(String orderInfoJson) {
        try {
            JSONObject jsonObject = new JSONObject(orderInfoJson);
            if(jsonObject.has("orderId")) {
                orderId = jsonObject.getString("orderId");
            }
            if(jsonObject.has("orderMoney")) {
                orderMoney = jsonObject.getString("orderMoney");
            }
            if(jsonObject.has("orderCode")) {
                orderCode = jsonObject.getString("orderCode");
            }
            if(jsonObject.has("isH5Next")) {
                isH5Next = jsonObject.getString("isH5Next");
            }
            if(jsonObject.has("accessToken")) {
                accessTokenH5 = jsonObject.getString("accessToken");
            }
            if(jsonObject.has("userId")) {
                userId = jsonObject.getString("userId");
            }
            if(jsonObject.has("isSourceM")) {
                isSourceM = jsonObject.getString("isSourceM");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillDataToView() {
        if(!StringUtil.isNullOrEmpty(orderMoney)) {
            // An amount string that is not a number makes parseDouble throw here, since there is
            // no guard.
            tvPayTotalFee.setText("\uffe5" + decimalTwo(Double.parseDouble(orderMoney)));

            tvPayTotalFee.setVisibility(View.VISIBLE);
            tvPayTotalFeeLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rounds half-up to two places and returns a double, so trailing zeros are lost: 10.125
     * becomes 10.13, and 10.1 displays as 10.1. The BigDecimal is built from the binary double, so
     * values that are not exact in binary round from their stored approximation.
     */
    private double decimalTwo(double orderMoney) {
        BigDecimal bd = new BigDecimal(orderMoney);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        return bd.doubleValue();
    }


    /**
     * 校验AccessToken
     */
    private void resetAccessTokenV6() {
        // The signature is the MD5 of method name, app id, a fresh GUID, the web token and the
        // key, all concatenated and lower-cased. The same GUID and token are then sent alongside
        // it.
        String guid = UUID.randomUUID().toString();
        String appId = "YOUR_PASSPORT_APP_ID";
        String methodV6 = "VerifyU2AccessTokenV6";
        String tempStr = methodV6 + appId + guid + accessTokenH5 + "YOUR_SIGN_KEY";
        tempStr = tempStr.toLowerCase();
        String sign = Utils.MD5(tempStr);

        RequestParams params = new RequestParams();
        params.addBodyParameter("method",methodV6);
        params.addBodyParameter("appid",appId);
        params.addBodyParameter("u2AccessToken", accessTokenH5);
        params.addBodyParameter("guid",guid);
        params.addBodyParameter("sign",sign);
        Log.i("app", "accessTokenH5 present: " + (accessTokenH5 != null));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(PayResultActivity.this,
                getResources().getString(R.string.loading), "http://passport.example/apis/usersv2.ashx", params,
                new IRequestCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d("HTTP", "resetAccessToken response received");
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("Status");
                            // Any status other than 1 ends the flow silently, leaving the confirm
                            // button disabled.
                            if (status == 1) {
                                String dataJsonStr = json.getString("Data");
                                JSONObject dataJSON = new JSONObject(dataJsonStr);

                                accessTokenNew = dataJSON.getString("AccessToken"); //取得新的accessToken
                                SharedPreferencesUtils.setPrefString(PayResultActivity.this, "ACCESSTOKEN", accessTokenNew);
                                if (dataJSON.has("Mobile"))
                                    SharedPreferencesUtils.setPrefString(PayResultActivity.this, "LOGIN_NAME",
                                            dataJSON.getString("Mobile"));

                                if (dataJSON.has("UserId")) {
                                    // The returned user id replaces the one from the order JSON,
                                    // because the polling request sends this field.
                                    userId = dataJSON.getString("UserId");
                                    SharedPreferencesUtils.setPrefString(PayResultActivity.this,
                                            "USERID",
                                            userId );
                                }

                                // Polling starts only after the new token is stored, because each
                                // poll sends accessTokenNew.
                                startTimer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed verification only dismisses the dialog; nothing retries it.
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                });
    }

    private void getStudentCodeByUserId(String userId, String token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("accessToken", token);
        params.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(PayResultActivity.this,
                getResources().getString(R.string.logining),
                "http://mdm.example/1/student/relation/search_by_userid", params,
                new IRequestCallBack() {

                    @Override
                    public void onSuccess(final String response) {
                        if (null != PayResultActivity.this.mDialog) {
                            PayResultActivity.this.mDialog.dismiss();
                        }
                        Log.i("HTTP", "$U2Login getStudentId = " + response);
                        // Parsing and preference writes run on the UI thread because the handler
                        // also toggles the confirm button.
                        PayResultActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONObject jsonObject = json
                                            .getJSONArray("students").getJSONObject(0);
                                    if (jsonObject.has("studentCode") && !StringUtil.isNullOrEmpty(jsonObject.getString("studentCode"))) {
                                        // The student name is read from the top-level response
                                        // object, while the other fields come from the student
                                        // entry.
                                        SharedPreferencesUtils.setPrefString(PayResultActivity.this, "STUDENTNAME",
                                                json.getString("studentName"));
                                        SharedPreferencesUtils.setPrefString(PayResultActivity.this, "STUDENTCODE",
                                                jsonObject.getString("studentCode"));
                                        SharedPreferencesUtils.setPrefString(PayResultActivity.this, "SCHOOLID",
                                                jsonObject.getString("schoolId"));
                                        SharedPreferencesUtils.setPrefString(PayResultActivity.this, "SCHOOLNAME",
                                                jsonObject.getString("schoolName"));
                                        if (jsonObject.has("cardCode")) {
                                            SharedPreferencesUtils.setPrefString(PayResultActivity.this, "CARDCODE",
                                                    jsonObject.getString("cardCode"));
                                        }
                                        if (jsonObject.has("signUrl")) {
                                            SharedPreferencesUtils.setPrefString(PayResultActivity.this, "SIGNURL",
                                                    jsonObject.getString("signUrl"));
                                        }
                                        Log.i("app", "requestCount: " + requestCount);
                                        setBtnPayResultConfirmClick(true);

                                        stopTimer();
                                    } else {
                                        // With no student code yet, this only bumps requestCount,
                                        // because the task is already scheduled and keeps polling.
                                        startTimer();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("HTTP", "$s = " + msg);
                        if (null != PayResultActivity.this.mDialog) {
                            PayResultActivity.this.mDialog.dismiss();
                        }
                    }
                });

    }
    /**
     * Login counts as complete only when school id, user id, access token and student code are all
     * non-empty in preferences.
     */
    private boolean isLogin() {
        String schoolId = SharedPreferencesUtils.getPrefString(PayResultActivity.this,"SCHOOLID","");
        String userId = SharedPreferencesUtils.getPrefString(PayResultActivity.this,"USERID","");
        String accessToken = SharedPreferencesUtils.getPrefString(PayResultActivity.this,"ACCESSTOKEN","");
        String studentCode = SharedPreferencesUtils.getPrefString(PayResultActivity.this, "STUDENTCODE", "");

        return !"".equals(schoolId)  && !"".equals(userId) && !"".equals(accessToken) && !"".equals(studentCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from firing requests against a destroyed activity.
        stopTimer();
    }

    /**
     * The task waits 1 s, then runs every 5 s until stopTimer. A java.util.Timer cannot schedule
     * the same TimerTask twice, which is why scheduling happens only when requestCount is 0.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask== null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    Log.i("app", "requestCount(ing):" + requestCount);
                    runOnUiThread(new Runnable() { // the request shows the loading dialog: UI thread only
                        @Override
                        public void run() {
                            getStudentCodeByUserId(userId, accessTokenNew);
                        }
                    });


                }
            };
        }

        if (timer != null && timerTask != null) {
            if(requestCount == 0)
                timer.schedule(timerTask, 1000, 5000);
            requestCount ++;
        }

    }

    private void stopTimer(){
        Log.i("app", "stopTimer...");
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot accept new tasks, so both the timer and the task are
            // dropped; the next startTimer then builds fresh ones.
            timer = null;
        }

        if (timerTask != null) {
            timerTask = null;
        }

        // Resetting the count lets the next startTimer schedule again rather than only
        // incrementing.
        requestCount = 0;

    }
}
