/*
 * Shows a drop-down list of classes to filter messages by, starting with an all-messages entry.
 * The first showPopupWindow call also posts a request for the user's classes and appends each
 * returned class, even while the popup is already showing. The classes list and the adapter are
 * filled in the same order, so a clicked position maps straight to its class. That class's code
 * and name then go to AfterClickInterface.
 */
package cn.drasato.woxue.student.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.MyClassItem;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页标题下的班级选择：“全部消息”和我的各个班级，选中后调用 AfterClickInterface
 */
public class PopupWindow_Message extends PopupWindow {

    public interface AfterClickInterface {
        void afterClick(String classId, String className);
    }

    private final Activity context;
    /**
     * Kept in step with the adapter's rows: index i here is row i in the list.
     */
    private final List<MyClassItem> classes = new ArrayList<MyClassItem>();
    private final ArrayAdapter<String> adapter;
    /**
     * Set only after a response parses without error, so a failed or unparsable load is requested
     * again on the next show.
     */
    private boolean loaded;

    public PopupWindow_Message(Activity context, View popView, final AfterClickInterface afterClick) {
        // The final true makes the popup focusable.
        super(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(true);
        adapter = new ArrayAdapter<String>(context, R.layout.item_popupwindow_message, R.id.popup_class_name);
        MyClassItem all = new MyClassItem();
        // The all-messages row passes code "0" to afterClick.
        all.setClassCode("0");
        all.setClassName(context.getString(R.string.message_all));
        classes.add(all);
        adapter.add(all.getClassName());
        ListView list = (ListView) popView.findViewById(R.id.popup_class_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                afterClick.afterClick(classes.get(position).getClassCode(), classes.get(position).getClassName());
            }
        });
    }

    public void showPopupWindow(View anchor) {
        // The request is asynchronous, so the popup first opens with whatever is already loaded,
        // at least the all-messages entry.
        if (!loaded) {
            loadClasses();
        }
        showAsDropDown(anchor);
    }

    /** 我的班级（按季度分组），逐组加到“全部消息”之后 */
    private void loadClasses() {
        RequestParams params = new RequestParams();
        // The token and user id come from shared preferences, empty when absent.
        params.addBodyParameter("accessToken", SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", ""));
        params.addBodyParameter("appId", "202");
        params.addBodyParameter("userId", SharedPreferencesUtils.getPrefString(context, "USERID", ""));
        params.addBodyParameter("classState", "0");
        new HttpUtils().HttpRequestByPost(context, null, "http://data.example//1/student/classes/", params,
                new IRequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Expects a JSON array of groups, each with a classes array whose
                            // items carry classCode, className and schoolId; any missing key
                            // throws JSONException.
                            JSONArray groups = new JSONArray(response);
                            for (int i = 0; i < groups.length(); i++) {
                                JSONArray items = groups.getJSONObject(i).getJSONArray("classes");
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject item = items.getJSONObject(j);
                                    MyClassItem mc = new MyClassItem();
                                    mc.setClassCode(item.getString("classCode"));
                                    mc.setClassName(item.getString("className"));
                                    mc.setSchoolId(item.getString("schoolId"));
                                    classes.add(mc);
                                    adapter.add(mc.getClassName());
                                }
                            }
                            // If parsing stops partway, the classes already appended stay in both
                            // lists while loaded remains false.
                            loaded = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, and loaded stays false.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }
}
