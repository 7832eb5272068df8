/*
 * Hosts a MyOrderFragment in the framelayout container. onCreate reads the "Type" string from the
 * inherited receiveBundle and passes it on unchanged as the fragment's "Type" argument. Any
 * exception while building or committing the fragment transaction is caught and printed.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.fragment.MyOrderFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 订单界面
 */
@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private MyOrderFragment myOrderFragment;

	@ViewInject(R.id.framelayout)
	private FrameLayout framelayout;
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.order);
		type = receiveBundle.getString("Type");
		addFrameLayout();
	}

	/**
	 * 加载Fragment布局
	 */
	private void addFrameLayout() {
		try {
			// The fragment is created only when the field is null, and its arguments are set
			// before the replace transaction is committed.
			if (myOrderFragment == null)
				myOrderFragment = new MyOrderFragment();
			Bundle data = new Bundle();
			data.putString("Type", type);
			myOrderFragment.setArguments(data);
			getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, myOrderFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
