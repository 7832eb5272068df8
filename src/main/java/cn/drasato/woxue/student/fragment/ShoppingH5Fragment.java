/*
 * Builds a shopping page whose entries open server pages in WebViewActivity, passing the stored
 * access token, and whose two quarter rows, tip panel and cart badge are filled from server
 * replies. Each onResume fetches the cart count and the quarter list. The quarter reply is parsed
 * into continueQuarterItems and drawn by setContinueQuarterView only when its MD5 digest differs
 * from the one kept in WoXueApplication.shoppingCartQuarter, which onCreate clears. initView hides
 * every optional row and badge, then redraws from any list already held. The quarter rows keep
 * their quarter code as the title's tag, and onClick reads that tag back when building the page
 * URL.
 */
package cn.drasato.woxue.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.activity.ClassNumberSearchActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.bean.ContinueQuarterItem;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.TimeUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click itself: initView registers this fragment as the listener, and onClick
 * dispatches on the view id.
 */
public class ShoppingH5Fragment extends Fragment implements View.OnClickListener {
	private TextView tv_title;
	private ImageButton ib_back;
	View view;
	ImageView iv_tipCloase;
	ImageView iv_seasonSpring;
	ImageView iv_seasonWinter;
	private boolean isLoading = false;
	private LoadingDialog mDialog;
	RelativeLayout rl_continueSeasonOne;
	RelativeLayout rl_continueSeasonTwo;
	RelativeLayout rl_shoppingCart;
	RelativeLayout rl_paopao;
	RelativeLayout rl_youneng;
	RelativeLayout rl_searchClass;
	RelativeLayout rl_moreClass;
	RelativeLayout rl_registerTip;
	RelativeLayout rl_shoppingTip;
	RelativeLayout rl_tipBackGround;
	TextView tv_SeeDetails;
	TextView tv_seasonOneNumber;
	TextView tv_seasonTwoNumber;
	TextView tv_shoppingCartNumber;
	TextView tv_seasonOneTip;
	TextView tv_seasonTwoTip;
	TextView tv_seasonOneTitle;
	TextView tv_seasonTwoTitle;
	/**
	 * Read once in onCreate and used by every URL built in onClick; the two POST helpers read
	 * their own fresh copy instead.
	 */
	String accessToken;
	LinearLayout ll_shopping_tip_one;
	LinearLayout ll_shopping_tip_two;
	/**
	 * The last quarter list parsed from the server. It lives on the fragment, not the view, so a
	 * re-created view can be redrawn from it in initView.
	 */
	List<ContinueQuarterItem> continueQuarterItems;
	/**
	 * Set to true by any quarter that has a start date and never set back to false here, so once
	 * the tip panel has been shown, a later item with no start date cannot hide it.
	 */
	boolean showTip=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// a new page has drawn no quarters yet: the digest of an earlier page's data must not stop it drawing
		WoXueApplication.shoppingCartQuarter = "";
		// Falls back to an empty string when no token is stored, and the URLs are then built with
		// an empty accessToken value.
		accessToken = SharedPreferencesUtils.getPrefString(getActivity(),"ACCESSTOKEN", "");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_shopping_one, container, false);
		// initView looks up children through the view field, so it must run after the field is
		// assigned.
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void initView() {
		iv_tipCloase = (ImageView)view.findViewById(R.id.shopping_tip_close);
		iv_seasonSpring   = (ImageView)view.findViewById(R.id.shopping_continue_season_one_arrow);
		iv_seasonWinter   = (ImageView)view.findViewById(R.id.shopping_continue_season_two_arrow);
		rl_shoppingCart = (RelativeLayout) view.findViewById(R.id.shopping_shopping_cart_rl);
		tv_SeeDetails = (TextView)view.findViewById(R.id.shopping_tip_see_details);
		tv_seasonOneNumber = (TextView)view.findViewById(R.id.shopping_continue_season_one_number);
		tv_seasonTwoNumber = (TextView)view.findViewById(R.id.shopping_continue_season_two_number);
		tv_shoppingCartNumber = (TextView)view.findViewById(R.id.shopping_shopping_cart_icon_number);
		tv_seasonOneTip = (TextView)view.findViewById(R.id.shopping_tip_season_one_tip);
		tv_seasonTwoTip = (TextView)view.findViewById(R.id.shopping_tip_season_two_tip);
		tv_seasonOneTitle = (TextView)view.findViewById(R.id.shopping_continue_season_one);
		tv_seasonTwoTitle = (TextView)view.findViewById(R.id.shopping_continue_season_two);
		rl_tipBackGround = (RelativeLayout)view.findViewById(R.id.shopping_tip_background_rl);
		rl_paopao = (RelativeLayout) view.findViewById(R.id.shopping_paopao_grade_school_rl);
		rl_youneng = (RelativeLayout) view.findViewById(R.id.shopping_youneng_middle_school_rl);
		rl_searchClass = (RelativeLayout) view.findViewById(R.id.shopping_class_number_search_rl);
		rl_moreClass = (RelativeLayout) view.findViewById(R.id.shopping_more_courses_rl);
		rl_registerTip = (RelativeLayout) view.findViewById(R.id.fragment_shopping_h5_register_rl);
		rl_shoppingTip = (RelativeLayout) view.findViewById(R.id.shopping_tip_rl);
		rl_continueSeasonOne = (RelativeLayout) view.findViewById(R.id.shopping_continue_season_one_rl);
		rl_continueSeasonTwo = (RelativeLayout) view.findViewById(R.id.shopping_continue_season_two_rl);
		
		ll_shopping_tip_one = (LinearLayout) view.findViewById(R.id.shopping_tip_season_one_ll);
		ll_shopping_tip_two = (LinearLayout) view.findViewById(R.id.shopping_tip_season_two_ll);
		
		// All clickable rows share this fragment as listener, and onClick tells them apart by id.
		iv_tipCloase.setOnClickListener(this);		
		rl_continueSeasonOne.setOnClickListener(this);
		rl_continueSeasonTwo.setOnClickListener(this);
		rl_shoppingCart.setOnClickListener(this);
		rl_paopao.setOnClickListener(this);
		rl_youneng.setOnClickListener(this);
		rl_searchClass.setOnClickListener(this);
		rl_moreClass.setOnClickListener(this);
		rl_registerTip.setOnClickListener(this);
		tv_SeeDetails.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.common_text_tv);
		ib_back = (ImageButton) view.findViewById(R.id.commom_left_btn);
		tv_title.setText(R.string.shopping);
		ib_back.setVisibility(View.GONE);
		// Badges, tips and both quarter rows start hidden; only setContinueQuarterView and
		// getShoppingCartCount make them visible.
		tv_seasonOneNumber.setVisibility(View.GONE);
		tv_seasonTwoNumber.setVisibility(View.GONE);
		tv_shoppingCartNumber.setVisibility(View.GONE);
		ll_shopping_tip_one.setVisibility(View.GONE);
		ll_shopping_tip_two.setVisibility(View.GONE);
		rl_shoppingTip.setVisibility(View.GONE);
		rl_tipBackGround.setVisibility(View.GONE);
		rl_continueSeasonOne.setVisibility(View.GONE);
		rl_continueSeasonTwo.setVisibility(View.GONE);
		rl_registerTip.setVisibility(View.GONE);
		// When the view is re-created but the fragment keeps its list, this is the only redraw.
		// The next reply for the same data has the same digest and is not drawn again.
		if(continueQuarterItems!=null){
			setContinueQuarterView(continueQuarterItems);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_continue_season_one_rl:
			//UMeng
			MobclickAgent.onEvent(getActivity(), "laoshengyouhuitaocan");
			// The tag holds the quarter code ("3" or "4") set in setContinueQuarterView. The row
			// becomes visible only in that same step, so a click always finds a tag.
			String code = (String) tv_seasonOneTitle.getTag();
			String urlString = "http://portal.example//Mobile_BusinessHall_Lesson/continue?accessToken="+accessToken+"&quarterCode="+code;
			Log.d("Constant.WOXUE_URL", "Constant.WOXUE_URL One: quarterCode="+code);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getActivity(),
			WebViewActivity.class);
			bundle.putString("UrlString", urlString);
			bundle.putString("Type", "3");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				// Hides the subject badge once the page is opened. Only a later draw from a reply
				// with a new digest and a non-zero count shows it again.
				if(tv_seasonOneNumber.getVisibility()==View.VISIBLE){
					tv_seasonOneNumber.setVisibility(View.GONE);
				}		
			break;
		case R.id.shopping_continue_season_two_rl:
			//UMeng
			MobclickAgent.onEvent(getActivity(), "laoshengyouhuitaocan");
			// Row two carries code "1" or "2" in its tag, set together with its visibility in
			// setContinueQuarterView.
			String codeT = (String) tv_seasonTwoTitle.getTag();
			String urlStringT =  "http://portal.example//Mobile_BusinessHall_Lesson/continue?accessToken="+accessToken+"&quarterCode="+codeT;
			Log.d("Constant.WOXUE_URL", "Constant.WOXUE_URL Two: quarterCode="+codeT);
			Bundle bundleT = new Bundle();
			Intent intentT = new Intent(getActivity(),
					WebViewActivity.class);
			bundleT.putString("UrlString", urlStringT);
			bundleT.putString("Type", "3");
			intentT.putExtras(bundleT);
			getActivity().startActivity(intentT);
			if(tv_seasonTwoNumber.getVisibility()==View.VISIBLE){
				tv_seasonTwoNumber.setVisibility(View.GONE);
			}
			break;
		case R.id.shopping_paopao_grade_school_rl:
				MobclickAgent.onEvent(getActivity(), "paopaoxiaoxue");
				// The two school entries open the same lesson page and differ only in the deptCode
				// value.
				String urlStringPao = "http://portal.example//Mobile_BusinessHall_Lesson?accessToken="+accessToken+"&deptCode=05";
				Bundle bundlePao = new Bundle();
				Intent intentPao = new Intent(getActivity(),
						WebViewActivity.class);
				bundlePao.putString("UrlString", urlStringPao);
				bundlePao.putString("Type", "3");
				intentPao.putExtras(bundlePao);
				getActivity().startActivity(intentPao);
		break;
		case R.id.shopping_youneng_middle_school_rl:
			//UMeng
				MobclickAgent.onEvent(getActivity(), "younengzhongxue");
				String urlStringYou = "http://portal.example//Mobile_BusinessHall_Lesson?accessToken="+accessToken+"&deptCode=16";
				Bundle bundleYou = new Bundle();
				Intent intentYou = new Intent(getActivity(),
						WebViewActivity.class);
				bundleYou.putString("UrlString", urlStringYou);
				bundleYou.putString("Type", "3");
				intentYou.putExtras(bundleYou);
				getActivity().startActivity(intentYou);
				break;
		case R.id.shopping_class_number_search_rl:
			//UMeng
			MobclickAgent.onEvent(getActivity(), "banhaosouke");
			Intent intent_class_number = new Intent(getActivity(),ClassNumberSearchActivity.class);
			getActivity().startActivity(intent_class_number);
			break;
		case R.id.shopping_more_courses_rl:
			//UMeng
			MobclickAgent.onEvent(getActivity(), "gengduokecheng");
			// No page opens here; getMoreCourseAvailable decides after its request whether to open
			// one or show a toast.
			getMoreCourseAvailable();
			break;
		case R.id.shopping_shopping_cart_rl:
			//UMeng
			MobclickAgent.onEvent(getActivity(), "gouwuche");
			String urlStringCart = "http://portal.example//Mobile_BusinessHall_Cart?accessToken="+accessToken;
			Bundle bundleCart = new Bundle();
			Intent intentCart = new Intent(getActivity(),
					WebViewActivity.class);
			bundleCart.putString("UrlString", urlStringCart);
			bundleCart.putString("Type", "3");
			intentCart.putExtras(bundleCart);
			getActivity().startActivity(intentCart);
			break;
		case R.id.fragment_shopping_h5_register_rl:
			Log.d("fragment_shopping_register_rl", "fragment_shopping_register_rl");
			//UMeng
			MobclickAgent.onEvent(getActivity(), "qiangbaogonglue");
			// The register tip row and the see-details link open the same page.
			String urlStringIllu = "http://portal.example//Mobile_API_User/signUpIllustration?accessToken="+accessToken;
			Bundle bundleIllu = new Bundle();
			Intent intentIllu = new Intent(getActivity(),
					WebViewActivity.class);
			bundleIllu.putString("UrlString", urlStringIllu);
			bundleIllu.putString("Type", "3");
			intentIllu.putExtras(bundleIllu);
			getActivity().startActivity(intentIllu);
			break;
		case R.id.shopping_tip_see_details:
			Log.d("shopping_tip_see_details", "shopping_tip_see_details");
			//UMeng
			MobclickAgent.onEvent(getActivity(), "chakanxiangqing");
			String urlStringS = "http://portal.example//Mobile_API_User/signUpIllustration?accessToken="+accessToken;
			Bundle bundleS = new Bundle();
			Intent intentS = new Intent(getActivity(),
					WebViewActivity.class);
			bundleS.putString("UrlString", urlStringS);
			bundleS.putString("Type", "3");
			intentS.putExtras(bundleS);
			getActivity().startActivity(intentS);
			break;
		case R.id.shopping_tip_close:
			//UMeng
			MobclickAgent.onEvent(getActivity(), "guanbitixing");
			// Moves the view upward by its own full height, from Y offset 0 to -1.0 of its own
			// size.
			TranslateAnimation mHiddenAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1.0f);
			// The same animation object drives both the backdrop and the tip panel, so they move
			// together for 400 ms.
			mHiddenAction.setDuration(400);
			rl_tipBackGround.startAnimation(mHiddenAction);
			rl_shoppingTip.startAnimation(mHiddenAction);
			// Closing does not reset showTip, so a later redraw from changed data can show the tip
			// panel again.
			rl_tipBackGround.setVisibility(View.GONE);
			rl_registerTip.setVisibility(View.GONE);
			rl_shoppingTip.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * Sends a GET whose query carries the token, a fixed appId and the school, user and student
	 * codes stored in preferences. A missing preference is sent as an empty value.
	 */
	private void quarterCountInfo(){
		String appId = "202";
		String schoolId = SharedPreferencesUtils.getPrefString(getActivity(),"SCHOOLID", "");
		String userId = SharedPreferencesUtils.getPrefString(getActivity(),"USERID", "");
		String studentCode = SharedPreferencesUtils.getPrefString(getActivity(),"STUDENTCODE", "");
		String urlString = "http://records.example//1/student/continue_classes/quarter_count";
		
		Log.d("HttpRequestByPost", "HttpRequestByPost QuarterCount: "+urlString);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(urlString);
        stringBuffer.append("?accessToken=" + accessToken);
        stringBuffer.append("&appId=" + appId);
        stringBuffer.append("&schoolId=" + schoolId);
        stringBuffer.append("&userId=" + userId);
        stringBuffer.append("&studentCode=" + studentCode);
        // The current time in milliseconds is appended, so no two request URLs are the same.
        stringBuffer.append("&time=" + System.currentTimeMillis());
        Log.d("HttpRequestByPost", "HttpRequestByPost stringBuffer: "+urlString);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByGet(getActivity(), getResources().getString(R.string.loading), stringBuffer.toString(),
				new IRequestCallBack() {
					
					@Override
					public void onSuccess(String response) {
						Log.d("HttpRequestByPost", "HttpRequestByPost QuarterCount: "+response);
						// The field is updated before the digest check, so it always holds the
						// newest list, even when drawing is skipped.
						continueQuarterItems = JsonUtil.fromJson(response, new TypeToken<List<ContinueQuarterItem>>(){}.getType());
						if(continueQuarterItems!=null){
							// The MD5 of the raw body is compared with the digest stored in the
							// application. On the first resume the stored value is the empty
							// string set in onCreate, so the list is drawn and its digest stored.
							// A later resume with an identical body matches and skips the redraw,
							// so badges the user hid by clicking stay hidden.
							String result = Utils.MD5(response);
							Log.d("HttpRequestByPost", "HttpRequestByPost QuarterCountresult: "+result+" : "+WoXueApplication.shoppingCartQuarter+" : "+WoXueApplication.shoppingCartQuarter.equals(result));
							if(!WoXueApplication.shoppingCartQuarter.equals(result)){
								setContinueQuarterView(continueQuarterItems);
								WoXueApplication.shoppingCartQuarter=result;
							}
						}
					}
					
					// On failure nothing is changed, and the views keep whatever the last draw
					// left.
					@Override
					public void onFailure(HttpException error, String msg) {
						
						
					}
					
				});
	}
	//设置续班学期显示
		private void setContinueQuarterView(List<ContinueQuarterItem> continueQuarterItems){
			// Maps each item to one of two rows by quarter code: "1" and "2" fill row two, "3" and
			// "4" fill row one, and other codes are ignored. When two codes for the same row are
			// both present, the later item's title, tag and tip text win.
			Log.d("HttpRequestByPost", "HttpRequestByPost QuarterCount: "+continueQuarterItems.size());
			// Both rows and the register tip are hidden first, so a quarter missing from the new
			// list loses its row. Subject badges and tip lines are not reset here.
			rl_registerTip.setVisibility(View.GONE);
			rl_continueSeasonOne.setVisibility(View.GONE);
			rl_continueSeasonTwo.setVisibility(View.GONE);
			// An empty list leaves both rows and the register tip hidden.
			if(continueQuarterItems.size()!=0){
				rl_registerTip.setVisibility(View.VISIBLE);
				
				Long timeCurren = System.currentTimeMillis();
				for (int i = 0; i< continueQuarterItems.size();i++) {
					ContinueQuarterItem cItem = continueQuarterItems.get(i);
					if(cItem.getQuarterCode().equals("1")){
						rl_continueSeasonTwo.setVisibility(View.VISIBLE);
						// With no start date, the whole tip panel is hidden only if no earlier
						// item has shown it; this row's tip line is always hidden.
						if(cItem.getStartDate()==null){
							if(showTip==false){
								rl_shoppingTip.setVisibility(View.GONE);
								rl_tipBackGround.setVisibility(View.GONE);
							}
							ll_shopping_tip_two.setVisibility(View.GONE);
						}else{
							showTip= true;
							rl_shoppingTip.setVisibility(View.VISIBLE);
							rl_tipBackGround.setVisibility(View.VISIBLE);
							ll_shopping_tip_two.setVisibility(View.VISIBLE);
							Log.d("tipString", "tipString :ss "+cItem.getStartDate());
							
							// Builds the tip from the start date, the quarter name and a fixed
							// suffix. A "yyyy-MM-dd HH:mm:ss" value (19 characters) is cut to its
							// first 10, the date part, plus a space. A value of 10 characters or
							// fewer is kept whole with a space added.
							String tipString = (cItem.getStartDate()==null? "": (cItem.getStartDate().length()>10? cItem.getStartDate().substring(0, 10)+" ":cItem.getStartDate()+" "))+cItem.getQuarterName()+"抢班开始";
							Log.d("tipString", "tipString : "+tipString);
							tv_seasonTwoTip.setText(tipString);
							
						}
						tv_seasonTwoTitle.setText(cItem.getQuarterName());
						tv_seasonTwoTitle.setTag(cItem.getQuarterCode());
						// The badge shows the subject count only when it is non-null and not "0".
						// It is never hidden here, so an earlier badge stays when the count drops
						// to "0".
						if(cItem.getSubjectNum()!=null&&!cItem.getSubjectNum().equals("0")){
							tv_seasonTwoNumber.setVisibility(View.VISIBLE);
							tv_seasonTwoNumber.setText(cItem.getSubjectNum());
						}
					}else if(cItem.getQuarterCode().equals("2")){
						// Code "2" shares row two with code "1" and fills it the same way.
						rl_continueSeasonTwo.setVisibility(View.VISIBLE);
						if(cItem.getStartDate()==null){
							if(showTip==false){
								rl_shoppingTip.setVisibility(View.GONE);
								rl_tipBackGround.setVisibility(View.GONE);
							}
							ll_shopping_tip_two.setVisibility(View.GONE);
						}else{
							Long oftime=TimeUtils.stringToLong(cItem.getStartDate(),"yyyy-MM-dd HH:mm:ss");
							showTip= true;
							rl_shoppingTip.setVisibility(View.VISIBLE);
							rl_tipBackGround.setVisibility(View.VISIBLE);
							ll_shopping_tip_two.setVisibility(View.VISIBLE);
							Log.d("tipString", "tipString :ss "+cItem.getStartDate());
							String tipString = (cItem.getStartDate()==null? "": (cItem.getStartDate().length()>10? cItem.getStartDate().substring(0, 10)+" ":cItem.getStartDate()+" "))+cItem.getQuarterName()+"抢班开始";
							Log.d("tipString", "tipString : "+tipString);
							tv_seasonTwoTip.setText(tipString);
						}
						
						tv_seasonTwoTitle.setText(cItem.getQuarterName());
						tv_seasonTwoTitle.setTag(cItem.getQuarterCode());
						if(cItem.getSubjectNum()!=null&&!cItem.getSubjectNum().equals("0")){
							tv_seasonTwoNumber.setVisibility(View.VISIBLE);
							tv_seasonTwoNumber.setText(cItem.getSubjectNum());
						}
					}else if(cItem.getQuarterCode().equals("3")){
						// Codes "3" and "4" drive row one and its tip line, and the tag set here
						// feeds the row-one URL in onClick.
						rl_continueSeasonOne.setVisibility(View.VISIBLE);
						if(cItem.getStartDate()==null){
							if(showTip==false){
								rl_shoppingTip.setVisibility(View.GONE);
								rl_tipBackGround.setVisibility(View.GONE);
							}
							ll_shopping_tip_one.setVisibility(View.GONE);
						}else{
							showTip= true;
							rl_shoppingTip.setVisibility(View.VISIBLE);
							rl_tipBackGround.setVisibility(View.VISIBLE);
							ll_shopping_tip_one.setVisibility(View.VISIBLE);
							Log.d("tipString", "tipString :ss "+cItem.getStartDate());
							String tipString = (cItem.getStartDate()==null? "": (cItem.getStartDate().length()>10? cItem.getStartDate().substring(0, 10)+" ":cItem.getStartDate()+" "))+cItem.getQuarterName()+"抢班开始";
							Log.d("tipString", "tipString : "+tipString);
								tv_seasonOneTip.setText(tipString);
						}
						tv_seasonOneTitle.setText(cItem.getQuarterName());
						tv_seasonOneTitle.setTag(cItem.getQuarterCode());
						if(cItem.getSubjectNum()!=null&&!cItem.getSubjectNum().equals("0")){
							tv_seasonOneNumber.setVisibility(View.VISIBLE);
							tv_seasonOneNumber.setText(cItem.getSubjectNum());
						}
					}else if(cItem.getQuarterCode().equals("4")){
						rl_continueSeasonOne.setVisibility(View.VISIBLE);
						if(cItem.getStartDate()==null){
							if(showTip==false){
								rl_shoppingTip.setVisibility(View.GONE);
								rl_tipBackGround.setVisibility(View.GONE);
							}
							ll_shopping_tip_one.setVisibility(View.GONE);
						}else{
							showTip= true;
							rl_shoppingTip.setVisibility(View.VISIBLE);
							rl_tipBackGround.setVisibility(View.VISIBLE);
							ll_shopping_tip_one.setVisibility(View.VISIBLE);
							Log.d("tipString", "tipString :ss "+cItem.getStartDate());
							String tipString = (cItem.getStartDate()==null? "": (cItem.getStartDate().length()>10? cItem.getStartDate().substring(0, 10)+" ":cItem.getStartDate()+" "))+cItem.getQuarterName()+"抢班开始";
							Log.d("tipString", "tipString : "+tipString);
								tv_seasonOneTip.setText(tipString);
						}
						
						tv_seasonOneTitle.setText(cItem.getQuarterName());
						tv_seasonOneTitle.setTag(cItem.getQuarterCode());
						if(cItem.getSubjectNum()!=null&&!cItem.getSubjectNum().equals("0")){
							tv_seasonOneNumber.setVisibility(View.VISIBLE);
							tv_seasonOneNumber.setText(cItem.getSubjectNum());
						}
					}
				}
			}
		}
		/**
		 * POSTs the token and reads "Cnt" from the JSON reply. A missing key raises JSONException,
		 * which is caught and leaves the badge as it was.
		 */
		private void getShoppingCartCount(){
			String urlString = "http://portal.example/Mobile_API_OrderLog/cartCnt";
			// This local value hides the field and is read again from preferences on every call.
			String accessToken = SharedPreferencesUtils.getPrefString(getActivity(),"ACCESSTOKEN", "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("accessToken", accessToken);
			HttpUtils http = new HttpUtils();
			http.HttpRequestByPost(getActivity(), getResources().getString(R.string.loading),
					urlString, params, new IRequestCallBack() {
						
						@Override
						public void onSuccess(String response) {
							LogUtil.d("HTTP", "getClasses=" + response);
							try {
								JSONObject jObject = new JSONObject(response);
								String countString = jObject.getString("Cnt");
								// A count of "0" hides the badge, and any other value is shown as
								// sent.
								if(countString!=null&&!countString.equals("0")){
									tv_shoppingCartNumber.setVisibility(View.VISIBLE);
									tv_shoppingCartNumber.setText(countString);
								}else{
									tv_shoppingCartNumber.setVisibility(View.GONE);
								}
								// Keeps the count as an int on the application object.
								WoXueApplication.shoppingcar = Integer.valueOf(countString);							
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
		//跳转到更多页
		private void getMoreCourseAvailable(){
			// POSTs the token and reads the reply. When "_moreCourse.supportM" is 1, it opens the
			// "url" value in WebViewActivity with its title hidden. When it is 0, a fixed toast is
			// shown. Any other value, or a reply without "_moreCourse", does nothing.
			String urlString = "http://portal.example//Mobile_API_Config/appStudent";
			String accessToken = SharedPreferencesUtils.getPrefString(getActivity(),"ACCESSTOKEN", "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("accessToken", accessToken);
			HttpUtils http = new HttpUtils();
			http.HttpRequestByPost(getActivity(), getResources().getString(R.string.loading),
					urlString, params, new IRequestCallBack() {
						
						@Override
						public void onSuccess(String response) {
							LogUtil.d("HTTP", "getClasses=" + response);
							try {
								JSONObject jObject = new JSONObject(response);
								if(jObject.has("_moreCourse")){
									int supportM = jObject.getJSONObject("_moreCourse").getInt("supportM");
									if(supportM==1){
										// The page URL is read from the top level of the reply,
										// not from inside "_moreCourse".
										String urlString = jObject.getString("url");
										Bundle bundle = new Bundle();
										Intent intent = new Intent(getActivity(),
										WebViewActivity.class);
											bundle.putString("UrlString", urlString);
											bundle.putString("Type", "3");
											// Only this entry passes IsHiddenTitle; the other
											// pages are opened with just UrlString and Type.
											bundle.putString("IsHiddenTitle", "true");
											intent.putExtras(bundle);
											getActivity().startActivity(intent);
										
									}else if(supportM==0){
										Toast.makeText(getActivity(), "更多课程暂时不可用", Toast.LENGTH_SHORT).show();
									}
								}
								
							}catch (JSONException e) {
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
		@Override
		public void onResume() {
			super.onResume();
			// Paired with onPageEnd in onPause, so each visible stretch of the page counts as one
			// page view.
			MobclickAgent.onPageStart("ShoppingFragment");
			// Both requests run on every resume, so returning from a WebViewActivity page
			// refreshes the cart badge and, if the data changed, the quarter rows.
			getShoppingCartCount();
			quarterCountInfo();
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("ShoppingFragment");
		}
}
