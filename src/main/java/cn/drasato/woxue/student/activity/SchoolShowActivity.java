/*
 * Shows the school campus layout under a fixed title. The title is passed as a string literal, so
 * Java picks an initCommonTitle overload that takes a String, not the int-resource override
 * declared here.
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

@ContentView(R.layout.activity_schoolshow)
public class SchoolShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, "示例学校校区");
	}
	
	/**
	 * Used only when a caller passes a string resource id; it sets up the back button and the
	 * title the same way RecommendLessonActivity does.
	 */
	@Override
	public void initCommonTitle(boolean isShowLeftBtn, int titleId) {
        mLeftBtn = (ImageButton) this.findViewById(R.id.commom_left_btn);
        mTitleTv = (TextView) this.findViewById(R.id.common_text_tv);
        mLeftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.INVISIBLE);
        mTitleTv.setText(titleId);
        mLeftBtn.setOnClickListener(this);
    }
	
}
