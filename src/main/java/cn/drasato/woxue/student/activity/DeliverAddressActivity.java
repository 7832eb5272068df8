/*
 * Shows the signed-in user's delivery addresses in a list and offers a button to add a new one.
 * Each time the screen resumes, initData posts the stored session and school values to the
 * address-list endpoint while a loading dialog is shown. When the reply parses, initView binds the
 * parsed data to the list through a new adapter. The add button opens EditAddressActivity, and
 * because loading runs in onResume, coming back from that screen reloads the list.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.DeliverAddressAdapter;
import cn.drasato.woxue.student.bean.DeliverAddressList;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * @description 配送地址
 */
@ContentView(R.layout.activity_deliver_address)
public class DeliverAddressActivity extends BaseActivity {
    /**
     * A new adapter is built on every successful load rather than updated in place, so the list
     * always reflects the latest reply.
     */
    DeliverAddressAdapter recieverAddressAdapter;
    @ViewInject(R.id.deliver_address_list)
    ListView lv_Address;
    /**
     * Holds the last parsed reply; initView reads its data, so this field must be set before
     * initView runs.
     */
    DeliverAddressList shippingAddressList;
    LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.shipping_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list again whenever the screen returns
        // to the front, such as after adding an address.
        initData();
    }


    /***
     * @description 获取配送地址
     */
    private void initData() {
        String urlString = "http://shop.example//API_Order/addressList";
        // Each value falls back to an empty string when the preference is missing, so the request
        // is still sent, with blank fields.
        String accessToken = SharedPreferencesUtils.getPrefString(DeliverAddressActivity.this, "ACCESSTOKEN","");
        String studentCode = SharedPreferencesUtils.getPrefString(DeliverAddressActivity.this, "STUDENTCODE", "");
        String userId = SharedPreferencesUtils.getPrefString(DeliverAddressActivity.this, "USERID", "");
        String userName = SharedPreferencesUtils.getPrefString(DeliverAddressActivity.this, "USER_NAME", "");
        String schoolId = SharedPreferencesUtils.getPrefString(DeliverAddressActivity.this, "SCHOOLID", "");
        String schoolName = SharedPreferencesUtils.getPrefString(DeliverAddressActivity.this, "SCHOOLNAME", "");


        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("studentCode", studentCode);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("schoolId", schoolId);
        params.addBodyParameter("schoolName", schoolName);

        // A new dialog is created for each load, and both callbacks below dismiss this one.
        mDialog = new LoadingDialog(DeliverAddressActivity.this);
        mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));

        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(this, getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {
            @Override
            public void onSuccess(String s) {
                mDialog.dismiss();

                // A reply that does not parse into DeliverAddressList leaves the field null, so
                // the list stays as it was, with the dialog already closed.
                shippingAddressList = JsonUtil.fromJson(s, DeliverAddressList.class);
                if (shippingAddressList != null) {
                    initView();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mDialog.dismiss();
            }
        });
    }

    private void initView() {
        recieverAddressAdapter = new DeliverAddressAdapter(this, shippingAddressList.getData());
        lv_Address.setAdapter(recieverAddressAdapter);
    }

    /***
     * @description 新增收货地址
     * @param v
     */
    @OnClick(R.id.deliver_address_add)
    public void addAddressClick(View v){
        pullInActivity(EditAddressActivity.class);
    }
}
