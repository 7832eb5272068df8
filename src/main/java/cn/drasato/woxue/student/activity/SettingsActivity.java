/*
 * Settings screen offering an update check and logout. initializeData wires both rows to onClick
 * and shows the app name with its version. The version row starts a forced update check through
 * UmengUpdateAgent, and listener reports the outcome as a toast. The quit row opens an
 * AlertPopupWindow. Confirming in that popup closes activities, starts LoginActivity, stores "0"
 * as the login flag and sets Login_Time to 1.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.AlertPopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity implements View.OnClickListener  {

    @ViewInject(R.id.lila_new_version)
    private LinearLayout lila_new_version;

    @ViewInject(R.id.lila_quit)
    private LinearLayout lila_quit;

    /**
     * Created anew on each quit tap; itemsOnClick dismisses it, so it must be assigned before any
     * popup button can be clicked.
     */
    private AlertPopupWindow menuWindow;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.setting);
        initializeData();
    }

    /**
     * Empty; onCreate calls only initializeData.
     */
    protected void initializeView() {
    }

    protected void initializeData() {
        lila_new_version.setOnClickListener(this);
        lila_quit.setOnClickListener(this);
        // Joins the app name and the version name with a tab character.
        tv_version.setText(getResources().getString(R.string.app_name) + "\t" + Utils.getVersionName(this));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lila_new_version:
                // Runs a user-requested check through the Umeng update SDK, whose result arrives
                // at listener below.
                UmengUpdateAgent.setDefault();
                UmengUpdateAgent.forceUpdate(this);
                UmengUpdateAgent.setUpdateListener(listener);
                break;
            case R.id.lila_quit:
                // Logs a custom analytics event under the key "tuichu" before showing the
                // confirmation popup.
                MobclickAgent.onEvent(this, "tuichu");
                menuWindow = new AlertPopupWindow(this,itemsOnClick, getString(R.string.tv_My_Settings_quit), getResources().getColor(R.color.text_grey), getString(R.string.tv_My_Settings_quit), getResources().getColor(R.color.red), getResources().getColor(R.color.bule));
                // Anchors the popup to the root layout and pins it to the bottom centre with no
                // offset.
                menuWindow.showAtLocation((View) findViewById(R.id.activity_settings), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Closes this screen when the common title's left button reports its click to this
            // listener.
            case R.id.commom_left_btn:
                finish();
                break;
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissing first means every button closes the popup, including ones the switch
            // ignores.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_OnClick:
                    closeApp();//关闭所有的Activity
                    shiftActivity(LoginActivity.class);
                    // The stored login flag and the shared login counter are reset after
                    // LoginActivity has been started, all within this one click.
                    SharedPreferencesUtils.setPrefString(SettingsActivity.this,"LOGIN_FLAG","0");
                    WoXueApplication.Login_Time=1;
                    break;

                default:
                    break;
            }
        }

    };



    final UmengUpdateListener listener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Any other status, such as 0, shows no toast.
            switch (updateStatus) {
                case 1: // has no update
                    Toast.makeText(SettingsActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // none wifi
                   Toast.makeText(SettingsActivity.this, "没有wifi",Toast.LENGTH_SHORT).show();
                   break;
                case 3: // time out
                    Toast.makeText(SettingsActivity.this, "超时", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    // 创建Handler
    public Handler handler = new Handler();
}
