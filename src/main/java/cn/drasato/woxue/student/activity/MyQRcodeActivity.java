/*
 * Shows the signed-in student's card: name, student number and card number read from shared
 * preferences, a QR code drawn from the stored sign URL, and an avatar downloaded to a local file.
 * onCreate only finds the views. onResume redraws the content each time the screen returns.
 * onWindowFocusChanged pushes the info box down by half the avatar block's measured height.
 */
package cn.drasato.woxue.student.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.util.QRCodeUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * @ClassName: MyQRcodeActivity
 * @Description: 查看我的二维码
 * 
 */
public class MyQRcodeActivity extends BaseActivity {

	/**
	 * Measured avatar block height in pixels; it is 0 until onWindowFocusChanged runs after
	 * layout.
	 */
	private int rlStuAvatarHeight = 0;
	private RelativeLayout rlStuCardInfos,rlStuAvatar;
	private TextView tvStuName, tvStuCardNo, tvStuNo;
	private ImageView ivQRcode,ivAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);

		initCommonTitle(true, "");

		rlStuCardInfos = (RelativeLayout)findViewById(R.id.rlStuCardInfos);
		rlStuAvatar = (RelativeLayout)findViewById(R.id.rlStuAvatar);

		tvStuName = (TextView) findViewById(R.id.tvStuName);
		tvStuCardNo = (TextView) findViewById(R.id.tvStuCardNo);
		tvStuNo = (TextView) findViewById(R.id.tvStuNo);

		ivQRcode = (ImageView) findViewById(R.id.ivQRcode);
		ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
	}

	private void showQrCode() {
		// Missing preferences read as "", so those fields show empty text.
		String studentName = SharedPreferencesUtils.getPrefString(this, "STUDENTNAME", "");
		String studentCodes = SharedPreferencesUtils.getPrefString(this, "STUDENTCODE", "");
		String cardCode = SharedPreferencesUtils.getPrefString(this, "CARDCODE", "");
		String signUrl = SharedPreferencesUtils.getPrefString(this, "SIGNURL", "");
		tvStuName.setText(studentName);
		tvStuNo.setText(studentCodes);
		if (!TextUtils.isEmpty(cardCode)) {
			tvStuCardNo.setText(cardCode);
		} else {
			tvStuCardNo.setText("");
		}

		if (!TextUtils.isEmpty(signUrl)) {
			// The QR image is 400×400 pixels and is drawn only when a sign URL is stored. A null
			// bitmap leaves whatever image the view already had.
			Bitmap bm = QRCodeUtil.create2DCoderBitmap(signUrl, 400, 400);
			if(bm != null){
				ivQRcode.setImageBitmap(bm);
			}
		}
		
		//下载个人头像显示-----------------------

	    Log.d("WoXueApplication","WoXueApplication : "+ WoXueApplication.avatar_url);
		
		// The cached avatar is deleted before each download, so every resume fetches a fresh copy
		// and a failed download leaves no file behind.
		final String localPath = WoXueApplication.ROOT_DIR + "avatar/"+ "my_avatar" +".jpg"  ;
		File file = new File(localPath);
		if(file.exists()){
			file.delete();
		}
		// With an empty avatar URL nothing is downloaded and the avatar view keeps its current
		// image.
		if(!WoXueApplication.avatar_url.equals("")){
			HttpUtils http = new HttpUtils();
			// With xUtils, true enables resuming a partial download and false keeps the exact
			// target name, so the file lands at localPath.
			http.download(WoXueApplication.avatar_url, localPath, true, false,
					new RequestCallBack<File>() {
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
				
				@Override
				public void onSuccess(
						ResponseInfo<File> responseInfo) {
					Log.d("WoXueApplication","WoXueApplication :responseInfo "+ responseInfo.result);
					// The image is decoded from the known local path rather than from the
					// response. If the file can't be decoded, decodeFile returns null and the
					// avatar view is cleared.
					Bitmap bitmap = BitmapFactory.decodeFile(localPath);
					ivAvatar.setImageBitmap(bitmap);
				}
			});
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		showQrCode();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on both gaining and losing focus and recomputes each time. An avatar block 200
		// px high gives a 100 px top padding, a 100 px top margin and fixed 100 px side margins in
		// raw pixels.
		rlStuAvatarHeight = rlStuAvatar.getHeight();
		
		rlStuCardInfos.setPadding(0, rlStuAvatarHeight / 2, 0, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlStuCardInfos.getLayoutParams();
		params.setMargins(100, rlStuAvatarHeight / 2, 100, 0);
		rlStuCardInfos.requestLayout();
		rlStuCardInfos.setLayoutParams(params);
	
	}

}
