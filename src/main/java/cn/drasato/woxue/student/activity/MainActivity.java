/*
 * Hosts the three-tab main screen and shows one fragment per tab in R.id.main_content. onCreate
 * listens on the RadioGroup and then checks the start tab: the me tab when selectType is "3",
 * otherwise the message tab. That check fires onCheckedChanged, which builds the first page. Each
 * page is tagged with the decimal string of its tab id, and mShownTab holds the id of the tab on
 * screen, so tag lookups find both the page to hide and the page to show.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
    /**
     * Starts at 0, which no resource id uses, so the first switch finds no page to hide.
     */
    private int mShownTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = (RadioGroup) findViewById(R.id.main_tabs);
        // The listener is set before check, so the start tab's page is added through
        // onCheckedChanged.
        mTabs.setOnCheckedChangeListener(this);
        mTabs.check("3".equals(receiveBundle.getString("selectType")) ? R.id.main_tab_me : R.id.main_tab_message);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check reports a tab twice (through the button and itself): a tab shown is not made again
        if (checkedId == mShownTab) {
            return;
        }
        // each tab's page is made once and kept: a switch hides the page shown and shows the one chosen
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment shown = manager.findFragmentByTag(String.valueOf(mShownTab));
        if (shown != null) {
            transaction.hide(shown);
        }
        // Moved only after the old tag was used to find the page to hide.
        mShownTab = checkedId;
        Fragment tab = manager.findFragmentByTag(String.valueOf(checkedId));
        if (tab != null) {
            transaction.show(tab);
        } else if ((tab = newTab(checkedId)) != null) {
            transaction.add(R.id.main_content, tab, String.valueOf(checkedId));
        }
        transaction.commit();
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
