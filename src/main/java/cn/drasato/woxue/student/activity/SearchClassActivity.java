/*
 * Lets a student pick four class-search conditions (grade, subject, district with campus, quarter)
 * from wheel pickers in a bottom popup, then opens SearchResultActivity with their codes. onCreate
 * calls getConditionData, which fetches the condition lists, fills the name arrays, the
 * district-to-campus map and the default picks, then calls firstView to paint the rows. A row
 * click opens showChoosePopup for one condition type; its wheel listeners write the chosen names
 * into the mCurrent* fields, and confirming a grade reloads the lists using that grade's dept
 * code. submitClick maps the chosen names back to codes through searchCondition. All of these
 * share searchCondition, the name arrays, the map, the mCurrent* strings and the isFirst flag.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.CityAreasEntity;
import cn.drasato.woxue.student.bean.GradesEntitiy;
import cn.drasato.woxue.student.bean.QuartersEntity;
import cn.drasato.woxue.student.bean.SchoolAreas;
import cn.drasato.woxue.student.bean.SearchCondition;
import cn.drasato.woxue.student.bean.SubjectsEntity;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

@ContentView(R.layout.activity_search_class)
public class SearchClassActivity extends BaseActivity {


    GestureDetector mGesture;
    @ViewInject(R.id.search_class_grades_rl)
    RelativeLayout rl_grades;
    @ViewInject(R.id.search_class_subjects_rl)
    RelativeLayout rl_subjects;
    @ViewInject(R.id.search_class_city_rl)
    RelativeLayout rl_city;
    @ViewInject(R.id.search_class_quarte_rl)
    RelativeLayout rl_quarte;
    @ViewInject(R.id.search_class_submit)
    RelativeLayout rl_submit;

    /**
     * Indicator arrows are hidden on the first paint and shown only for conditions that already
     * have a value.
     */
    @ViewInject(R.id.search_class_grades_indicating)
    ImageView iv_grades;
    @ViewInject(R.id.search_class_subjects_indicating)
    ImageView iv_subjects;
    @ViewInject(R.id.search_class_city_indicating)
    ImageView iv_city;
    @ViewInject(R.id.search_class_quarte_indicating)
    ImageView iv_quarte;

    @ViewInject(R.id.search_class_grades)
    TextView tv_grades;
    @ViewInject(R.id.search_class_subjects)
    TextView tv_subjects;
    @ViewInject(R.id.search_class_city)
    TextView tv_city;
    @ViewInject(R.id.search_class_quarte)
    TextView tv_quarte;

    /**
     * Prompt labels are switched to black by firstView once the grade wheel has been turned.
     */
    @ViewInject(R.id.search_class_grades_remind)
    TextView tv_gradesRemind;
    @ViewInject(R.id.search_class_subjects_remind)
    TextView tv_subjectsRemind;
    @ViewInject(R.id.search_class_city_remind)
    TextView tv_cityRemind;
    @ViewInject(R.id.search_class_quarte_remind)
    TextView tv_quadesRemind;

    /**
     * Condition type codes select which wheels showChoosePopup builds; TYPE_GRADES is also sent as
     * the search type when a grade is confirmed, giving the same "1" used on the initial load.
     */
    private int TYPE_GRADES = 1;
    private int TYPE_SUBJECTS = 2;
    private int TYPE_CITY = 3;
    private int TYPE_QUARTE = 4;


    /**
     * Display names in server order, so wheel position n is entry n of the matching
     * searchCondition list. The grade confirm handler relies on this to read the dept code. Each
     * array stays null until a successful response brings a non-empty list.
     */
    protected String[] mGradesDatas;
    protected String[] mSubjectsDatas;
    protected String[] mCityDatas;
    protected String[] mQuarteDatas;

    String address, phone, name, street, postcode;
    /**
     * A new dialog is created on every load and dismissed in both callbacks.
     */
    LoadingDialog mDialog;

    /**
     * Last parsed server response; null until the first success and replaced on every reload.
     */
    SearchCondition searchCondition;
    /**
     * Stays true until the grade wheel is turned. While true, the default grade is applied, the
     * grade row triggers a reload, and firstView paints only the conditions that have values.
     */
    boolean isFirst = true;

    /**
     * Looked up again from each newly inflated popup. Single-list conditions use only the province
     * wheel, the district picker adds the city wheel for campuses, and the district wheel is
     * always hidden here.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    /**
     * Created once and reused; each showChoosePopup call swaps in a new content view.
     */
    private PopupWindow popupWindow;

    /**
     * Maps a district name to its campus names. It is refilled on each load, where put overwrites
     * names seen again, but keys from earlier loads are never removed.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    private RelativeLayout rl_cancel;
    private RelativeLayout rl_confirm;

    /**
     * Selections are held as display names, with "" meaning not chosen. submitClick turns them
     * back into codes by name equality, so if two entries share a name, the first one wins.
     */
    protected String mCurrentGrades = "";
    protected String mCurrentSubjects = "";
    protected String mCurrentCityAreas = "";
    protected String mCurrentCitySchool = "";
    protected String mCurrentQuarte = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.search_choose_class);
        // The initial load uses search type "1" and value "0", the same pair that the cancel
        // button and the grade row send to reload.
        getConditionData("1", "0");
    }

    /**
     * 查询搜索条件并初始化
     */
    private void getConditionData(final String searchType, final String searchValue) {
        // Missing preferences come back as "" and are still appended to the query.
        String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
        String schoolId = SharedPreferencesUtils.getPrefString(this, "SCHOOLID", "");
        String studentCode = SharedPreferencesUtils.getPrefString(this, "STUDENTCODE", "");
        mDialog = new LoadingDialog(this);
        mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));

        // Every value is appended to the query string as-is.
        String urlString = "http://mdm.example//1/student/classes/search_condition" +
                "?accessToken=" + accessToken + "&appId=" + "YOUR_APP_ID" + "&schoolId=" + schoolId +
                "&searchType=" + searchType + "&searchValue=" + searchValue + "&studentCode=" + studentCode;
        HttpUtils http = new HttpUtils();
        http.HttpRequestByGet(this, getResources().getString(R.string.loading), urlString, new IRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.d("SearchCondition", "response : " + response);
                //解析字符串 并传值
                searchCondition = JsonUtil.fromJson(response, SearchCondition.class);
                if (searchCondition != null) {
                    // The default grade is taken only while isFirst holds, so a reload after the
                    // user turned the grade wheel keeps their pick. For example, if
                    // defaultGradeCode equals the code of entry 2, mCurrentGrades becomes entry
                    // 2's name.
                    if (searchCondition.getGrades().size() != 0) {
                        mGradesDatas = new String[searchCondition.getGrades().size()];
                        for (int i = 0; i < searchCondition.getGrades().size(); i++) {
                            mGradesDatas[i] = searchCondition.getGrades().get(i).getGradeName();
                            if (isFirst)
                                if (searchCondition.getGrades().get(i).getGradeCode().equals(searchCondition.getDefaultGradeCode())) {
                                    mCurrentGrades = searchCondition.getGrades().get(i).getGradeName();
                                }
                        }
                    }
                    // Unlike grades, the default subject is applied on every load and replaces a
                    // previous pick whenever some code matches the default. If none matches, the
                    // old value stays.
                    if (searchCondition.getSubjects().size() != 0) {
                        mSubjectsDatas = new String[searchCondition.getSubjects().size()];
                        for (int i = 0; i < searchCondition.getSubjects().size(); i++) {
                            mSubjectsDatas[i] = searchCondition.getSubjects().get(i).getSubjectName();
                            if (searchCondition.getSubjects().get(i).getSubjectCode().equals(searchCondition.getDefaultSubjectCode())) {
                                mCurrentSubjects = searchCondition.getSubjects().get(i).getSubjectName();
                            }

                        }
                    }
                    if (searchCondition.getCityAreas().size() != 0) {
                        // a reload keeps the district of the campus picked; the first one is the default
                        if (mCurrentCityAreas.equals(""))
                            mCurrentCityAreas = searchCondition.getCityAreas().get(0).getCityAreaName();
                        // Each district's campus names go into mCitisDatasMap under the district
                        // name; the campus wheel is fed from this map.
                        mCityDatas = new String[searchCondition.getCityAreas().size()];
                        for (int i = 0; i < searchCondition.getCityAreas().size(); i++) {
                            mCityDatas[i] = searchCondition.getCityAreas().get(i).getCityAreaName();
                            String[] distrinctNameArray = new String[searchCondition.getCityAreas().get(i).getSchoolAreas().size()];
                            for (int n = 0; n < searchCondition.getCityAreas().get(i).getSchoolAreas().size(); n++) {
                                distrinctNameArray[n] = searchCondition.getCityAreas().get(i).getSchoolAreas().get(n).getSchoolAreaName();
                            }
                            mCitisDatasMap.put(searchCondition.getCityAreas().get(i).getCityAreaName(), distrinctNameArray);
                        }
                    }
                    // The quarter default is applied on every load by the same code match used for
                    // subjects.
                    if (searchCondition.getQuarters().size() != 0) {
                        mQuarteDatas = new String[searchCondition.getQuarters().size()];
                        for (int i = 0; i < searchCondition.getQuarters().size(); i++) {
                            mQuarteDatas[i] = searchCondition.getQuarters().get(i).getQuarterName();
                            if (searchCondition.getQuarters().get(i).getQuarterCode().equals(searchCondition.getDefaultQuarterCode())) {
                                mCurrentQuarte = searchCondition.getQuarters().get(i).getQuarterName();
                            }
                        }
                    }

                }

                // Painting happens before the dialog closes, and it runs even when the response
                // could not be parsed.
                firstView(isFirst);
                mDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the previous lists stay in place, and the server's message is shown.
                mDialog.dismiss();
                alert(s);
            }
        });
    }

    /**
     * firstView(true) paints only what has a value. Each non-empty condition gets its text and a
     * gray arrow. The submit button turns green only when all four are set, including the campus,
     * which the load itself never fills; only a wheel pick made while isFirst is still true can
     * set it.
     */
    private void firstView(boolean isfirst) {
        if (isfirst) {
            iv_grades.setVisibility(View.INVISIBLE);
            iv_subjects.setVisibility(View.INVISIBLE);
            iv_city.setVisibility(View.INVISIBLE);
            iv_quarte.setVisibility(View.INVISIBLE);
            if (!mCurrentGrades.equals("")) {
                tv_grades.setText(mCurrentGrades);
                iv_grades.setVisibility(View.VISIBLE);
                iv_grades.setBackgroundResource(R.drawable.indicating_left_gray);
            }
            if (!mCurrentSubjects.equals("")) {
                tv_subjects.setText(mCurrentSubjects);
                iv_subjects.setVisibility(View.VISIBLE);
                iv_subjects.setBackgroundResource(R.drawable.indicating_left_gray);
            }
            if (!mCurrentCityAreas.equals("")) {
                tv_city.setText(mCurrentCityAreas);
                iv_city.setVisibility(View.VISIBLE);
                iv_city.setBackgroundResource(R.drawable.indicating_left_gray);
            }
            if (!mCurrentQuarte.equals("")) {
                tv_quarte.setText(mCurrentQuarte);
                iv_quarte.setVisibility(View.VISIBLE);
                iv_quarte.setBackgroundResource(R.drawable.indicating_left_gray);
            }
            if (!mCurrentGrades.equals("") && !mCurrentSubjects.equals("") && !mCurrentCitySchool.equals("") && !mCurrentQuarte.equals("")) {
                rl_submit.setBackgroundResource(R.drawable.ic_remain_num_green);
            }
        } else {
            tv_grades.setTextColor(this.getResources().getColor(R.color.black));
            tv_gradesRemind.setTextColor(this.getResources().getColor(R.color.black));
            tv_subjectsRemind.setTextColor(this.getResources().getColor(R.color.black));
            tv_cityRemind.setTextColor(this.getResources().getColor(R.color.black));
            tv_quadesRemind.setTextColor(this.getResources().getColor(R.color.black));
            iv_grades.setVisibility(View.VISIBLE);
            iv_subjects.setVisibility(View.VISIBLE);
            iv_city.setVisibility(View.VISIBLE);
            iv_quarte.setVisibility(View.VISIBLE);
            tv_grades.setText(mCurrentGrades);
            tv_subjects.setText(mCurrentSubjects);
            tv_city.setText(mCurrentCitySchool.equals("") ? mCurrentCityAreas : mCurrentCitySchool);
            tv_quarte.setText(mCurrentQuarte);
        }
    }

    //选择年级
    @OnClick(R.id.search_class_grades_rl)
    public void searchGradesClick(View view) {
        // While isFirst holds, a reload is started first, and the popup is then built from
        // whatever searchCondition holds at that moment.
        if (isFirst)
            getConditionData("1", "0");
        if (searchCondition != null)
            if (searchCondition.getGrades().size() != 0) {
                showChoosePopup(TYPE_GRADES);
            }
    }

    @OnClick(R.id.search_class_subjects_rl)
    public void searchSubjectsClick(View view) {
        // Each of the other rows opens its picker only after a successful load with a non-empty
        // list for that condition.
        if (searchCondition != null)
            if (searchCondition.getSubjects().size() != 0) {
                showChoosePopup(TYPE_SUBJECTS);
            }
    }

    @OnClick(R.id.search_class_city_rl)
    public void searchCityClick(View view) {
        if (searchCondition != null)
            if (searchCondition.getCityAreas().size() != 0) {
                showChoosePopup(TYPE_CITY);
            }
    }

    @OnClick(R.id.search_class_quarte_rl)
    public void searchQuarteClick(View view) {
        if (searchCondition != null)
            if (searchCondition.getQuarters().size() != 0) {
                showChoosePopup(TYPE_QUARTE);
            }
    }

    @OnClick(R.id.search_class_submit)
    public void submitClick(View view) {
        // If any of the four selections is blank, the tap does nothing.
        if (mCurrentGrades.equals("") || mCurrentSubjects.equals("") || mCurrentCitySchool.equals("") || mCurrentQuarte.equals("")) {

        } else {
            String schoolId, deptCode, gradeCode, subjectCode, schoolAreaCode, quarterCode;
            // Every code starts as "", so a name that matches no entry leaves its code blank and
            // is caught by the checks below.
            schoolId = deptCode = gradeCode = subjectCode = schoolAreaCode = quarterCode = "";
            if (searchCondition != null) {
                for (int i = 0; i < searchCondition.getGrades().size(); i++) {
                    if (mCurrentGrades.equals(searchCondition.getGrades().get(i).getGradeName())) {
                        deptCode = searchCondition.getGrades().get(i).getDeptCode();
                        gradeCode = searchCondition.getGrades().get(i).getGradeCode();
                        break;
                    }
                }
                for (int i = 0; i < searchCondition.getSubjects().size(); i++) {
                    if (mCurrentSubjects.equals(searchCondition.getSubjects().get(i).getSubjectName())) {
                        subjectCode = searchCondition.getSubjects().get(i).getSubjectCode();
                        break;
                    }
                }
                // The campus is searched only inside the district matching mCurrentCityAreas. The
                // break leaves only the campus loop, and both schoolAreaCode and schoolId come
                // from the matched campus.
                for (int i = 0; i < searchCondition.getCityAreas().size(); i++) {
                    if (mCurrentCityAreas.equals(searchCondition.getCityAreas().get(i).getCityAreaName())) {
                        for (int n = 0; n < searchCondition.getCityAreas().get(i).getSchoolAreas().size(); n++) {
                            if (mCurrentCitySchool.equals(searchCondition.getCityAreas().get(i).getSchoolAreas().get(n).getSchoolAreaName())) {
                                schoolAreaCode = searchCondition.getCityAreas().get(i).getSchoolAreas().get(n).getSchoolAreaCode();
                                schoolId = searchCondition.getCityAreas().get(i).getSchoolAreas().get(n).getSchoolId();
                                break;
                            }
                        }
                    }
                }
                for (int i = 0; i < searchCondition.getQuarters().size(); i++) {
                    if (mCurrentQuarte.equals(searchCondition.getQuarters().get(i).getQuarterName())) {
                        quarterCode = searchCondition.getQuarters().get(i).getQuarterCode();
                        break;
                    }
                }
                // Checks run in a fixed order (grade, subject, campus, quarter), and the first
                // blank code stops the submit with its prompt.
                if (gradeCode.equals("")) {
                    alert("年级未选");
                    return;
                }
                if (subjectCode.equals("")) {
                    alert("科目未选");
                    return;
                }
                if (schoolAreaCode.equals("")) {
                    alert("校区未选");
                    return;
                }
                if (quarterCode.equals("")) {
                    alert("季节未选");
                    return;
                }
                // The six codes are stored in sendBundle under these keys before pullInActivity is
                // called with SearchResultActivity.
                sendBundle.putString("schoolId", schoolId);
                sendBundle.putString("deptCode", deptCode);
                sendBundle.putString("gradeCode", gradeCode);
                sendBundle.putString("subjectCode", subjectCode);
                sendBundle.putString("schoolAreaCode", schoolAreaCode);
                sendBundle.putString("quarterCode", quarterCode);
                pullInActivity(SearchResultActivity.class);
            }
        }
    }

    private void showChoosePopup(final int showType) {
        // A new layout is inflated on every call, so listeners added to earlier wheels do not
        // carry over.
        View view = View.inflate(this, R.layout.popup_window_choose_address, null);

        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
        rl_cancel = (RelativeLayout) view.findViewById(R.id.popup_window_cancel);
        rl_confirm = (RelativeLayout) view.findViewById(R.id.popup_window_confirm);

        // Cancel closes the popup and reloads with the initial pair, but it does not clear
        // selections that the wheel listeners already recorded.
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getConditionData("1", "0");
            }
        });
        // Confirm acts only for grades: it reloads conditions with the dept code of the grade
        // under the wheel as the search value. For other types, the choice was already stored
        // while scrolling, so confirm just closes the popup.
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (showType == TYPE_GRADES) {
                    int pCurrent = mViewProvince.getCurrentItem();
                    String deptCode = searchCondition.getGrades().get(pCurrent).getDeptCode();
                    getConditionData(String.valueOf(TYPE_GRADES), deptCode);
                }
            }
        });

        // The wheel always opens on item 0, and a value is recorded only when the wheel moves.
        // Confirming without scrolling keeps the old mCurrentGrades, yet the reload then uses item
        // 0's dept code. Turning the wheel clears isFirst, which switches firstView to the full
        // repaint.
        if (showType == TYPE_GRADES) {
            mViewCity.setVisibility(View.GONE);
            mViewDistrict.setVisibility(View.GONE);
            mViewProvince.setVisibleItems(7);
            mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mGradesDatas));
            mViewProvince.setCurrentItem(0);
            mViewProvince.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    tv_grades.setText(mGradesDatas[newValue]);
                    mCurrentGrades = mGradesDatas[newValue];
                    isFirst = false;
                }
            });

        }
        // Subjects work like grades, with no reload on confirm and no change to isFirst.
        if (showType == TYPE_SUBJECTS) {
            mViewCity.setVisibility(View.GONE);
            mViewDistrict.setVisibility(View.GONE);
            mViewProvince.setVisibleItems(7);
            mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mSubjectsDatas));
            mViewProvince.setCurrentItem(0);
            mViewProvince.setClickable(true);
            mViewProvince.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    tv_subjects.setText(mSubjectsDatas[newValue]);
                    mCurrentSubjects = mSubjectsDatas[newValue];
                }
            });
        }
        // The campus wheel starts with the first district's campuses. Moving the district wheel
        // refills it through initCityAreasData, and moving the campus wheel sets the campus
        // through changeSchoolData. The submit button turns green as soon as a district name is
        // set, whatever the other three conditions hold.
        if (showType == TYPE_CITY) {
            mViewDistrict.setVisibility(View.GONE);
            mViewProvince.setVisibleItems(7);
            mViewCity.setVisibleItems(7);
            mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mCityDatas));
            String[] schoolArray = mCitisDatasMap.get(mCityDatas[0]);
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, schoolArray));

            mViewProvince.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    initCityAreasData();
                }
            });
            mViewCity.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    changeSchoolData();
                    if (!mCurrentCityAreas.equals(""))
                        rl_submit.setBackgroundResource(R.drawable.ic_remain_num_green);
                }
            });

        }
        // Quarters work like subjects, with a single wheel and no reload on confirm.
        if (showType == TYPE_QUARTE) {
            mViewCity.setVisibility(View.GONE);
            mViewDistrict.setVisibility(View.GONE);
            mViewProvince.setVisibleItems(7);
            mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mQuarteDatas));
            mViewProvince.setCurrentItem(0);
            mViewProvince.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    tv_quarte.setText(mQuarteDatas[newValue]);
                    mCurrentQuarte = mQuarteDatas[newValue];
                }
            });
        }

        // Size and focus settings are applied only when the window is first created; later calls
        // reuse it and set only the content and touch behaviour.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        // Touches outside the popup are consumed and close it. Any other touch is left to the
        // popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The popup is shown along the bottom edge with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * Updates the city wheel
     */
    private void initCityAreasData() {
        // The district under the wheel becomes mCurrentCityAreas, and its campuses replace the
        // campus wheel, which is reset to its first entry, and that first campus is taken as the
        // pick. For example, if district index 1 maps to ["A","B"], the wheel shows A and B and
        // the campus becomes "A". A district absent from the map gets one blank entry, so the
        // campus becomes "".
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentCityAreas = mCityDatas[pCurrent];
        String[] areas = mCitisDatasMap.get(mCurrentCityAreas);

        if (areas == null) {
            areas = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mViewCity.setCurrentItem(0);
        tv_city.setText(areas[0]);
        mCurrentCitySchool = areas[0];
    }

    private void changeSchoolData() {
        // The campus is read from the current district's array at the wheel position. A position
        // at or past the array length, or a district missing from the map, gives "". For example,
        // with two campuses and position 2, the campus becomes "".
        int pCurrent = mViewCity.getCurrentItem();
        String[] areas = mCitisDatasMap.get(mCurrentCityAreas);
        if (areas == null) {
            areas = new String[]{""};
            tv_city.setText("");
        }
        mCurrentCitySchool = areas.length <= pCurrent ? "" : areas[pCurrent];
        tv_city.setText(mCurrentCitySchool);
    }

}
