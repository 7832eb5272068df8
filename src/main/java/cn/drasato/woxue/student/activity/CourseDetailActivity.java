/*
 * Loads and shows one class's details. The class code arrives in receiveBundle under ClassCode, an
 * analytics event is logged, and a POST request fetches the details. The response is parsed into
 * CourseDetails, and when that succeeds initView fills the name, address, date range, time slot
 * and the teacher and student grids. The loading dialog is closed on success and on failure alike.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.StudentItemAdapter;
import cn.drasato.woxue.student.adapter.TeacherItemAdapter;
import cn.drasato.woxue.student.bean.CourseDetails;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.TimeUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 课程详细情况
 *
 */
@ContentView(R.layout.activity_course_details)
public class CourseDetailActivity extends BaseActivity {
    @ViewInject(R.id.course_details_name) TextView tv_name;   //课程名称
    @ViewInject(R.id.course_details_address) TextView tv_address;  //地址
    @ViewInject(R.id.course_details_time) TextView tv_date;    //上课时间
    @ViewInject(R.id.tv_classroom_sprinttime) TextView tv_time; //时间段
    @ViewInject(R.id.course_details_teacher_grid) GridView gv_teachers;  //老师布局
    @ViewInject(R.id.course_details_student_grid) GridView gv_students;   //学生布局
    @ViewInject(R.id.course_details_student_title) TextView tv_studentTitle;
    @ViewInject(R.id.course_details_teacher_title) TextView tv_teacherTitle;
    CourseDetails courseDetails;
    String classCode;

    TeacherItemAdapter teacherItemAdapter; //老师布局adapter
    StudentItemAdapter studentItemAdapter; //学生布局adapter
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.course_details);

        // Without a ClassCode no request is made and the screen keeps its empty layout.
        classCode = (String)receiveBundle.get("ClassCode");

        // Records the banjixinxi event with Umeng analytics each time the screen is created.
        MobclickAgent.onEvent(this,"banjixinxi");

        if(classCode != null){
            initData();
        }


    }

    /**请求网络数据*/
    private void initData(){
        // Sends the token and school id from shared preferences, which are empty strings when
        // unset, together with the class code as POST body parameters.
        String urlString = "http://mdm.school.example//1/lesson/";
        String accessToken = SharedPreferencesUtils.getPrefString(CourseDetailActivity.this, "ACCESSTOKEN", "");
        String schoolId = SharedPreferencesUtils.getPrefString(CourseDetailActivity.this, "SCHOOLID", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("appId", "YOUR_APP_ID");
        params.addBodyParameter("schoolId", schoolId);
        params.addBodyParameter("classCode", classCode);
        // A new LoadingDialog is shown before the request and dismissed in both callbacks.
        mDialog = new LoadingDialog(CourseDetailActivity.this);
        mDialog.show(LoadingDialog.LoadingType.LOADING,getResources().getString(R.string.loading));

        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(CourseDetailActivity.this,getResources().getString(R.string.loading),urlString, params, new IRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                LogUtil.d("responseresponseresponse", "response : " + responseInfo);
                // A response that does not parse to CourseDetails leaves the views as laid out and
                // only closes the dialog.
                courseDetails = JsonUtil.fromJson(responseInfo,CourseDetails.class);
                LogUtil.d("courseDetails", "courseDetails : " + courseDetails);
                if(courseDetails != null){
                    initView();
                }

                // Dismissed after initView, so the dialog stays up while the views are filled.
                mDialog.dismiss();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                mDialog.dismiss();
            }
        });

    }

    /**填充数据*/
    private void initView(){
        tv_name.setText(courseDetails.getClassName());
        tv_address.setText(courseDetails.getPrintAddress());
        // The start and end strings are each reformatted into the year 年 month 月 day 日 pattern and
        // joined with " - ".
        tv_date.setText(TimeUtils.stringToString(courseDetails.getClassStartTime(),"yyyy 年 MM 月 dd 日")+" - "
                +TimeUtils.stringToString(courseDetails.getClassEndTime(),"yyyy 年 MM 月 dd 日"));
        tv_time.setText(courseDetails.getClassSprintTime());

        // Section titles carry the list sizes, e.g. two teachers give 主讲老师 followed by a tab and
        // (2); the grids then get adapters over the same lists.
        tv_teacherTitle.setText("主讲老师 \t("+courseDetails.getTeachers().size()+")");
        tv_studentTitle.setText("课堂同学\t("+courseDetails.getStudents().size()+")");

        teacherItemAdapter = new TeacherItemAdapter(CourseDetailActivity.this, courseDetails.getTeachers());
        studentItemAdapter = new StudentItemAdapter(CourseDetailActivity.this, courseDetails.getStudents());
        gv_teachers.setAdapter(teacherItemAdapter);
        gv_students.setAdapter(studentItemAdapter);
    }
}
