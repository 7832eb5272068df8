/*
 * Shows the student's current classes from WoXueApplication.classesItems as a selectable list,
 * keeps a classCode-to-selected map in step with the list adapter, and totals the fees of the
 * selected classes. The adapter reports single toggles through the handler, and the select-all
 * icon flips every entry at once. Both paths end in CalculationPrice, which redraws the total and
 * the select-all icon. On open, the class codes are sent to the enrollment check service and the
 * parsed result is handed to the adapter. Submitting passes the chosen codes as a JSON-style array
 * string to ConfirmOrderActivity.
 */
package cn.drasato.woxue.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.adapter.ContinueClassSubjectAdapter;
import cn.drasato.woxue.student.bean.CheckEnrollItem;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.CustomDialog;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 继续上课页面
 *
 */
@ContentView(R.layout.activity_continue_class)
public class ContinueClassActivity extends BaseActivity {

    @ViewInject(R.id.continue_class_lv) ListView lv_continueClass;
    @ViewInject(R.id.continue_select_all) ImageView iv_selectAll;  //全选
    @ViewInject(R.id.continue_class_sum) TextView tv_sum;  //合计
    @ViewInject(R.id.continue_class_submit) TextView tv_submit;  //提交按钮
    @ViewInject(R.id.continue_class_not_null) RelativeLayout rl_hasClass; //有课程的时候显示
    @ViewInject(R.id.continue_class_is_null) RelativeLayout rl_noneClass; //没课程时显示
    ContinueClassSubjectAdapter classAdapter; //课程adapter
    /**
     * Mirrors the select-all icon; CalculationPrice clears it when the map shows any class left
     * unselected, and sets it once every class is selected.
     */
    boolean  is_selectAll = false;
    /**
     * Holds one entry per classCode of classesItems, seeded with false by initView; the submit and
     * price code unbox these values, so every listed code must already have an entry before they
     * run.
     */
    private Map<String, Boolean> isSelectMap = new HashMap<String, Boolean>(); //每门课程的classCode及是否选中
    int sum = 0;
    /**
     * Last enrollment-check result parsed in getCheckEnroll; stays null until that request
     * succeeds.
     */
    List<CheckEnrollItem> checkEnrollItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @OnClick methods; it has to run before initData touches
        // any view.
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.continue_class);

        initData();

    }

    /**
     * Chooses between the class list and the empty-state layout based on
     * WoXueApplication.classesItems; with classes it fills the list, shows the tip once, then asks
     * the server about enrollment for every listed class code.
     */
    private void initData(){
        /**获取上课信息,整理数据*/

        if(WoXueApplication.classesItems != null && WoXueApplication.classesItems.size() !=0){
            rl_hasClass.setVisibility(View.VISIBLE);
            rl_noneClass.setVisibility(View.GONE);
            initView();

            // The tip dialog appears only on the first visit: the preference stays empty until it
            // is written as "Show" right after the dialog is shown, and later visits skip it.
            String isShow = SharedPreferencesUtils.getPrefString(ContinueClassActivity.this,"ContinueClassShow","");
            if(!isShow.equals("Show")){
                showCheckEnroll();
                SharedPreferencesUtils.setPrefString(ContinueClassActivity.this,"ContinueClassShow","Show");
            }

            // Joins every class code of every group with commas, e.g. codes A1 and B2 give
            // "A1,B2,", and the trailing comma is then removed to leave "A1,B2".
            StringBuffer stringBuffer = new StringBuffer();
            for(int i = 0; i < WoXueApplication.classesItems.size(); i++){
                for(int n = 0; n < WoXueApplication.classesItems.get(i).getClasses().size(); n++){
                    stringBuffer.append(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode());
                    stringBuffer.append(",");
                }
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

            getCheckEnroll(stringBuffer.toString());

        }else {
            rl_hasClass.setVisibility(View.GONE);
            rl_noneClass.setVisibility(View.VISIBLE);
        }


    }

    /**填充数据*/
    private void initView(){

        // The adapter receives the handler so its rows can report toggles back to this activity as
        // messages.
        classAdapter = new ContinueClassSubjectAdapter(ContinueClassActivity.this,WoXueApplication.classesItems,handler);
        lv_continueClass.setAdapter(classAdapter);

        // Starts every class unselected; this seeding is what lets later lookups in isSelectMap
        // find an entry for each listed code.
        for(int i = 0; i < WoXueApplication.classesItems.size(); i++){
            for(int n = 0; n < WoXueApplication.classesItems.get(i).getClasses().size(); n++){
                isSelectMap.put(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode(),false);
            }
        }
    }

    //回调的handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the toggled classCode; what 0 marks it selected and 1 unselected,
            // while any other value is ignored. Either handled case recomputes the total.
            switch (msg.what) {
                case 0:   //选中
                    // The map entry for the code is replaced with the new state.
                    isSelectMap.remove(msg.obj.toString());
                    isSelectMap.put(msg.obj.toString(), true);
                    CalculationPrice();
                    break;
                case 1:  //取消选中
                    isSelectMap.remove(msg.obj.toString());
                    isSelectMap.put(msg.obj.toString(), false);
                    CalculationPrice();
                    break;
            }
        }
    };

    @OnClick(R.id.continue_class_submit)
    public void submitButtonClick(View view){
        // flag records whether at least one class is selected; the code list is forwarded only
        // when it is set.
        boolean flag = false;
        StringBuffer stringBuffer = new StringBuffer();
        // Builds a JSON-style array of the selected codes in list order, e.g. A1 and C3 selected
        // give ["A1","C3"] once the trailing comma is dropped and the bracket closed.
        stringBuffer.append("[");
        for(int i =0; i < WoXueApplication.classesItems.size(); i++){
            for(int n = 0; n < WoXueApplication.classesItems.get(i).getClasses().size(); n++){
                if(isSelectMap.get(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode())){
                    flag = true;
                    stringBuffer.append("\"");
                    stringBuffer.append(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode());
                    stringBuffer.append("\"");
                    stringBuffer.append(",");
                }
            }
        }

        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        stringBuffer.append("]");

        if(flag){
            // ConfirmOrderActivity receives the array string under the key classCodeList through
            // sendBundle.
            sendBundle.putString("classCodeList",stringBuffer.toString());
            pullInActivity(ConfirmOrderActivity.class);
        }
        else {
            alert(getString(R.string.shopping_cart_empty));
        }

    }

    /**
     * Toggles between selecting and clearing every class: the adapter's row states and isSelectMap
     * are both set to the same value, then CalculationPrice refreshes the total and icon. Nothing
     * happens when classesItems is null.
     */
    @OnClick(R.id.continue_select_all)
    public void electAllClick(View view){
        if(WoXueApplication.classesItems != null){
            if(!is_selectAll){
                is_selectAll = true;
                if(classAdapter != null){
                    classAdapter.setSelectAll(true);
                }
                for(int i =0; i < WoXueApplication.classesItems.size(); i++){
                    for(int n = 0; n < WoXueApplication.classesItems.get(i).getClasses().size(); n++){
                        isSelectMap.remove(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode());
                        isSelectMap.put(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode(), true);
                    }
                }
            }
            else {
                is_selectAll = false;
                if(classAdapter != null){
                    classAdapter.setSelectAll(false);
                }
                for(int i =0; i < WoXueApplication.classesItems.size(); i++){
                    for(int n = 0; n < WoXueApplication.classesItems.get(i).getClasses().size(); n++){
                        isSelectMap.remove(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode());
                        isSelectMap.put(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode(), false);
                    }
                }
            }
            CalculationPrice();
        }


    }

    /**计算价格*/
    private void CalculationPrice(){
        // Sums the fee strings, parsed as integers, of the selected classes; flag stays true only
        // when no class is unselected. Example: fees "100" and "200" with only the first selected
        // give a sum of 100 and flag false.
        int sum = 0;
        boolean flag = true; //判断还是否有未选中的
        for(int i = 0; i < WoXueApplication.classesItems.size(); i++){
            for(int n = 0; n < WoXueApplication.classesItems.get(i).getClasses().size(); n++){
                if(isSelectMap.get(WoXueApplication.classesItems.get(i).getClasses().get(n).getClassCode())){
                    sum = sum + Integer.valueOf(WoXueApplication.classesItems.get(i).getClasses().get(n).getFee());
                }
                else {
                    flag = false;
                }

            }
        }
        // Brings the icon and is_selectAll in line with the map: a manual deselection after
        // select-all clears both, and selecting the last remaining class row by row turns
        // select-all on.
        if(is_selectAll){
            iv_selectAll.setImageResource(R.drawable.check_icon_true);

            if(!flag){
                iv_selectAll.setImageResource(R.drawable.check_icon_false);
                is_selectAll = false;
            }
        }else {

            iv_selectAll.setImageResource(R.drawable.check_icon_false);

            if(flag){
                iv_selectAll.setImageResource(R.drawable.check_icon_true);
                is_selectAll = true;
            }
        }

        // Shown as the yuan sign followed by the integer sum, e.g. ￥100.
        tv_sum.setText("￥"+sum);
    }

    /**
     * Shows the tip layout in a CustomDialog whose only button closes it.
     */
    private void showCheckEnroll(){
        View contentView = LinearLayout.inflate(ContinueClassActivity.this,R.layout.dialog_continue_class_tip,null);
        CustomDialog customDialog = new CustomDialog.Builder(ContinueClassActivity.this)
                .setContentView(contentView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        customDialog.show();

    }

    /**
     * Asks the enrollment check service about the given comma-joined class codes for the stored
     * student and school; token, school id and student code come from shared preferences and are
     * empty strings when unset.
     */
    private void getCheckEnroll(String classCodes){
        String urlString = "http://mdm.school.example//1/student/class/check_enroll";
        String appId = "YOUR_APP_ID";
        String accessToken = SharedPreferencesUtils.getPrefString(ContinueClassActivity.this,"ACCESSTOKEN","");
        String schoolId = SharedPreferencesUtils.getPrefString(ContinueClassActivity.this,"SCHOOLID","");
        String studentCodes = SharedPreferencesUtils.getPrefString(ContinueClassActivity.this,"STUDENTCODE","");

        // The values travel in the query string of a GET request, with classCodes appended as
        // given, commas included.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(urlString);
        stringBuffer.append("?");
        stringBuffer.append("accessToken="+accessToken);
        stringBuffer.append("&appId="+appId);
        stringBuffer.append("&schoolId="+schoolId);
        stringBuffer.append("&classCodes="+classCodes);
        stringBuffer.append("&studentCodes="+studentCodes);
        Log.d("onSuccess", "onSuccessonSuccess : " + urlString);
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken",accessToken);
        params.addBodyParameter("appId",appId);
        params.addBodyParameter("schoolId","'"+schoolId+"'");
        params.addBodyParameter("classCodes",classCodes);
        params.addBodyParameter("studentCodes",studentCodes);

        HttpUtils http = new HttpUtils();
        // The project HttpUtils runs the GET and is given the loading text to display while it
        // waits.
        http.HttpRequestByGet(ContinueClassActivity.this, getResources().getString(R.string.loading),stringBuffer.toString(), new IRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                Log.d("onSuccess", "onSuccessonSuccess : " + responseInfo);
                // The body is parsed as a list of CheckEnrollItem; the adapter gets it only when
                // parsing gave a list and the adapter exists.
                checkEnrollItems = JsonUtil.fromJson(responseInfo,new TypeToken<List<CheckEnrollItem>>() {}.getType());
                if(checkEnrollItems != null && classAdapter != null){
                    Log.d("onSuccess", "onSuccessonSuccess : " + checkEnrollItems.size());
                    classAdapter.setCheckEnroll(checkEnrollItems);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed check is only logged, so the list keeps showing without enrollment
                // data.
                Log.d("onSuccess", "onSuccessonSuccess : " + e + " : " + s);
            }
        });
    }
}
