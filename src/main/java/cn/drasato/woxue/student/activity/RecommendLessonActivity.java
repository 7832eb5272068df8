/*
 * Lists recommended classes for a school. initData reads the class codes and school id passed in
 * and posts each code as an indexed filter parameter to a class search. The reply's rows are
 * filtered again against the same codes and turned into entities with a formatted date range and a
 * seat-availability flag, which are then handed to the adapter. Tapping a row builds a course-page
 * URL from the teacher id, school id, that row's class code and the token, and opens it in
 * WebViewActivity. The adapter is created after the request is sent, and onSuccess writes into the
 * same dataList the adapter and click handler read.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.RecommendLessonAdapter;
import cn.drasato.woxue.student.bean.RecommendLessonEntity;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐课程
 */
@ContentView(R.layout.activity_recommendlesson)
public class RecommendLessonActivity extends BaseActivity {
	private ListView list;
	/**
	 * Created in initData and shared by reference with the adapter and the click callback, where
	 * position indexes into it.
	 */
	private List<RecommendLessonEntity> dataList;
	private RecommendLessonAdapter adapter;
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.recommendlesson);
		initView();
		initData();
	}
	
	/**
	 * Finds the title-bar views by id, shows or hides the left button, sets the title from a
	 * resource id and routes left-button clicks to this activity's listener.
	 */
	@Override
	public void initCommonTitle(boolean isShowLeftBtn, int titleId) {
        mLeftBtn = (ImageButton) this.findViewById(R.id.commom_left_btn);
        mTitleTv = (TextView) this.findViewById(R.id.common_text_tv);
        // INVISIBLE hides the button but keeps its space in the layout.
        mLeftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.INVISIBLE);
        mTitleTv.setText(titleId);
        mLeftBtn.setOnClickListener(this);
    }

	private void initView() {
		list = (ListView) findViewById(R.id.recommendLessonList);
	}

	private void initData() {
		// The bundle must carry "classCodeList"; if it is missing, the loop below throws on
		// size().
		List<String> classCodeList = receiveBundle
				.getStringArrayList("classCodeList");
		String schoolId = receiveBundle.getString("schoolId");

		dataList = new ArrayList<RecommendLessonEntity>();
		RequestParams params = new RequestParams();
		String accessToken = SharedPreferencesUtils.getPrefString(this,
				"ACCESSTOKEN", "");
		params.addBodyParameter("accessToken", accessToken);
		String appId = "202";
		appId = appId.replace("\"", "");
		params.addBodyParameter("appId", appId);
		params.addBodyParameter("schoolId", schoolId);
		// For codes A and B this sends classCondition[0].classCodeInclude[0]=A and
		// classCondition[0].classCodeInclude[1]=B.
		for (int i = 0; i < classCodeList.size(); i++) {
			params.addBodyParameter("classCondition[0].classCodeInclude["
					+ Integer.toString(i) + "]", classCodeList.get(i));
		}
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING,
				getResources().getString(R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this,
				getResources().getString(R.string.loading),
				"https://mdm.school.example/search/class_filter", params, new IRequestCallBack() {

					@Override
					public void onFailure(HttpException e, String s) {
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(String value) {
						LogUtil.d("HTTP", "getClasses=" + value);
						try {
							JSONObject json = new JSONObject(value);
							JSONArray array = json.getJSONArray("rows");
							for (int i = 0; i < array.length(); i++) {
								RecommendLessonEntity entity = new RecommendLessonEntity();
								JSONObject msgObj = array.getJSONObject(i);
								String classCodeStr = msgObj
										.getString("classCode");
								// Rows whose classCode is not one of the passed codes are skipped.
								if (isClass(classCodeStr)) {
									entity.setClassCode(msgObj
											.getString("classCode"));
									// Only the part before the first space of each date is kept,
									// and each date is reformatted, so "Y-M-D time" becomes
									// "Y.M.D"; the result is "start - end".
									String dateStr = formatDate(msgObj
											.getString("classStartDate").split(
													" ")[0])
											+ " - "
											+ formatDate(msgObj
													.getString("classEndDate")
													.split(" ")[0]);
									entity.setClassDate(dateStr);
									entity.setClassName(msgObj
											.getString("className"));
									entity.setClassRoom(msgObj
											.getString("classAddress"));
									entity.setClassSprintTime(msgObj
											.getString("classSprintTime"));
									int studentMaxCount = msgObj
											.getInt("studentMaxCount");
									int studentNormalCount = msgObj
											.getInt("studentNormalCount");
									// With studentMaxCount 30 and studentNormalCount 26, freeSeats
									// is 4, which gives flag 2; zero seats give 1, seven or more
									// give 3, and a negative count leaves the flag at 0.
									int freeSeats = studentMaxCount
											- studentNormalCount;
									int labelFlag = 0;
									if (freeSeats == 0) {
										labelFlag = 1;
									} else if ((freeSeats >= 1)
											&& (freeSeats <= 6)) {
										labelFlag = 2;
									} else if (freeSeats >= 7) {
										labelFlag = 3;
									}
									entity.setLabelFlag(labelFlag);
									entity.setMoney(msgObj.getString("fee"));
									dataList.add(entity);
								}
							}
							// Depends on adapter having been assigned below before the reply
							// arrives.
							adapter.setData(dataList);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mDialog.dismiss();
					}
				});

		// Built only after the request is already sent; it receives the same dataList that
		// onSuccess fills.
		adapter = new RecommendLessonAdapter(this, dataList,
				new RecommendLessonAdapter.CallBackInterface() {

					@Override
					public void onClickCallBack(int position) {
						String accessToken = SharedPreferencesUtils
								.getPrefString(RecommendLessonActivity.this,
										"ACCESSTOKEN", "");
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer
								.append("https://www.school.example//Mobile_BusinessHall_Lesson/course?");
						stringBuffer.append("teacherCode="
								+ receiveBundle.getString("teacherId"));
						stringBuffer.append("&schoolId="
								+ receiveBundle.getString("schoolId"));
						stringBuffer.append("&classCode="
								+ dataList.get(position).getClassCode());
						stringBuffer.append("&accessToken=" + accessToken);
						sendBundle.putString("UrlString",
								stringBuffer.toString());
						sendBundle.putString("Type", "1");
						pullInActivity(WebViewActivity.class);
					}
				});
		list.setAdapter(adapter);
		list.setDividerHeight(0);
	}

	/**
	 * Linear scan of the passed codes using exact, case-sensitive equals; it rereads the list from
	 * the bundle on each call.
	 */
	private boolean isClass(String classCodeStr) {
		boolean result = false;
		List<String> classCodeList = receiveBundle
				.getStringArrayList("classCodeList");
		for (int i = 0; i < classCodeList.size(); i++) {
			if (classCodeList.get(i).equals(classCodeStr)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Expects exactly "Y-M-D"; fewer than three dash-separated parts throw
	 * ArrayIndexOutOfBoundsException, and any parts after the third are dropped.
	 */
	private String formatDate(String date) {
		return date.split("-")[0] + "." + date.split("-")[1] + "."
				+ date.split("-")[2];
	}
}
