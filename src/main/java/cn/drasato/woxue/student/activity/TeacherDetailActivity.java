/*
 * Shows a teacher's profile: a header with name, course, avatar and background image, above two
 * lists that the user switches between, one with the teacher's messages and one with the classes
 * they teach. onCreate inflates the header, starts a polling timer and sends four POST requests,
 * each keyed by the bundle's sendUserId. Each success callback either fills header views or builds
 * the adapter for its list. Only one list is visible at a time, and the single header view is
 * moved into whichever list is shown. setHTab keeps two copies of the tab buttons in step, and a
 * timer-driven handler toggles svh from the visible list's scroll offset.
 */
package cn.drasato.woxue.student.activity;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.MessageAdapter;
import cn.drasato.woxue.student.adapter.TeacherClassAdapter;
import cn.drasato.woxue.student.bean.MessageItemEntity;
import cn.drasato.woxue.student.bean.MessageLikeUser;
import cn.drasato.woxue.student.bean.TeacherClassEntity;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.CircleImageView;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_teacherdetaillist)
public class TeacherDetailActivity extends BaseActivity{
	
	@ViewInject(R.id.dynamicList)
	private ListView dynamicList;
	@ViewInject(R.id.teacherclassList)
	private ListView classesList;
	@ViewInject(R.id.dynamicBtn)
	private TextView dynamicBtn;
	/**
	 * The _new views are not injected: they live in the inflated header and are looked up in
	 * initTeacher, so they stay null until it runs.
	 */
	private TextView dynamicBtn_new;
	@ViewInject(R.id.classesBtn)
	private TextView classesBtn;
	private TextView classesBtn_new;
	@ViewInject(R.id.common_title)
	private View common_title;
	@ViewInject(R.id.tabUnderline1)
	private View tabUnderline1;
	private View tabUnderline1_new;
	@ViewInject(R.id.tabUnderline2)
	private View tabUnderline2;
	private View tabUnderline2_new;
	@ViewInject(R.id.svh)
	private View svh;
	@ViewInject(R.id.SVAll)
	private View svAll;
	@ViewInject(R.id.commom_left_btn2)
	private ImageButton commom_left_btn2;
	
	private LinearLayout  teacherdetailheader;
	private LinearLayout teacherImg;
	private TextView teacherName;
	private TextView teacherInfo;
	
	/**
	 * Shared by the message adapter and its like callback, which writes like state back into these
	 * entities.
	 */
	private List<MessageItemEntity> dynamicDataList;
	private List<TeacherClassEntity> classesDataList;
	private MessageAdapter dynamicAdapter;
	private TeacherClassAdapter classesAdapter;
	/**
	 * Created in initScrollView and cancelled in onDestroy; it drives the svh visibility polling.
	 */
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initTeacher, which uses the injected list views and back button.
		ViewUtils.inject(this);
		
		// initTeacher assigns the header's _new views before initScrollView attaches click
		// listeners to them, so these two calls cannot be swapped.
		initTeacher();
		initScrollView();
		initCommonTitle(true, R.string.TeacherDetail);

		// The dialog is closed in initDynamic's success callback, after the message list is bound.
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
		initDynamic();
		
		initClasses();
	}
	
	private void initTeacher(){
		// Inflated without a parent; at the end of this method it becomes a header of the message
		// list.
		teacherdetailheader = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.activity_teacherdetaillistheader, null);
		
		// The avatar is loaded only when the bundle carries a non-empty teacherLogo.
		if(!receiveBundle.getString("teacherLogo").equals("")){
			CircleImageView logo=(CircleImageView)(teacherdetailheader.findViewById(R.id.teacherLogo));
			ImageLoader.getInstance().displayImage(receiveBundle.getString("teacherLogo"), logo);
		}
		commom_left_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		teacherName = (TextView)teacherdetailheader.findViewById(R.id.teacherName);
		teacherInfo = (TextView)teacherdetailheader.findViewById(R.id.teacherInfo);
		dynamicBtn_new = (TextView)teacherdetailheader.findViewById(R.id.dynamicBtn_new);
		classesBtn_new = (TextView)teacherdetailheader.findViewById(R.id.classesBtn_new);
		tabUnderline1_new = teacherdetailheader.findViewById(R.id.tabUnderline1_new);
		tabUnderline2_new = teacherdetailheader.findViewById(R.id.tabUnderline2_new);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", receiveBundle.getString("sendUserId"));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(TeacherDetailActivity.this, getResources().getString(R.string.loading), 
				"http://teachers.example/1/teacher/introduction", params, new IRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("HTTP", "getTeacherInfo=" + result);
				
				try {
					JSONObject jsonObj = new JSONObject(result);
					// The has checks mean a reply without these keys leaves the layout's default
					// text in place.
					if(jsonObj.has("teacherName"))
						teacherName.setText(jsonObj.getString("teacherName"));
					if(jsonObj.has("course"))
						teacherInfo.setText(jsonObj.getString("course"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		
		teacherImg = (LinearLayout)(teacherdetailheader.findViewById(R.id.teacherImg));
		
		String accessToken = SharedPreferencesUtils.getPrefString(TeacherDetailActivity.this, "ACCESSTOKEN", "");
		RequestParams params2 = new RequestParams();
		params2.addBodyParameter("accessToken", accessToken);
		// Same user id as the introduction request, sent here under the key u together with the
		// stored access token.
		params2.addBodyParameter("u",receiveBundle.getString("sendUserId"));
		HttpUtils http2 = new HttpUtils();
		http2.HttpRequestByPost(TeacherDetailActivity.this, getResources().getString(R.string.loading), 
				"https://portal.example//Mobile_API_User/homeImg", params2, new IRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("HTTP", "getMessage=" + result);
				String imgUrl;
				try {
					JSONObject jsonObj = new JSONObject(result);
					// getString throws when url is absent, so the catch below is reached and no
					// background is loaded.
					imgUrl = jsonObj.getString("url");
					
					// load the header background image into the header layout
					BitmapUtils bitmapUtils=new BitmapUtils(TeacherDetailActivity.this);
					bitmapUtils.display(teacherImg, imgUrl, null, new BitmapLoadCallBack<LinearLayout>() {

						// Lets setBackground compile without a lint error below API 16; the
						// runtime version check below picks which call actually runs.
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onLoadCompleted(LinearLayout container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							try{
								// setBackground exists from API 16; older devices fall back to
								// setBackgroundDrawable, which does the same job.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						            container.setBackground(new BitmapDrawable(bitmap));
						        }else{
						            container.setBackgroundDrawable(new BitmapDrawable(bitmap));
						        }
							}catch(Exception e){
								
							}
							
						}

						@Override
						public void onLoadFailed(LinearLayout container,
								String uri, Drawable drawable) {
							
							
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		
		// The header is added before setAdapter because older platform versions reject addHeaderView
		// after an adapter is set. It is not selectable. A view has one parent, so the header sits in
		// the message list and moves to the list of the tab chosen (moveHeader).
		dynamicList.addHeaderView(teacherdetailheader, null, false);
		// Both adapters are still null at this point; the real ones are set when the initDynamic
		// and initClasses requests succeed.
		dynamicList.setAdapter(dynamicAdapter);
		classesList.setAdapter(classesAdapter);
	}
	
	private void initScrollView(){
		// Created on the main thread so handleMessage runs there; setTabBarVisibility changes view visibility,
		// which must happen on the UI thread.
		final Handler handler = new Handler(){  
            public void handleMessage(Message msg) {   
               switch (msg.what) {   
               // Matches the what value the timer task posts.
               case 1:
            	   setTabBarVisibility();
                   break; 
               }   
               super.handleMessage(msg);   
            }   
       };
       
       // poll the list scroll position to show or hide the floating tab bar
       TimerTask task = new TimerTask(){  
           public void run() {   
               Message message = new Message();      
               message.what = 1;      
               handler.sendMessage(message);     
           }
       };  
       // Daemon timer thread, so it does not keep the process alive. It posts what=1 after 100 ms
       // and then every 100 ms until onDestroy cancels it.
       timer = new Timer(true);
	   timer.schedule(task, 100, 100);
	   
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab has two buttons, one in the header and one outside the lists; both
				// copies share this listener, so either one selects the same tab.
				if(v.getId()==R.id.dynamicBtn || v.getId()==R.id.dynamicBtn_new){
					setHTab(0);
				}else if(v.getId()==R.id.classesBtn || v.getId()==R.id.classesBtn_new){
					setHTab(1);
				}
			}
		};
		dynamicBtn.setOnClickListener(listener);
		classesBtn.setOnClickListener(listener);
		dynamicBtn_new.setOnClickListener(listener);
		classesBtn_new.setOnClickListener(listener);
	}
	
	/**
	 * Index 0 selects the message list and index 1 the class list; any other value changes
	 * nothing.
	 */
	private void setHTab(int selectIndex){
		int lastY = getListScrollY(dynamicList);
		if(selectIndex==1){
			lastY = getListScrollY(classesList);
		}
		if(lastY >= dip2px(150)){
			lastY = dip2px(150);
		}
		ColorStateList csl_Green = getResources().getColorStateList(R.color.green);
		ColorStateList csl_Gray = getResources().getColorStateList(R.color.gray);
		if(selectIndex==0){
			dynamicBtn.setTextColor(csl_Green);
			classesBtn.setTextColor(csl_Gray);
			tabUnderline1.setBackgroundResource(R.color.green);
			tabUnderline2.setBackgroundResource(R.color.white);
			dynamicBtn_new.setTextColor(csl_Green);
			classesBtn_new.setTextColor(csl_Gray);
			tabUnderline1_new.setBackgroundResource(R.color.green);
			tabUnderline2_new.setBackgroundResource(R.color.white);
			// The header moves before the visibility swap, so the list being shown already holds
			// it.
			moveHeader(classesList, dynamicList);
			dynamicList.setVisibility(View.VISIBLE);
			classesList.setVisibility(View.GONE);
		}else if(selectIndex==1){
			dynamicBtn.setTextColor(csl_Gray);
			classesBtn.setTextColor(csl_Green);
			tabUnderline1.setBackgroundResource(R.color.white);
			tabUnderline2.setBackgroundResource(R.color.green);
			dynamicBtn_new.setTextColor(csl_Gray);
			classesBtn_new.setTextColor(csl_Green);
			tabUnderline1_new.setBackgroundResource(R.color.white);
			tabUnderline2_new.setBackgroundResource(R.color.green);
			moveHeader(dynamicList, classesList);
			dynamicList.setVisibility(View.GONE);
			classesList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Moves the one header view between lists. removeHeaderView is true only if from held it, so
	 * selecting the tab that is already shown leaves everything unchanged.
	 */
	private void moveHeader(ListView from, ListView to){
		if(from.removeHeaderView(teacherdetailheader)){
			// A view can have only one parent; if it is still attached as a child of the old list,
			// it is detached here so the new list can add it without an IllegalStateException.
			if(teacherdetailheader.getParent()!=null) from.removeViewInLayout(teacherdetailheader);
			to.addHeaderView(teacherdetailheader, null, false);
		}
	}
	
	private void setTabBarVisibility(){
		// Reads the offset of whichever list is visible. At density 2.0 the threshold is 300 px,
		// so svh appears once the visible list has scrolled 300 px or more.
		int lastY = getListScrollY(dynamicList);
		if(dynamicList.getVisibility() == View.GONE){
			lastY = getListScrollY(classesList);
		}
		if(lastY >= dip2px(150)){
			svh.setVisibility(View.VISIBLE);
		}else{
			svh.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initDynamic(){
		dynamicDataList = new ArrayList<MessageItemEntity>();
		
		String accessToken = SharedPreferencesUtils.getPrefString(TeacherDetailActivity.this, "ACCESSTOKEN", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("newMsg", "0");
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("pageSize", "1000");
		params.addBodyParameter("teacherUserId", receiveBundle.getString("sendUserId"));
		HttpUtils http = new HttpUtils(60000);
		http.HttpRequestByPost(TeacherDetailActivity.this, getResources().getString(R.string.loading), 
				"https://portal.example/Mobile_API_2_Message/teacherMessageList", params, new IRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("HTTP", "getMessage=" + result);
				// The interface methods are left empty; only the returned list is used.
				List<MessageItemEntity> dataList = MessageItemEntity.getListFromJSON(result, new MessageItemEntity.CallBackInterface() {
					@Override
					public void setLastId(String mLastId) {
					}
					@Override
					public void callBack() {
					}
				}, TeacherDetailActivity.this);
				// Entities are appended to the field, not swapped in, so the adapter below and the
				// like callback work on the same list.
				for(int i=0; i<dataList.size(); i++){
					dynamicDataList.add(dataList.get(i));
					LogUtil.d("HTTP", "getMessage=" + dataList.get(i).toString());
				}

				dynamicAdapter = new MessageAdapter(TeacherDetailActivity.this, dynamicDataList, false, 
						new MessageAdapter.MessageCallBack() {
					@Override
					public void clickIsLike(int position, String isLike, List<MessageLikeUser> lu) {
						// Stores the new like state and likers on the entity, so a recycled row
						// draws the updated state.
						dynamicDataList.get(position).setIsLike(isLike);
						dynamicDataList.get(position).setLikeUsers(lu);
					}
				});
				// Setting the adapter here wraps it together with the header that initTeacher
				// already added.
				dynamicList.setAdapter(dynamicAdapter);
				if(mDialog!=null) mDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * Sums each row's measured height to size the message list so it shows every row without
	 * scrolling.
	 */
	public void getTotalDynamicHeightofListView() {
		if(dynamicAdapter != null){
			int totalHeight = 0;
			int cnt = dynamicAdapter.getCount();
			for (int i = 0; i < dynamicAdapter.getCount(); i++) {
				View listItem = dynamicAdapter.getView(i, null, dynamicList);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = dynamicList.getLayoutParams();
			// Adds 1 px per gap between rows; for example, 3 rows of 100 px give 300 + 2 = 302.
			params.height = totalHeight + (1) * (cnt - 1);
			// params.height最后得到整个ListView完整显示需要的高度
			dynamicList.setLayoutParams(params);
		}
	}
	
	/**
	 * Gives the list a fixed height large enough to show every class row at once.
	 */
	private void getTotalClassesHeightofListView(ListView listView) {  
		TeacherClassAdapter mAdapter = classesAdapter;
        if (mAdapter == null) {  
            return;  
        }  
          
        int totalHeight = 0;  
        for (int i = 0, len = mAdapter.getCount(); i < len; i++) {  
            View mView = mAdapter.getView(i, null, listView);
            // Both specs are UNSPECIFIED with size 0, so each row measures at its natural width
            // and height.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int expandSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mView.measure(width, expandSpec);
  
            totalHeight += mView.getMeasuredHeight();
        }  
      
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Row heights plus 16 dp per row plus one divider per gap. With 2 rows of 200 px, density
        // 2.0 and a 2 px divider: 400 + 64 + 2 = 466.
        params.height = totalHeight + (dip2px(16) * mAdapter.getCount())  
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
	
	private void initClasses(){
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "l_ketang");
		classesDataList = new ArrayList<TeacherClassEntity>();
		
		String accessToken = SharedPreferencesUtils.getPrefString(TeacherDetailActivity.this, "ACCESSTOKEN", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("appId","APP_ID_PLACEHOLDER");
		params.addBodyParameter("userId",receiveBundle.getString("sendUserId"));
		params.addBodyParameter("flag","3");
		params.addBodyParameter("no","1");
		params.addBodyParameter("size","100");
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(TeacherDetailActivity.this, getResources().getString(R.string.loading), 
				"https://teachers.example/1/teacher/teach_classes", params, new IRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("HTTP", "getMessage=" + result);
				JSONArray rows;
				try {
					JSONObject jsonObj = new JSONObject(result);
					// A reply without rows throws here and leaves the class list empty; the
					// adapter is still built after the catch.
					rows = jsonObj.getJSONArray("rows");
					for(int i=0; i<rows.length(); i++){
						JSONObject obj = rows.getJSONObject(i);
						TeacherClassEntity entity = new TeacherClassEntity();
						entity.setClassName(obj.getString("className"));
						entity.setClassCode(obj.getString("classCode"));
						// classAddress is optional. Every other key read in this loop is required,
						// and a missing one throws, which stops the loop but keeps the rows
						// already added.
						if(obj.has("classAddress"))
						entity.setClassAddress(obj.getString("classAddress"));
						entity.setFee(obj.getString("fee"));
						entity.setRegistStatusName(obj.getString("registStatusName"));
						entity.setTeacherCode("");
						entity.setSchoolId(obj.getString("schoolId"));
						// Keeps the text before the first space of each date and turns dashes into
						// dots, so the range shows as start - end in dotted form.
						String classDate = obj.getString("classStartDate").split(" ")[0].replace("-",".");
						classDate += " - " + obj.getString("classEndDate").split(" ")[0].replace("-",".");
						entity.setClassDate(classDate);
						classesDataList.add(entity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A new adapter is built even after a parse error, so the list shows whatever rows
				// were parsed.
				classesAdapter = new TeacherClassAdapter(TeacherDetailActivity.this, classesDataList);
				classesList.setAdapter(classesAdapter);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * Rounds half up: 150 dp at density 2.0 gives 300.5, which becomes 300 px; at density 1.5 it
	 * gives 225 px.
	 */
	private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px with the same rounding: 300 px at density 2.0 gives 150 dp.
     */
    private int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    @Override
    protected void onDestroy() {
    	// Stops further posts from the timer task before teardown; a message that is already
    	// queued can still reach the handler.
    	timer.cancel();
    	super.onDestroy();
    }
    
    /**
     * Estimates how far the list has scrolled, treating every row above as tall as the first
     * visible one. Returns 0 when the list has no children.
     */
    public int getListScrollY(ListView mListView) {
    	int scrollY = 0;
    	View child = mListView.getChildAt(0);
        if (child != null) {  
            int firstVisiblePosition = mListView.getFirstVisiblePosition();  
            int top = child.getTop();
            // For example, first visible position 3, row height 200 and top -50 give 50 + 600 =
            // 650. Position 0 is the header while the list holds it.
            scrollY = -top + firstVisiblePosition * child.getHeight();
        } 
        return scrollY;
    }
    
}
