/*
 * Shows a static feature-introduction screen: the layout comes from the annotation, views are
 * injected, and the title is set. It overrides initCommonTitle so that it binds the back button
 * and title view itself.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 功能简介
 */
@ContentView(R.layout.activity_fuctionshow)
public class FunctionShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.title_fuctionshow);
    }

    /**
     * 初始化标题
     *
     * @param isShowLeftBtn 是否显示后退按钮
     * @param titleId       显示的标题字符所在R中的id
     */
    @Override
    public void initCommonTitle(boolean isShowLeftBtn, int titleId) {
        mLeftBtn = (ImageButton) findViewById(R.id.commom_left_btn);
        mTitleTv = (TextView) findViewById(R.id.common_text_tv);
        // INVISIBLE hides the button but keeps its space, and clicks on it go to this activity as
        // listener.
        mLeftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.INVISIBLE);
        mTitleTv.setText(titleId);
        mLeftBtn.setOnClickListener(this);
    }

}
