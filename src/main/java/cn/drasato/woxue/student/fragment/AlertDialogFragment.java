/*
 * Shows a title-less dialog with an optional icon and a message, keeping both across recreation
 * through the saved-instance bundle. When the sign-in message is dismissed, it sends the user on
 * to the more-info screen.
 */
package cn.drasato.woxue.student.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.activity.MoreInfoActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AlertDialogFragment extends DialogFragment {
	private int mIconResId;
	private String mMessageStr;
	@ViewInject(R.id.icon_iv)
	private ImageView mIconIv;
	@ViewInject(R.id.word_tv)
	private TextView mMessageTv;
	
	/**
	 * Has to be called before the dialog is shown. A resource id of 0 hides the icon.
	 */
	public void setDialogFragment(int iconResId,String msg){
		mIconResId = iconResId;
		mMessageStr = msg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// After recreation the setter is not called again, so the values are restored from the
		// keys written in onSaveInstanceState.
		if(savedInstanceState!=null){
			mIconResId = savedInstanceState.getInt("iconResId");
			mMessageStr = savedInstanceState.getString("messageStr");
		}
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.fragment_alertme, container);
		ViewUtils.inject(this, rootView);
		if(mIconResId==0){
			mIconIv.setVisibility(View.GONE);
		}else{
			mIconIv.setImageResource(mIconResId);
		}
		mMessageTv.setText(mMessageStr);
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("iconResId", mIconResId);
		outState.putString("messageStr", mMessageStr);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only when still attached and showing the sign_info text does it cast the host to
		// BaseActivity and open MoreInfoActivity. Any other message simply closes.
		super.onDismiss(dialog);
		//签到成功，去完善个人信息（屏幕重建时旧实例已脱离，不处理）
		if(isAdded() && mMessageStr.equals(getResources().getString(R.string.sign_info))){
			BaseActivity activity = (BaseActivity) getActivity();
			activity.pullInActivity(MoreInfoActivity.class);
		}
	}
}
