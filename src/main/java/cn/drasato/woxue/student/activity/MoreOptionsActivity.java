/*
 * Builds the settings screen from which the user opens the student-number and one-card pages,
 * checks for updates, switches push on or off, clears downloaded files and logs out. onCreate
 * injects the views, wires the click handlers in initView, restores the push switch in initButton
 * and shows the cache size. The logout and cache-clear actions share one popup field, and each
 * popup's listener dismisses it before acting. Clearing the cache deletes three download folders
 * and their database records. It then points the application-wide folder paths at new time-stamped
 * folders.
 */
package cn.drasato.woxue.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.FileManagerUtils;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.TimeUtils;
import cn.drasato.woxue.student.util.UmengUtil;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.AlertPopupWindow;
import cn.drasato.woxue.student.view.CustomDialog;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zcw.togglebutton.ToggleButton;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * 更多选项界面
 */
@ContentView(R.layout.activity_more_options)
public class MoreOptionsActivity extends BaseActivity {
	@ViewInject(R.id.activity_more_options_sv)
	private View rootView;
	@ViewInject(R.id.more_options_quit)
	private Button button_quit;// 退出程序
	@ViewInject(R.id.more_option_my_code_rl)
	private RelativeLayout rl_myCode;
	@ViewInject(R.id.more_option_my_card_rl)
	private RelativeLayout rl_myCard;
	@ViewInject(R.id.more_option_new_version_rl)
	private RelativeLayout rl_newVersion;
	@ViewInject(R.id.more_option_new_version_number)
	private TextView tv_newVersion;
	@ViewInject(R.id.more_option_empty_cache_rl)
	private RelativeLayout rl_emptyCache;
	@ViewInject(R.id.more_option_empty_cache_size)
	private TextView tv_cacheFileSize;// 缓存文件大小

	/**
	 * Holds whichever confirmation popup was opened last, either logout or cache-clear; each click
	 * handler replaces it and the matching listener dismisses it.
	 */
	private AlertPopupWindow menuWindow;

	/**
	 * These copies are taken once at construction; the cache clear reassigns the WoXueApplication
	 * statics, not these fields, and totalFileSize reads the statics.
	 */
	String videoPath = WoXueApplication.VIDEO_ROOT_DIR;
	String picturePath = WoXueApplication.MESSAGE_PICTURE;
	String filePath = WoXueApplication.File_ROOT_DIR;

	private PushAgent mPushAgent;
	private ToggleButton mWidgetRowAction;
	DBService dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.more_options);

		MobclickAgent.onEvent(this, "gengduo");

		dbService = DBService.getInstance(MoreOptionsActivity.this);

		initData();
		initView();
		initButton();

		// The cache size is computed here and again after a cache clear, but not in onResume.
		totalFileSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView runs again on every resume, which refreshes the version label and replaces each
		// click listener with a new instance.
		initView();
	}

	private void initData() {
	}


	/*
	 * 设置各选项的点击事件
	 */
	private void initView() {
		/**
		 * 我的学员号
		 */
		rl_myCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreOptionsActivity.this, "wodexueyuanhao");
				pullInActivity(MyCodeActivity.class);
			}
		});

		/**
		 * 我的一卡通
		 */
		rl_myCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreOptionsActivity.this, "yikatong");
				// The code and token are read at click time, so the page opened always uses the
				// credentials stored at that moment; missing values become empty strings in the
				// query.
				String StudentCode = SharedPreferencesUtils.getPrefString(MoreOptionsActivity.this,
						"STUDENTCODE", "");
				String U2Token = SharedPreferencesUtils.getPrefString(MoreOptionsActivity.this,
						"ACCESSTOKEN", "");
				Bundle bundle = new Bundle();
				Intent intent = new Intent(MoreOptionsActivity.this, WebViewActivity.class);
				bundle.putString("UrlString",
						"http://sso.example/Mobile/LoginSSO.aspx?StudentCode=" + StudentCode + "&U2Token=" + U2Token);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		/**
		 * 版本更新
		 */
		rl_newVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreOptionsActivity.this, "bangbengengxing");
				MobclickAgent.onEvent(MoreOptionsActivity.this, UmengUtil.BANBENGENGXIN);
				// The listener field turns the returned update status into a message dialog via
				// showDialog.
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.forceUpdate(MoreOptionsActivity.this);
				UmengUpdateAgent.setUpdateListener(listener);
			}
		});

		/**
		 * 退出程序
		 */
		button_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreOptionsActivity.this, "tuichuchengxu");
				// itemsOnClick receives the popup's button clicks; only the button with id
				// btn_OnClick performs the logout.
				menuWindow = new AlertPopupWindow(MoreOptionsActivity.this, itemsOnClick, "提示",
						(getResources().getColor(R.color.text_grey)), getString(R.string.tv_My_Settings_quit),
						(getResources().getColor(R.color.red)), (getResources().getColor(R.color.bule)));
				// 显示窗口
				menuWindow.showAtLocation((View) MoreOptionsActivity.this.findViewById(R.id.activity_more_options_sv),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// The version name is wrapped in bold grey HTML, so a version name of 2.1 shows as " V
		// 2.1".
		tv_newVersion.setText(Html.fromHtml(
				"<strong><font color=\"#999999\"> V " + Utils.getVersionName(MoreOptionsActivity.this) + "</font></strong>"));

		/**
		 * 清空云盘缓存
		 */
		rl_emptyCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MoreOptionsActivity.this, "qingkonhuancun");
				// onClickListenerEmptyCache handles this popup's buttons; only btn_OnClick deletes
				// anything.
				menuWindow = new AlertPopupWindow(MoreOptionsActivity.this, onClickListenerEmptyCache,
						"将删除从云盘下载到本地的文件，是否继续？", (getResources().getColor(R.color.text_grey)),
						getString(R.string.tv_My_Settings_empty_cache), (getResources().getColor(R.color.red)),
						(getResources().getColor(R.color.color_0)));
				// 显示窗口
				menuWindow.showAtLocation((View) MoreOptionsActivity.this.findViewById(R.id.activity_more_options_sv),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	// 设置推送开关
	private void initButton() {
		mPushAgent = PushAgent.getInstance(this);
		// The switch state is stored per user under the key userId + "TOGGLE", e.g. "42TOGGLE" for
		// user 42; with no user stored, the key is just "TOGGLE".
		final String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
		mWidgetRowAction = (ToggleButton) this.findViewById(R.id.mWidgetRowAction);
		// The listener is attached before the stored state is applied below, so setToggleOn/Off
		// then sets both the switch and the push service to match the saved preference.
		mWidgetRowAction.toggle();
		mWidgetRowAction.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The stored flag is inverted: true means push is disabled and false (also the
				// default) means enabled.
				if (on) {
					// on状态,在本地存为false,即启用推送
					SharedPreferencesUtils.setPrefBoolean(MoreOptionsActivity.this, userId + "TOGGLE", false);
					// 启用推送
					mPushAgent.enable(WoXueApplication.mRegisterCallback);
				} else {
					// off状态,在本地存为true,即禁用推送
					SharedPreferencesUtils.setPrefBoolean(MoreOptionsActivity.this, userId + "TOGGLE", true);
					// 禁用推送
					mPushAgent.disable(WoXueApplication.mUnregisterCallback);
				}
			}
		});
		// 设置按钮默认显示
		if (SharedPreferencesUtils.getPrefBoolean(this, userId + "TOGGLE", false)) {
			// 本地存为true,即禁用推送,要设置为off状态
			mWidgetRowAction.setToggleOff();
			// 禁用推送
			mPushAgent.disable(WoXueApplication.mUnregisterCallback);
		} else {
			// 本地存为false,即启用推送,要设置为on状态
			mWidgetRowAction.setToggleOn();
			// 启用推送
			mPushAgent.enable(WoXueApplication.mRegisterCallback);
		}
	}

	// 退出登录对话框中Button的点击事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed first for every button, including cancel, so it never stays
			// open after a choice.
			menuWindow.dismiss();
			switch (v.getId()) {
			// 退出
			case R.id.btn_OnClick:
				// The login screen is started before the stored credentials are cleared; all
				// clearing happens synchronously in this handler.
				closeApp();
				shiftActivity(LoginActivity.class);
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "LOGIN_FLAG", "0");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "STUDENTNAME", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "STUDENTCODE", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "SCHOOLID", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "SCHOOLNAME", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "USERINFO", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "USERID", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "ACCESSTOKEN", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "CARDCODE", "");
				SharedPreferencesUtils.setPrefString(MoreOptionsActivity.this, "SIGNURL", "");
				// The avatar and login counter held in WoXueApplication statics are reset as well
				// as the preferences.
				WoXueApplication.avatar_url = "";
				WoXueApplication.Login_Time = 1;
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickListenerEmptyCache = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 清空视频，图片和文件缓存
			case R.id.btn_OnClick:
				try {
					// Each folder is deleted with the flag true; an IOException from any delete
					// skips the rest of this block, including the size refresh and the path reset.
					FileManagerUtils.deleteFolderFile(WoXueApplication.VIDEO_ROOT_DIR, true);// 视频文件
					FileManagerUtils.deleteFolderFile(WoXueApplication.MESSAGE_PICTURE, true);// 图片
					FileManagerUtils.deleteFolderFile(WoXueApplication.File_ROOT_DIR, true);// 文件
					// The size is measured before the paths change below, so it reports the
					// just-emptied old folders.
					totalFileSize();
					// 并且删除数据库中的缓存文件
					DBService.getInstance(MoreOptionsActivity.this).deleteDownloadFileAll();
					// New folder paths are ROOT_DIR plus the current time from
					// TimeUtils.dateToLong plus a suffix; for a value t this gives ROOT_DIR + t +
					// "+video/", and later downloads go there.
					WoXueApplication.VIDEO_ROOT_DIR = WoXueApplication.ROOT_DIR
							+ TimeUtils.dateToLong(new Date()) + "+video/";
					WoXueApplication.MESSAGE_PICTURE = WoXueApplication.ROOT_DIR
							+ TimeUtils.dateToLong(new Date()) + "meimage/";
					WoXueApplication.File_ROOT_DIR = WoXueApplication.ROOT_DIR
							+ TimeUtils.dateToLong(new Date()) + "file/";
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// 从string文件获取字符串
	private String getResource(int Id) {
		return getResources().getString(Id);
	}

	// 获取未读反馈数量
	private void getFeedbackUnread() {
		// Reads the token and user id, shows a loading dialog and sends them with fixed fields in
		// the query string of a GET request.
		String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("appId", "202");
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("classState", "0");
		String urlString = "http://app.example//Mobile_API_1_Suggest/unread?accessToken=" + accessToken
				+ "&appId=202&userId=" + userId + "&classState=0";
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByGet(this, getResources().getString(R.string.loading), urlString, new IRequestCallBack() {
			@Override
			public void onSuccess(String response) {
				if (mDialog != null)
					mDialog.dismiss();
				try {
					// A non-zero UnreadNum reruns initView; a missing key or malformed JSON is
					// caught and ignored, and the loading dialog is already dismissed before
					// parsing.
					JSONObject root = new JSONObject(response);
					String UnreadNum = root.getString("UnreadNum");
					if (UnreadNum != null && !UnreadNum.equals("0")) {
						initView();
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (mDialog != null)
					mDialog.dismiss();
			}
		});
	}


	// 检查更新信息
	final UmengUpdateListener listener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Status 1, 2 and 3 each show a fixed message; any other status shows nothing here.
			switch (updateStatus) {
			case 1:
				showDialog("当前已经是最新版本！");
				break;
			case 2:
				showDialog("没有wifi");
				break;
			case 3:
				showDialog("请求超时！");
				break;
			default:
				break;
			}
		}
	};

	private void showDialog(String message) {
		// The check skips the dialog when the activity is finishing, so a late update callback
		// does not attach a dialog to a closing window.
		if (!this.isFinishing()) {
			new CustomDialog.Builder(this).setTitle("提示").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

	}



	// 统计缓存文件大小并显示
	private void totalFileSize() {
		// Sums the three values returned by getFileOrFilesSize with argument 3 and shows them with
		// an "MB" suffix, e.g. 1.5 + 0.25 + 0 shows "1.75MB".
		float sumSize = (float) (FileManagerUtils.getFileOrFilesSize(WoXueApplication.VIDEO_ROOT_DIR, 3)
				+ FileManagerUtils.getFileOrFilesSize(WoXueApplication.MESSAGE_PICTURE, 3)
				+ FileManagerUtils.getFileOrFilesSize(WoXueApplication.File_ROOT_DIR, 3));
		tv_cacheFileSize.setText(sumSize + "MB");
	}
}
