/*
 * Shows the classes that match search filters handed over by the previous screen. initData reads
 * the filter codes from receiveBundle, posts them with the stored access token to the search
 * endpoint, and parses the JSON reply into classesItems. initView binds classesItems to the list
 * through SearchResultAdapter. On a row tap it copies that class's identifiers into sendBundle and
 * opens CourseDetailActivity. onCreate calls initView right after initData starts the request, and
 * onSuccess calls it again once results arrive, which rebuilds the list with the parsed data. The
 * cart badge is refreshed from a shared counter on every resume.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.adapter.SearchResultAdapter;
import cn.drasato.woxue.student.bean.ClassDescribe;
import cn.drasato.woxue.student.bean.ClassesItem;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {
    List<ClassDescribe> describes;

    @ViewInject(R.id.search_result_list)
    ListView lv_result;

    @ViewInject(R.id.search_class_is_null)
    RelativeLayout rl_searchResultNull;

    LoadingDialog mDialog;

    SearchResultAdapter searchResultAdapter;

    /**
     * Parsed search results; null until a reply has been parsed, and replaced by each successful
     * reply.
     */
    List<ClassesItem> classesItems;

    /**
     * Filter codes copied from receiveBundle in initData and sent unchanged as body parameters; a
     * missing key leaves the field null.
     */
    String deptCode;
    String gradeCode;
    String subjectCode;
    String schoolAreaCode;
    String quarterCode;
    String schoolId;

    @ViewInject(R.id.shopping_cart_fl)
    FrameLayout fl_shopping;

    @ViewInject(R.id.shopping_cart_number)
    TextView tv_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true,R.string.search_result);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initShoppingCartData();
    }

    private void initData() {
        schoolId=receiveBundle.getString("schoolId");
        deptCode=receiveBundle.getString("deptCode");
        gradeCode=receiveBundle.getString("gradeCode");
        subjectCode=receiveBundle.getString("subjectCode");
        schoolAreaCode=receiveBundle.getString("schoolAreaCode");
        quarterCode=receiveBundle.getString("quarterCode");

        RequestParams params = new RequestParams();

        // Falls back to an empty token when none has been stored, so the request is still sent.
        String accessToken= SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
        String appId= "202";
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("appId", appId);
        params.addBodyParameter("schoolId", schoolId);

        params.addBodyParameter("deptCode",deptCode);
        params.addBodyParameter("gradeCode",gradeCode);
        params.addBodyParameter("subjectCode",subjectCode);
        params.addBodyParameter("schoolAreaCode",schoolAreaCode);
        params.addBodyParameter("quarterCode",quarterCode);

        LogUtil.d("HTTP","appId : "+appId+" schoolId : "+schoolId+" deptCode : "
                +deptCode+" gradeCode : "+gradeCode+" subjectCode : "+subjectCode+" schoolAreaCode : "+schoolAreaCode
                +" quarterCode : "+quarterCode);
        String urlString="http://api.example//1/student/classes/search_result";
        // Dismissed in both callbacks; on success this happens only after the view has been
        // updated.
        mDialog = new LoadingDialog(this);
        mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
        HttpUtils http=new HttpUtils();
        http.HttpRequestByPost(this, getResources().getString(R.string.loading),urlString,params, new IRequestCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.d("HTTP", "getClasses=" + s);
                    // Gson needs the anonymous TypeToken subclass to keep the List<ClassesItem>
                    // element type at runtime, so the reply is parsed as a JSON array of class
                    // objects.
                    classesItems = JsonUtil.fromJson(s, new TypeToken<List<ClassesItem>>() {
                    }.getType());
                // A null or empty result shows the empty-state layout and skips rebuilding, so the
                // list keeps the adapter it already has.
                if (classesItems == null||classesItems.size()==0){
                    rl_searchResultNull.setVisibility(View.VISIBLE);
                }else {

                    // Rebuilds the adapter so the list shows the newly parsed classesItems.
                    initView();
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtil.d("HTTP", "getClasses=" + e + " : " + s);
                mDialog.dismiss();
            }
            });
    }

    private void initView() {
        // The adapter is given the current classesItems reference; a later reply assigns a new
        // list, so initView must run again to show it.
        searchResultAdapter=new SearchResultAdapter(this,classesItems);
        lv_result.setAdapter(searchResultAdapter);
        fl_shopping.setVisibility(View.VISIBLE);
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries are looked up by the tapped position, so list rows must map one-to-one
                // onto classesItems.
                sendBundle.putString("userId","");
                sendBundle.putString("ClassCode",classesItems.get(position).getClassCode());
                // A class with no teachers sends an empty teacherCode; otherwise the first
                // teacher's code is sent, e.g. teachers [A, B] send A's code.
                sendBundle.putString("teacherCode",classesItems.get(position).getTeachers().size()==0?"":classesItems.get(position).getTeachers().get(0).getTeacherCode());
                sendBundle.putString("schoolId",classesItems.get(position).getSchoolId());
                pullInActivity(CourseDetailActivity.class);
            }
        });
    }

    private void initShoppingCartData() {
        // Concatenating an empty string turns the shared counter into text, e.g. 3 becomes "3".
        // This runs from onResume, so count changes made on other screens appear when this one
        // returns to the front.
        tv_number.setText(WoXueApplication.shoppingcar+"");
    }

    /**
     * xUtils binds this handler to the cart frame when ViewUtils.inject runs in onCreate.
     */
    @OnClick(R.id.shopping_cart_fl)
    public void shoppingCartClick(View v){
        pullInActivity(ShoppingCartActivity.class);
    }

}
