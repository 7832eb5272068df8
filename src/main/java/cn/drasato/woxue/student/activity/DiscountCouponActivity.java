/*
 * Lets the user enter a coupon code for one class and checks it with the server. The class code
 * comes from the starting intent. submitClick reads the code from the input and rejects an empty
 * one; getDiscountCoupon then posts the session values plus the ticket and class codes. When the
 * server accepts the code, its fee and the ticket are stored in the application-wide isSelectMap
 * under the class code, hasAddCoupon is raised and the screen closes. Otherwise the server's error
 * text is shown.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/***
 * @description 抵用劵
 */
@ContentView(R.layout.activity_discount_coupon)
public class DiscountCouponActivity extends BaseActivity {
    @ViewInject(R.id.commom_left_btn)
    ImageButton ib_back;
    @ViewInject(R.id.common_text_tv)
    TextView tv_title;
    @ViewInject(R.id.discount_coupon_input)
    EditText et_discount_coupon;
    @ViewInject(R.id.discount_coupon_clear)
    ImageView iv_clear;
    private LoadingDialog mDialog;
    // 抵用劵代码
    String ticketCode;
    /**
     * The class the coupon is checked against; it stays null when the starting intent carries no
     * "ClassCode" extra.
     */
    String classCode;
    /**
     * The fee the server returns for an accepted code, stored in isSelectMap together with the
     * ticket code.
     */
    String fees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.discount_coupon);
        initData();
        initView();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras; the empty catch absorbs that and
        // any other failure, leaving classCode null.
        try {
            classCode = bundle.getString("ClassCode");
        } catch (Exception e) {
        }
    }

    private void initView() {
        et_discount_coupon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is shown on any edit, including one that empties the field;
                // nothing in this class hides it again.
                iv_clear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_title.setText(R.string.discount_coupon);
    }

    /***
     * @description 获取抵用劵
     */
    private void getDiscountCoupon() {
        String accessToken = SharedPreferencesUtils.getPrefString(DiscountCouponActivity.this, "ACCESSTOKEN","");
        String schoolId = SharedPreferencesUtils.getPrefString(DiscountCouponActivity.this, "SCHOOLID","");
        String userId = SharedPreferencesUtils.getPrefString(DiscountCouponActivity.this, "USERID", "");
        String studentCode = SharedPreferencesUtils.getPrefString(DiscountCouponActivity.this, "STUDENTCODE", "");
        String userName = SharedPreferencesUtils.getPrefString(DiscountCouponActivity.this, "USER_NAME", "");
        String schoolName = SharedPreferencesUtils.getPrefString(DiscountCouponActivity.this, "SCHOOLNAME", "");


        String urlString = "http://shop.example//API_Order/couponTicket";
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("studentCode", studentCode);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("schoolId", schoolId);
        params.addBodyParameter("schoolName", schoolName);

        // ticketCode is set by submitClick just before this method runs, and submitClick has
        // already rejected an empty value.
        params.addBodyParameter("ticketCode", ticketCode);
        params.addBodyParameter("ticketClassCode", classCode);

        mDialog = new LoadingDialog(DiscountCouponActivity.this);
        mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(this, getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.d("onSuccess", "onSuccess : " + s);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // getInt throws when "state" is missing or not a number; the catch below
                    // swallows it, and the dialog is still dismissed afterwards.
                    int state = jsonObject.getInt("state");

                    if (state == 1) {
                        fees = jsonObject.getString("fees");
                        // The value packs the fee and the ticket with a colon. For example, fee
                        // "20" and ticket "A1B2" give "20:A1B2". An existing entry for the same
                        // class is replaced.
                        WoXueApplication.isSelectMap.put(classCode, fees + ":" + ticketCode);
                        WoXueApplication.hasAddCoupon = true;
                        // Shows the fee followed by the yuan sign, then closes this screen so the
                        // caller can read the updated map.
                        alert(getString(R.string.discount_coupon_fee) + fees + "￥");
                        finish();
                    } else {
                        String error = jsonObject.getString("error");
                        alert(error);
                    }

                } catch (Exception e) {

                }
                // Runs after the try block on every success path, including a reply that fails to
                // parse.
                mDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("HttpRequestByPost", "HttpRequestByPost : " + e + " String: " + s);
                mDialog.dismiss();
            }
        });
    }


    /***
     * @description 清空输入框
     */

    @OnClick(R.id.discount_coupon_clear)
    public void clearInputClick(View v) {
        et_discount_coupon.setText("");
    }

    /***
     * @description 保存抵用劵
     */
    @OnClick(R.id.discount_coupon_submit)
    public void submitClick(View v) {
        ticketCode = et_discount_coupon.getText().toString();
        Log.d("ticketCode", "ticketCode " + ticketCode);

        // Only an empty box is rejected; a code made of spaces is sent unchanged.
        if (null == ticketCode || ticketCode.equals("")) {
            alert(getString(R.string.discount_coupon_null));
            return;
        }
        getDiscountCoupon();
    }

    /***
     * @description 退出该页面
     */
    @OnClick(R.id.commom_left_btn)
    public void backClick(View v) {
        finish();
    }

}
