/*
 * Rebinds a student's account to a new mobile number. The user types a phone number; the app looks
 * up a user id for it and then checks, through one of two search requests, whether that id is
 * already bound to this student. If it is bound, or the user chooses to overwrite a conflicting
 * binding in the second-login case, an SMS code is sent and CheckSMSActivity opens with the phone,
 * name and student codes. On a first login, overwriting calls bindStudent instead, which creates
 * the relation directly and opens MainActivity. The mPhone field and the inherited loading dialog,
 * sendBundle and receiveBundle are shared across these chained asynchronous callbacks.
 */
package cn.drasato.woxue.student.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.SmsUtil;
import cn.drasato.woxue.student.util.StringValid;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for binding a new phone; the layout comes from the ContentView annotation and is only
 * attached when ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    /**
     * The injected view fields stay null until ViewUtils.inject(this) has run, so nothing may
     * touch them earlier.
     */
    @ViewInject(R.id.phone_et)
    private EditText mPhoneEt;
    // 验证码
    @ViewInject(R.id.check_et)
    private EditText mCheckCodeEt;
    // 发送验证码按钮
    @ViewInject(R.id.send_code_btn)
    private Button mSendCheckCodeBtn;
    // 登录按钮
    @ViewInject(R.id.login_btn)
    private Button mLoginBtn;

    //问题网页显示
    @ViewInject(R.id.question_tv)
    private TextView question_tv;
    /**
     * Trimmed number captured on each button press; every later callback reads this field rather
     * than the text box, so the number used is the one typed at press time.
     */
    private String mPhone;
    /**
     * Student codes handed in by the launching screen under "studentCodes"; bindStudent posts all
     * of them and stores the first one.
     */
    private ArrayList<String> mCodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initData, which sets listeners on and focuses the injected views.
        ViewUtils.inject(this);
        initCommonTitle(true,R.string.bind_new_phone);
        initData();

    }

    /**
     * Calls Utils.stopTime every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utils.stopTime();
    }

    /**
     * Reads the incoming codes, routes both buttons to onClick, focuses the phone field and wires
     * the help link.
     */
    private void initData() {
        mCodeList = receiveBundle.getStringArrayList("studentCodes");
        // Registers both buttons with the inherited click handling so that presses reach the
        // onClick override below.
        onclick(mSendCheckCodeBtn, mLoginBtn);
        showSoftInput(mPhoneEt);

        // Opens the change-of-phone help page in WebViewActivity, passing the URL and a Type of
        // "3" in the extras.
        question_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlString = "http://learn.example/Mobile_Student_Login/changeMobileHelp";
                Bundle bundle = new Bundle();
                Intent intent = new Intent(BindPhoneActivity.this, WebViewActivity.class);
                bundle.putString("UrlString", urlString);
                bundle.putString("Type", "3");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * 当前登录流程,登陆、绑定
     */
    @Override
    public void onClick(View v) {
        // Both the send-code and login buttons fall through to the same lookup chain, so either
        // one starts the whole flow.
        super.onClick(v);
        switch (v.getId()) {

            // 点击登录
            case R.id.send_code_btn:
            case R.id.login_btn:
                // Whitespace is trimmed before validation, so "  138... " is checked and sent
                // without the spaces.
                mPhone = mPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    alert(getResources().getString(R.string.enter_phone));
                    return;
                }
                // An empty entry and a badly formed number get different messages, and both return
                // before any dialog or request starts.
                if (!StringValid.mobilePhone(mPhone)) {
                    alert(getResources().getString(R.string.enter_valid_phone));
                    return;
                }
                hideKeyboard();
                // The loading dialog stays up across the chained requests; each success, failure
                // or empty-result path further down dismisses it.
                mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
                // The student name comes from the STUDENTNAME preference, defaulting to an empty
                // string when none is saved.
                getUserIdByPhone(mPhone,SharedPreferencesUtils.getPrefString(this, "STUDENTNAME", ""));
                break;

            default:
                break;
        }

    }

    /**
     * <p>
     * 根据手机号获取USERID
     * </p>
     */
    private void getUserIdByPhone(String phone,final String name) {
        // A fresh GUID per request goes into both the body and the signed string, so every call
        // carries a different signature.
        String guid = UUID.randomUUID().toString();
        // The signature input is the method name, app id, GUID, phone and signing secret joined in
        // that order with no separators, then lowercased and MD5-hashed. For example, GUID g and
        // phone 13800000000 give method + appid + g + "13800000000" + secret.
        String unencrypted = "GetU2UserIdByMobileV5" + "YOUR_PASSPORT_APP_ID"+ guid+ phone + "YOUR_SIGN_SECRET";
        String sign = Utils.MD5(unencrypted.toLowerCase());
        RequestParams params = new RequestParams();
        params.addBodyParameter("method", "GetU2UserIdByMobileV5");
        params.addBodyParameter("appid", "YOUR_PASSPORT_APP_ID");
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("sign", sign);
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(this, getResources().getString(R.string.loading),
                "http://passport.example/apis/usersv2.ashx", params, new IRequestCallBack() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("HTTP", "getUserIdByPhone response = " + response);
                        // A non-empty body is taken as the user id itself and passed on unparsed;
                        // an empty body means no account matched the number.
                        if (TextUtils.isEmpty(response)) {
                            alert(getResources().getString(R.string.invalid_phone));
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        } else {

                            // The phone passed on is the ENTERPHONE preference, not the typed
                            // mPhone; mPhone is only used later for the SMS and the outgoing
                            // bundle.
                            getStudentCode(SharedPreferencesUtils.getPrefString(BindPhoneActivity.this, "ENTERPHONE", ""),
                                    name, response);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure the dialog is closed and no message is shown.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                    }
                });

    }

    /**
     * <p>
     * 获取学号列表
     * </p>
     *
     * @param phone 手机号
     * @param name 名字
     * @param userId U2
     */
    private void getStudentCode(String phone, final String name, String userId) {
        // Login_Time picks the check: 1 searches by name and phone and returns all matching
        // students, and 2 only checks the binding for the code received from the previous screen.
        // Only these two values are handled.
        if (WoXueApplication.Login_Time == 1) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("studentName", name);
            params.addBodyParameter("appid", "YOUR_MDM_APP_ID");
            params.addBodyParameter("mobilePhone", phone);
            params.addBodyParameter("checkUserId", userId);
            HttpUtils http = new HttpUtils();
            http.HttpRequestByPost(this, getResources().getString(R.string.loading),
                    "http://mdm.example/1/student/relation/search_and_check", params, new IRequestCallBack() {

                        @Override
                        public void onSuccess(String response) {
                            // The dialog is closed before parsing, so the alert or conflict dialog
                            // below is not shown over it.
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            LogUtil.d("HTTP", "getStudentCode = " + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONArray array = json.getJSONArray("students");
                                if (array == null || array.length() == 0) {
                                    alert(getResources().getString(R.string.find_nobody));
                                } else {
                                    // A value of 1 means the looked-up user id is already bound to
                                    // this student, so the flow goes straight to SMS verification
                                    // without asking.
                                    if (1 == json.getInt("isUseridBindingMe")) {
                                        // Every studentCode in the response is collected, so a
                                        // search that matches two students forwards both codes.
                                        ArrayList<String> codes = new ArrayList<String>();
                                        for (int i = 0; i < array.length(); i++) {
                                            codes.add(array.getJSONObject(i).getString("studentCode"));
                                        }
                                        /**
                                         * 更换手机访问发送验证码接口
                                         */
                                        SmsUtil.sendLoginSms(BindPhoneActivity.this,mPhone,new SmsUtil.SendSmsCallBack() {

                                            @Override
                                            public void sendLoginSmsCallBack(String result) {
                                                if(result.equals("1")) {
                                                } else {
                                                }
                                            }
                                        });


                                        // sendBundle carries phone, name and codes to
                                        // CheckSMSActivity; it must be filled before
                                        // pullInActivity is called.
                                        sendBundle.putString("phone", mPhone);
                                        sendBundle.putString("name", name);
                                        sendBundle.putStringArrayList("studentCodes", codes);
                                        // The static flag on LoginActivity is set before
                                        // navigating, so the next screen can tell that a login SMS
                                        // was already sent.
                                        LoginActivity.isSendLoginSms = true;
                                        pullInActivity(CheckSMSActivity.class);
                                    } else {
                                        // Declared final because the dialog's click listener reads
                                        // it after this callback has returned.
                                        final ArrayList<String> codes = new ArrayList<String>();
                                        for (int i = 0; i < array.length(); i++) {
                                            codes.add(array.getJSONObject(i).getString("studentCode"));
                                        }
                                        // A binding held by someone else asks the user either to
                                        // overwrite it or to enter a different phone number.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BindPhoneActivity.this);
                                        builder.setMessage(getResources().getString(R.string.conflict));
                                        builder.setPositiveButton(getResources().getString(R.string.cover), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Login_Time is read again when the button is
                                                // clicked, not taken from when the dialog was built.
                                                if(WoXueApplication.Login_Time == 1) {
                                                    bindStudent();
                                                } else if(WoXueApplication.Login_Time == 2) {
                                                    SmsUtil.sendLoginSms(BindPhoneActivity.this,mPhone,new SmsUtil.SendSmsCallBack() {

                                                        @Override
                                                        public void sendLoginSmsCallBack(String result) {
                                                            if(result.equals("1")) {
                                                            } else {
                                                            }
                                                        }
                                                    });
                                                    sendBundle.putString("phone", mPhone);
                                                    sendBundle.putString("name", name);
                                                    sendBundle.putStringArrayList("studentCodes", codes);
                                                    LoginActivity.isSendLoginSms = true;
                                                    pullInActivity(CheckSMSActivity.class);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeButton(getResources().getString(R.string.changer_phone), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing another number empties the field, focuses
                                                // it again and wipes the saved login name and
                                                // password, setting LOGIN_FLAG to "0" and LOGIN_TYPE
                                                // to "2".
                                                mPhoneEt.setText("");
                                                showSoftInput(mPhoneEt);
                                                // 清除所有登录数据
                                                SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_NAME", "");
                                                SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_PW", "");
                                                SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_FLAG", "0");
                                                SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_TYPE", "2");
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }

                        }
                    });
        }
        else if(WoXueApplication.Login_Time == 2) {
            // This request sends only the name and user id, with no app id or phone number.
            RequestParams params = new RequestParams();
            params.addBodyParameter("studentName", name);
            params.addBodyParameter("checkUserId", userId);
            HttpUtils http = new HttpUtils();
            http.HttpRequestByPost(this, getResources().getString(R.string.loading),"http://mdm.example/1/student/relation/check_binding_myself", params, new IRequestCallBack() {

                @Override
                public void onSuccess(String response) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    LogUtil.d("HTTP", "getStudentCode = " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (1 == json.getInt("isUseridBindingMe")) {
                            ArrayList<String> codes = new ArrayList<String>();
                            // Only the first code from the incoming list is forwarded, so the next
                            // screen receives a one-element list.
                            codes.add(receiveBundle.getStringArrayList("studentCodes").get(0));
                            /**
                             * 更换手机访问发送验证码接口
                             */
                            SmsUtil.sendLoginSms(BindPhoneActivity.this,mPhone,new SmsUtil.SendSmsCallBack() {

                                @Override
                                public void sendLoginSmsCallBack(String result) {
                                    if(result.equals("1")) {
                                    } else {
                                    }
                                }
                            });
                            // Same hand-off as the first-login path: the bundle is filled and the
                            // flag set before CheckSMSActivity opens.
                            sendBundle.putString("phone", mPhone);
                            sendBundle.putString("name", name);
                            LoginActivity.isSendLoginSms = true;
                            sendBundle.putStringArrayList("studentCodes", codes);
                            pullInActivity(CheckSMSActivity.class);
                        } else {
                            // Built from the received list, not from the response, because this
                            // endpoint returns no student array.
                            final ArrayList<String> codes = new ArrayList<String>();
                            codes.add(receiveBundle.getStringArrayList("studentCodes").get(0));
                            AlertDialog.Builder builder = new AlertDialog.Builder(BindPhoneActivity.this);
                            builder.setMessage(getResources().getString(R.string.conflict));
                            builder.setPositiveButton(getResources().getString(R.string.cover), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Login_Time is checked again at click time, matching the
                                    // overwrite handling in the first-login branch.
                                    if(WoXueApplication.Login_Time == 1) {
                                        bindStudent();
                                    } else if(WoXueApplication.Login_Time == 2) {
                                        SmsUtil.sendLoginSms(BindPhoneActivity.this,mPhone,new SmsUtil.SendSmsCallBack() {

                                            @Override
                                            public void sendLoginSmsCallBack(String result) {
                                                if(result.equals("1")) {
                                                } else {
                                                }
                                            }
                                        });
                                        sendBundle.putString("phone", mPhone);
                                        sendBundle.putString("name", name);
                                        sendBundle.putStringArrayList("studentCodes", codes);
                                        LoginActivity.isSendLoginSms = true;
                                        pullInActivity(CheckSMSActivity.class);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.changer_phone), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same reset as the first-login branch: the field is cleared
                                    // and the saved login data is wiped.
                                    mPhoneEt.setText("");
                                    showSoftInput(mPhoneEt);
                                    // 清除所有登录数据
                                    SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_NAME", "");
                                    SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_PW", "");
                                    SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_FLAG", "0");
                                    SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "LOGIN_TYPE", "2");
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the first-login branch, a parse error here also shows a message
                        // telling the user the network is poor and to try again later.
                        alert("网络不给力，请稍后再试！");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                }
            });
        }
    }

    /**
     * <p>
     * 绑定学号
     * </p>
     */
    private void bindStudent() {
        // Creates the student relation directly, using the saved access token and user id together
        // with the codes received at launch.
        String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("appId", "YOUR_MDM_APP_ID");
        params.addBodyParameter("userId", SharedPreferencesUtils.getPrefString(this, "USERID", ""));
        // Each code becomes an indexed field, so ["A","B"] is posted as studentCodes[0]=A and
        // studentCodes[1]=B.
        for (int i = 0; i < mCodeList.size(); i++) {
            params.addBodyParameter("studentCodes[" + i + "]", mCodeList.get(i));
        }
        params.addBodyParameter("mobilePhone", mPhone);
        // The first code is saved as STUDENTCODE before the request is sent, so it stays stored
        // even if the binding then fails.
        SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "STUDENTCODE", mCodeList.get(0));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(BindPhoneActivity.this, getResources().getString(R.string.loading),
                "http://mdm.example/1/student/relation/create", params, new IRequestCallBack() {

                    @Override
                    public void onSuccess(final String response) {
                        // The response is handled on the UI thread because it updates dialogs and
                        // starts an activity.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                LogUtil.d("HTTP", "bindstudent = " + response);
                                JSONObject jsonObject;
                                try {
                                    JSONArray array = new JSONObject(response).getJSONArray("students");
                                    // Only the first returned student's schoolId and schoolName
                                    // are saved before MainActivity opens.
                                    if (array.length() > 0) {
                                        jsonObject = array.getJSONObject(0);
                                        SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "SCHOOLID",
                                                jsonObject.getString("schoolId"));
                                        SharedPreferencesUtils.setPrefString(BindPhoneActivity.this, "SCHOOLNAME",
                                                jsonObject.getString("schoolName"));
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        pullInActivity(MainActivity.class);
                                    } else {
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        // An empty student array counts as a failed binding and
                                        // shows bind_error.
                                        alert(getResources().getString(R.string.bind_error));
                                    }
                                } catch (JSONException e) {
                                    // A response without a "students" array, or one missing a
                                    // school field, ends here and shows not_found_number.
                                    e.printStackTrace();
                                    alert(getResources().getString(R.string.not_found_number));
                                }

                            }
                        });

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The not_found_number alert sits inside the null check, so it only
                        // appears when a dialog exists to dismiss.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            alert(getResources().getString(R.string.not_found_number));
                        }

                    }

                });
    }
}
