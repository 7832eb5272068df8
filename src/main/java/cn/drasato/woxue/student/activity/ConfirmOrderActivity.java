/*
 * Confirms a class order in two server round trips. On creation it posts the class codes from the
 * launching bundle, with the stored login values, to fetch a cart description. It then fills in
 * the user details, the class list, the struck-through original price and the total after class
 * vouchers. Delivery way and address live in static fields of WoXueApplication, so onResume
 * redraws the delivery section from them, and calculateSum recomputes the total once the cart is
 * loaded. Submitting posts the order with the coupons chosen in WoXueApplication.isSelectMap and,
 * when the server returns an empty error, opens the payment screen.
 */
package cn.drasato.woxue.student.activity;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.adapter.ConfirmOrderAdapter;
import cn.drasato.woxue.student.adapter.DeliverWayAdapter;
import cn.drasato.woxue.student.bean.ShoppingCartDescribe;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.CustomDialog;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 确认订单
 */
@ContentView(R.layout.activity_confirm_order)
public class ConfirmOrderActivity extends BaseActivity {
    /**
     * Views bound by ViewUtils.inject in onCreate; they stay null until that call, so every view
     * access below relies on it running first.
     */
    @ViewInject(R.id.confirm_order_user_name)
    TextView tv_name;
    @ViewInject(R.id.confirm_order_user_code)
    TextView tv_code;
    @ViewInject(R.id.confirm_order_user_moble)
    TextView tv_moble;
    @ViewInject(R.id.confirm_order_user_delivery)
    TextView tv_deliverMethod;
    @ViewInject(R.id.order_confirm_original_cost)
    TextView tv_originalCost;
    @ViewInject(R.id.order_confirm_total_cost)
    TextView tv_totalCoast;
    @ViewInject(R.id.confirm_order_delivery_way_ll)
    LinearLayout ll_deliverWay;
    @ViewInject(R.id.confirm_order_delivery_way_city)
    TextView tv_city;
    @ViewInject(R.id.confirm_order_delivery_way_street)
    TextView tv_street;
    @ViewInject(R.id.confirm_order_delivery_way_name)
    TextView tv_namePhone;
    @ViewInject(R.id.order_confirm_privilege_amount_rl)
    RelativeLayout rl_amount;
    @ViewInject(R.id.order_confirm_privilege_amount)
    TextView tv_amount;
    @ViewInject(R.id.order_confirm_privilege_postage_rl)
    RelativeLayout rl_postage;
    @ViewInject(R.id.order_confirm_privilege_postage)
    TextView tv_postage;
    @ViewInject(R.id.order_confirm_privilege_coupons_rl)
    RelativeLayout rl_coupons;
    @ViewInject(R.id.order_confirm_privilege_coupons)
    TextView tv_coupons;
    @ViewInject(R.id.order_confirm_privilege_continue_rl)
    RelativeLayout rl_continue;
    @ViewInject(R.id.order_confirm_privilege_continue)
    TextView tv_continue;
    @ViewInject(R.id.confirm_order_lv)
    ListView lv_order;
    @ViewInject(R.id.choose_shipping_method)
    TextView tv_ChooseShippingMethod;
    @ViewInject(R.id.order_confirm_commercial_voucher_ll)
    LinearLayout ll_commercialVoucher;
    //VIP提醒
    @ViewInject(R.id.confirm_order_vip_remind)
    RelativeLayout rl_vipRemind;
    //关闭提醒
    @ViewInject(R.id.confirm_order_remind_close)
    ImageView iv_remindClose;
    //最外层布局
    @ViewInject(R.id.activity_confirm_order_rl)
    RelativeLayout rl_content;


    /**
     * Adapters for the class list and the delivery-way popup; the first is created when the cart
     * response arrives, the second each time the popup opens.
     */
    ConfirmOrderAdapter confirmOrderAdapter;
    DeliverWayAdapter shippingWayAdapter;
    /**
     * Created on the first popup open and reused afterwards, with new content set on every open.
     */
    private PopupWindow popupWindow;
    /**
     * Parsed cart response; it stays null until a response with userInfo arrives, and both click
     * handlers and calculateSum do nothing while it is null.
     */
    ShoppingCartDescribe shoppingCartDescribe;
    private LoadingDialog mDialog;

    /**
     * Price parts shown with a ￥ prefix and combined in calculateSum as original + postage - class
     * vouchers - couponsCost - selected coupons.
     */
    Float originalCost = 0f;
    Float totalCost = 0f;
    Float postageCost = 0f;
    Float couponsCost = 0f;
    Float continueCost = 0f;

    /**
     * Values read from the order-add response; orderState, orderMoney and orderId are passed on to
     * the payment screen.
     */
    String state = "";
    String error = "";
    String orderState = "";
    String orderError = "";
    String orderMoney = "";
    String orderId = "";

    /**
     * classCodeList comes unchanged from the launching bundle and is posted as is by both the cart
     * and the order request.
     */
    String classCodeList;
    String commercialVoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView and the request, because both touch the bound views.
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.confirm_order);
        mDialog = new LoadingDialog(this);
        // initData must run before getShoppingCartData, because the request posts classCodeList.
        initData();
        initView();
        getShoppingCartData();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on return from the address screen. Before the cart
        // arrives, calculateSum skips all its work, so only the delivery rows change.
        super.onResume();
        if (WoXueApplication.deliverAddress != null) {
            postAgeAbleView();
        } else {
            postAgeUnableView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the delivery popup whenever the screen leaves the foreground, for example when
        // the address screen opens from a popup choice.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    private void initData() {
        classCodeList = receiveBundle.getString("classCodeList");
    }


    private void initView() {
        // Every discount and postage row starts hidden; each is shown later only once its value is
        // known or nonzero.
        rl_amount.setVisibility(View.GONE);
        rl_postage.setVisibility(View.GONE);
        rl_coupons.setVisibility(View.GONE);
        rl_continue.setVisibility(View.GONE);
        ll_commercialVoucher.setVisibility(View.VISIBLE);
    }

    /**
     * 无需配送地址时的显示
     */
    private void postAgeUnableView() {
        ll_deliverWay.setVisibility(View.GONE);
        rl_postage.setVisibility(View.GONE);
        ll_commercialVoucher.setVisibility(View.VISIBLE);
        // Postage is reset here because calculateSum only updates it when an address exists;
        // without the reset, the last postage would stay in the total.
        postageCost = 0f;
        // deliverWayItem may still be null here, for example on the first resume before any
        // choice, so an empty label is used then.
        tv_deliverMethod.setText(WoXueApplication.deliverWayItem == null ? "" : WoXueApplication.deliverWayItem.getName());

        calculateSum();
    }

    /**
     * 需要配送地址时的显示
     */
    private void postAgeAbleView() {
        ll_deliverWay.setVisibility(View.VISIBLE);
        // Expects deliverWayItem to be set whenever deliverAddress is, because it is read here
        // without a null check.
        tv_deliverMethod.setText(WoXueApplication.deliverWayItem.getName());
        rl_postage.setVisibility(View.VISIBLE);
        ll_commercialVoucher.setVisibility(View.VISIBLE);
        calculateSum();
    }

    /**
     * 获取列表数据
     */
    private void getShoppingCartData() {
        // Each stored value defaults to an empty string when missing, and is sent that way.
        String accessToken = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "ACCESSTOKEN", "");
        String schoolId = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "SCHOOLID", "");
        String schoolName = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "SCHOOLNAME", "");
        String userId = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "USERID", "");
        String userName = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "USER_NAME", "");
        String studentCode = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "STUDENTCODE", "");

        String urlString = "https://shop-api.example//API_Order/classInfo";
        Log.d("response", "studentCode : " + studentCode + " userId : " + userId
                + " userName : " + userName + " schoolId : " + schoolId + " schoolName : " + schoolName + " classCodeList : " + classCodeList);
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("studentCode", studentCode);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("schoolId", schoolId);
        params.addBodyParameter("schoolName", schoolName);
        params.addBodyParameter("classCodeList", classCodeList);


        // The dialog is shown before the request and closed in both callbacks, so it is cleared on
        // every outcome.
        mDialog.show(LoadingDialog.LoadingType.LOADING, ConfirmOrderActivity.this.getResources().getString(R.string.loading));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(ConfirmOrderActivity.this, getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {

            @Override
            public void onSuccess(String response) {
                // Without userInfo the screen stays unfilled and the response is dropped, as after
                // a failed request, and the loading dialog is still closed below.
                shoppingCartDescribe = JsonUtil.fromJson(response, ShoppingCartDescribe.class);
                Log.d("shoppingCartDescribe", "shoppingCartDescribe : " + response);
                if (shoppingCartDescribe.getUserInfo() != null) {
                    Log.d("shoppingCartDescribe", "cshoppingCartDescribeshoppingCartDescribe : " + shoppingCartDescribe.toString());
                    initGetServiceData();
                } else {
                    shoppingCartDescribe = null;
                }
                mDialog.dismiss();
            }


            @Override
            public void onFailure(HttpException e, String s) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * 初始化从服务器拉去到的数据
     */
    private void initGetServiceData() {
        // The adapter is kept in a field so calculateSum can refresh its rows after a coupon
        // choice.
        confirmOrderAdapter = new ConfirmOrderAdapter(this, shoppingCartDescribe.getClassInfo());
        lv_order.setAdapter(confirmOrderAdapter);

        tv_name.setText(shoppingCartDescribe.getUserInfo().getUserName());
        tv_moble.setText(shoppingCartDescribe.getUserInfo().getMobile());
        tv_code.setText(shoppingCartDescribe.getUserInfo().getStudentCode());
        // The label starts as the self-pickup text until a delivery way is chosen in the popup.
        tv_deliverMethod.setText(getString(R.string.help_yourself));

        Float classFeesSum = 0.0f;
        //计算课程总原价
        for (int i = 0; i < shoppingCartDescribe.getClassInfo().size(); i++) {
            // An empty fee counts as 0; any other text must parse as a float, or Float.valueOf
            // throws. Example: fees "100" and "" give a sum of 100.
            classFeesSum += Float.valueOf(shoppingCartDescribe.getClassInfo().get(i).getFees().equals("") ? "0" : shoppingCartDescribe.getClassInfo().get(i).getFees());
            //初始化代金券集合,默认不选中
            WoXueApplication.isSelectMap.put(shoppingCartDescribe.getClassInfo().get(i).getClassCode(), "0");
        }

        originalCost = classFeesSum;
        //班级代金券优惠总额
        continueCost = shoppingCartDescribe.getClassVoucherFeesTotal().equals("") ? 0 : Float.valueOf(shoppingCartDescribe.getClassVoucherFeesTotal());

        if (classFeesSum != 0) {
            rl_amount.setVisibility(View.VISIBLE);
            tv_amount.setText("￥" + classFeesSum);
        }
        if (continueCost != 0) {
            rl_continue.setVisibility(View.VISIBLE);
            tv_continue.setText("-￥" + continueCost);
        }


        tv_originalCost.setText("￥" + classFeesSum);
        tv_originalCost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Example: classes totalling 100 with a voucher total of 20 show ￥80. Postage and coupons
        // are added later by calculateSum, which overwrites this label.
        tv_totalCoast.setText("￥" + (originalCost - continueCost));
    }

    /**
     * 关闭VIP提醒
     *
     * @param view
     */
    @OnClick(R.id.confirm_order_remind_close)
    public void chooseRemindClick(View view) {
        // Moves the banner from its place upward by its own full height (Y from 0 to -1 of itself)
        // over 400 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(400);
        rl_vipRemind.startAnimation(mHiddenAction);
        rl_vipRemind.setVisibility(View.GONE);
    }

    /**
     * 选择配送方式
     *
     * @param view
     */
    @OnClick(R.id.choose_shipping_method)
    public void chooseShippingClick(View view) {
        // Without the cart response there are no delivery ways to choose from.
        if (shoppingCartDescribe != null) {
            chooseShippingMethod(view, true);
        }
    }

    /**
     * 提交订单
     *
     * @param view
     */
    @OnClick(R.id.confirm_order_submit_order)
    public void submitShoppingClick(View view) {
        // Without the cart response there are no classes to order.
        if (shoppingCartDescribe != null) {
            addOrder();
        }
    }


    /**
     * 计算使用代金券等额外优惠后的总额
     */
    private void calculateSum() {

        // Does nothing until the cart has loaded, so calls from onResume before the response leave
        // the totals untouched.
        if (shoppingCartDescribe != null) {
            Float couponSum = 0.0f;
            // Coupons only count once the hasAddCoupon flag is set in the shared application
            // state.
            if (WoXueApplication.hasAddCoupon) {
                if (confirmOrderAdapter != null) {
                    // Redraws the list rows so each one shows its current coupon choice from the
                    // shared map.
                    confirmOrderAdapter.notifyDataSetChanged();
                }
                for (int i = 0; i < shoppingCartDescribe.getClassInfo().size(); i++) {
                    // Each map value is "0" or text whose part before ':' is the coupon amount;
                    // "0" splits to just "0" and adds nothing. Example: "15:T1" adds 15.
                    String[] stringSplitter = WoXueApplication.isSelectMap.get(shoppingCartDescribe.getClassInfo().get(i).getClassCode()).split(":");
                    couponSum += Float.valueOf(stringSplitter[0]);
                }
                if (couponSum != 0) {
                    rl_coupons.setVisibility(View.VISIBLE);
                    tv_coupons.setText("-￥" + couponSum);
                }
            }

            // Address rows and postage are filled only when an address exists; otherwise
            // postageCost keeps its last value, which postAgeUnableView resets to 0.
            if (WoXueApplication.deliverAddress != null) {
                ll_commercialVoucher.setVisibility(View.VISIBLE);
                ll_deliverWay.setVisibility(View.VISIBLE);
                tv_namePhone.setText(WoXueApplication.deliverAddress.getName() + WoXueApplication.deliverAddress.getMobile());
                tv_city.setText(WoXueApplication.deliverAddress.getDistrictName());
                tv_street.setText(WoXueApplication.deliverAddress.getStreet());
                tv_deliverMethod.setText(WoXueApplication.deliverWayItem.getName());
                tv_postage.setText("￥" + WoXueApplication.deliverWayItem.getFees());
                // Empty fee text counts as 0 postage; other text must parse as a float.
                postageCost = WoXueApplication.deliverWayItem.getFees().equals("") ? 0 : Float.valueOf(WoXueApplication.deliverWayItem.getFees());
            }
            // Example: original 100, postage 10, class vouchers 20, couponsCost 0 and selected
            // coupons 15 give 100 + 10 - 20 - 0 - 15 = 75.
            totalCost = originalCost + postageCost - continueCost - couponsCost - couponSum;
            tv_totalCoast.setText("￥" + totalCost);
        }
    }

    /**
     * 根据配送方式判断配送方式选择框的显示与隐藏以及配送地址的显示与隐藏
     *
     * @param view     显示位置
     * @param isVisble 是否可见
     */
    private void chooseShippingMethod(View view, boolean isVisble) {

        // A fresh list and adapter are built from the cart's delivery ways on every open, so the
        // popup always reflects the loaded response.
        View customlayout = View.inflate(this, R.layout.popup_window_choose_shipping, null);
        ListView lv_shipping = (ListView) customlayout.findViewById(R.id.shipping_way_list);

        shippingWayAdapter = new DeliverWayAdapter(ConfirmOrderActivity.this, shoppingCartDescribe.getDeliverWay());
        lv_shipping.setAdapter(shippingWayAdapter);
        lv_shipping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                shippingWayAdapter.setItemSelect(position);
                tv_deliverMethod.setText(shoppingCartDescribe.getDeliverWay().get(position).getName());
                // Ways whose isReceiveOwn is exactly the text "true" need no address: the choice
                // is stored, any address is cleared and postage drops to 0.
                if (shoppingCartDescribe.getDeliverWay().get(position).getIsReceiveOwn().equals("true")) {
                    //不需要配送地址
                    WoXueApplication.deliverWayItem = shoppingCartDescribe.getDeliverWay().get(position);
                    WoXueApplication.deliverAddress = null;
                    postAgeUnableView();
                } else {
                    //需要配送地址
                    pullInActivity(DeliverAddressActivity.class);
                    WoXueApplication.deliverWayItem = shoppingCartDescribe.getDeliverWay().get(position);
                    postAgeAbleView();
                }
                // popupWindow is non-null here, because this listener only fires while the popup
                // it belongs to is showing.
                popupWindow.dismiss();
            }
        });
        // Size and touch settings are made once; the content view is swapped on every open.
        if (popupWindow == null) {

            popupWindow = new PopupWindow(ConfirmOrderActivity.this);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(customlayout);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //不拦截触摸事件
                return false;
            }
        });
        // Shown at the bottom of the screen, spanning the full width set above.
        popupWindow.showAtLocation(customlayout, Gravity.BOTTOM, 0, 0);

        popupWindow.update();
    }


    /**
     * Asks the user to confirm the invoice header text, with a notice when it is empty; confirming
     * closes the dialog and places the order.
     */
    private void showConfirmCommercialVoucher(String commercialVoucher) {
        new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage(commercialVoucher.equals("") ? "发票抬头信息为空！" : "发票抬头信息为:\t" + commercialVoucher)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                addOrder();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    private void addOrder() {
        // Login values come from the same stored keys as the cart request, each defaulting to an
        // empty string.
        String accessToken = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "ACCESSTOKEN", "");
        String schoolId = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "SCHOOLID", "");
        String urlString = "https://shop-api.example//API_Order/orderAdd";
        String schoolName = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "SCHOOLNAME", "");
        String userId = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "USERID", "");
        String userName = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "USER_NAME", "");
        String studentCode = SharedPreferencesUtils.getPrefString(ConfirmOrderActivity.this, "STUDENTCODE", "");
        String invoice = "";
        String deliverWay;
        String deliverAddress;
        String isReceiveOwn;
        String systemSource = "Android_woxueApp";
        String marketingSources = "Android_woxueApp";
        String marketingSourcesExt = "android_woxueAndroid";
        String memo = "";


        // Without both a delivery way and an address, the order goes out as self pickup, with the
        // fixed deliverWay value "135" and no address.
        if (WoXueApplication.deliverWayItem == null || WoXueApplication.deliverAddress == null) {
            deliverWay = "135";
            deliverAddress = "";
            isReceiveOwn = "true";
        } else {
            deliverWay = WoXueApplication.deliverWayItem.getId();
            deliverAddress = WoXueApplication.deliverAddress.getId();
            isReceiveOwn = WoXueApplication.deliverWayItem.getIsReceiveOwn();
        }
        // Builds by hand a JSON array of the classes that have a chosen coupon, using the ticket
        // code after ':' in each map value. Example: map {A:"0", B:"15:T1"} gives
        // [{"ticketClassCode":"B","ticketCode":"T1"}].
        StringBuffer ticketList = new StringBuffer();
        ticketList.append("[");
        for (int i = 0; i < shoppingCartDescribe.getClassInfo().size(); i++) {
            if (!WoXueApplication.isSelectMap.get(shoppingCartDescribe.getClassInfo().get(i).getClassCode()).equals("0")) {
                String[] stringSplitter = WoXueApplication.isSelectMap.get(shoppingCartDescribe.getClassInfo().get(i).getClassCode()).split(":");
                ticketList.append("{");

                ticketList.append("\"");
                ticketList.append("ticketClassCode");
                ticketList.append("\"");
                ticketList.append(":");
                ticketList.append("\"");
                ticketList.append(shoppingCartDescribe.getClassInfo().get(i).getClassCode());
                ticketList.append("\"");
                ticketList.append(",");
                ticketList.append("\"");
                ticketList.append("ticketCode");
                ticketList.append("\"");
                ticketList.append(":");
                ticketList.append("\"");
                ticketList.append(stringSplitter[1]);
                ticketList.append("\"");

                ticketList.append("}");
                ticketList.append(",");
            }
        }
        //去掉最后一个逗号
        if (ticketList.charAt(ticketList.length() - 1) == ',') {
            ticketList.deleteCharAt(ticketList.length() - 1);
        }
        // With no coupon chosen, nothing was appended after '[', so the check above removes
        // nothing and the result is [].
        ticketList.append("]");

        Log.d("urlString", ticketList.toString());
        Log.d("urlString", "studentCode," + studentCode + "\t" + "userId," +
                userId + "\t" + "userName," + userName + "\t" + "schoolId," + schoolId + "\t" + "schoolName," + schoolName + "\t"
                + "classCodeList,[\"GMA153521\",\"GMA153521\"]" + "\t" + "invoice" + "\t" + "deliverWay" + "135" + "\t" + "deliverAddress" + "\t" + "isReceiveOwn" + "\t" + "ticketList" + "\t");

        // All order fields are sent as form body parameters; ticketList goes as one JSON string.
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("studentCode", studentCode);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("schoolId", schoolId);
        params.addBodyParameter("schoolName", schoolName);
        params.addBodyParameter("classCodeList", classCodeList);
        params.addBodyParameter("studentCode", studentCode);
        params.addBodyParameter("invoice", invoice);
        params.addBodyParameter("deliverWay", deliverWay);
        params.addBodyParameter("deliverAddress", deliverAddress);
        params.addBodyParameter("isReceiveOwn", isReceiveOwn);
        params.addBodyParameter("systemSource", systemSource);
        params.addBodyParameter("marketingSources", marketingSources);
        params.addBodyParameter("marketingSourcesExt", marketingSourcesExt);
        params.addBodyParameter("memo", memo);
        params.addBodyParameter("ticketList", ticketList.toString());

        mDialog.show(LoadingDialog.LoadingType.LOADING, ConfirmOrderActivity.this.getResources().getString(R.string.loading));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(ConfirmOrderActivity.this, getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {

            @Override
            public void onSuccess(String response) {
                Log.d("ClickClick", "ShoppingCartActivity : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    state = jsonObject.getString("state");
                    error = jsonObject.getString("error");
                    // An empty error means the order was created; any other text is shown to the
                    // user instead. A missing key makes getString throw, which is caught and
                    // logged, and the dialog is still closed below.
                    if (error.equals("")) {
                        orderState = jsonObject.getString("orderState");
                        orderError = jsonObject.getString("orderError");
                        orderMoney = jsonObject.getString("orderMoney");
                        orderId = jsonObject.getString("orderId");

                        // The values go into sendBundle before pullInActivity is called, so they
                        // are in place when the payment screen is opened.
                        sendBundle.putString("orderState", orderState);
                        sendBundle.putString("orderMoney", orderMoney);
                        sendBundle.putString("orderId", orderId);

                        pullInActivity(PaymentActivity.class);
                    } else {
                        alert(error);
                    }
                } catch (Exception e) {
                    LogUtil.e("Exception", "Exception : " + e);
                }
                mDialog.dismiss();
            }


            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request only closes the dialog and logs; nothing is shown to the user,
                // and the order screen stays as it was.
                mDialog.dismiss();
                Log.d("ClickClick", "HttpException : " + e + " String: " + s);
            }
        });
    }


}
