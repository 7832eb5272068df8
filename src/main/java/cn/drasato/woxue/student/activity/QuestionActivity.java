/*
 * Shows a static layout under the R.string.login_description title with the back button visible;
 * it loads no data and handles no events itself.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_question)
public class QuestionActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.login_description);
	}
}
