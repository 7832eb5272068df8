package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.fragment.ShoppingH5Fragment;
import cn.drasato.woxue.student.fragment.MessageFragment;
import cn.drasato.woxue.student.fragment.MeFragment;

/**
 * 主界面：消息、购物、我 三个标签；selectType 为 "3" 时打开“我”。
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mTabs;
    private int mShownTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = (RadioGroup) findViewById(R.id.main_tabs);
        mTabs.setOnCheckedChangeListener(this);
        mTabs.check("3".equals(receiveBundle.getString("selectType")) ? R.id.main_tab_me : R.id.main_tab_message);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check reports a tab twice (through the button and itself): a tab shown is not made again
        if (checkedId == mShownTab) {
            return;
        }
        mShownTab = checkedId;
        Fragment tab = newTab(checkedId);
        if (tab != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, tab).commit();
        }
    }

    /** 各标签的页面随其所在的功能加入 */
    private Fragment newTab(int tabId) {
        if (tabId == R.id.main_tab_message) {
            return new MessageFragment();
        }
        if (tabId == R.id.main_tab_shopping) {
            return new ShoppingH5Fragment();
        }
        if (tabId == R.id.main_tab_me) {
            return new MeFragment();
        }
        return null;
    }
}
