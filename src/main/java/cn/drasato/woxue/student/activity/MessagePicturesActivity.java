/*
 * Shows a swipeable full-screen gallery of message pictures, opening at the position passed in the
 * bundle. The adapter builds each page only once. It first tries to decode a copy already recorded
 * in the database under the picture's hash. Failing that, it asks the server for a file URI,
 * displays it through ImageLoader, then saves the bitmap to storage and records it, so later opens
 * decode locally. The three bundle lists are read in parallel by page position, a row of dots is
 * redrawn when the pager settles, and the zoom view's click callback finishes the activity.
 */
package cn.drasato.woxue.student.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.ImageUtils;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.ZoomImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePicturesActivity extends BaseActivity{

	private ViewPager mViewPager;

	/**
	 * One cached view per page, sized to urlList. destroyItem leaves entries in place, so a page
	 * scrolled back into range reuses its view and does not download again.
	 */
	private ImageView[] mImageViews;
	private List<String> urlList;// 图片list
	/**
	 * Read in parallel with urlList by the same position, so this list and hashList need at least
	 * as many entries as urlList, whose size is the page count.
	 */
	private List<String> lastNameList;//后缀名
	private List<String> hashList;//HASH

	// 当前显示位置
	private int showPosition = 0;
	private LinearLayout points;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setContentView(R.layout.activity_messagepictures);

		// Bundle.getStringArrayList returns null for a missing key, and a null urlList would fail
		// at the size call just below.
		urlList = receiveBundle.getStringArrayList("URLList");
		lastNameList = receiveBundle.getStringArrayList("LastNameList");
		hashList = receiveBundle.getStringArrayList("HashList");
		mImageViews = new ImageView[urlList.size()];
		// Bundle.getInt gives 0 when the key is absent, so the gallery then opens on the first
		// picture.
		showPosition = receiveBundle.getInt("Position");
		mViewPager = (ViewPager)this.findViewById(R.id.id_viewpager);
		points = (LinearLayout)findViewById(R.id.points);

		mViewPager.setAdapter(new PagerAdapter() {
			public Object instantiateItem(final ViewGroup container,
					final int position) {
				ImageView view = null;
				// The first time a position is shown, its view is built and its load starts. After
				// that, the cached view is only re-added to the container.
				if (mImageViews[position] == null) {
					final ZoomImageView imageView = new ZoomImageView(MessagePicturesActivity.this, new ZoomImageView.onClickCallBack() {
						@Override
						public void clickCallBack() {
							MessagePicturesActivity.this.finish();
						}
					},urlList.get(position),lastNameList.get(position));
					view = imageView;
					final String pHash = hashList.get(position);
					// For example, hash "abc" with suffix "jpg" gives "abc_big.jpg". The same name
					// is used for the saved file and for the database record.
					final String pFileName = hashList.get(position)+"_big."+lastNameList.get(position);
					final String pFullPath = urlList.get(position);
					DownloadFile dbFile = DBService.getInstance(MessagePicturesActivity.this).getMessagePictureDownloadFile(pHash, true);
					if (dbFile != null) {
						Bitmap bit = BitmapFactory.decodeFile(dbFile.getFileSDPath());
						// A record whose file no longer decodes takes the same network path as a
						// position with no record at all.
						if(bit!= null)
						{//本地存在
							imageView.setImageBitmap(bit);
						}else
						{
							//本地不存在，从服务器获取云盘地址
							getPath(urlList.get(position), new YunPanClickCallBack() {
								@Override
								public void clickCallBack(String uri) {
									imageView.setUrl(uri);
									ImageLoader.getInstance().displayImage(uri, imageView,
											new ImageLoadingListener() {
										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
											if(mDialog!= null)
												mDialog.dismiss();
											
										}
										@Override
										public void onLoadingComplete(String arg0, View arg1,
												Bitmap bitMap) {
											if(mDialog!= null)
												mDialog.dismiss();
											// Only a delivered bitmap is persisted. The stored
											// size is the bitmap's in-memory byte count, so a
											// 1000x800 ARGB_8888 image records 3200000.
											if(bitMap != null){
												DownloadFile downloadFile = new DownloadFile();
												downloadFile.setFileHash(pHash);
												downloadFile.setFileName(pFileName);
												downloadFile.setFileSDPath(WoXueApplication.MESSAGE_PICTURE + pFileName);
												downloadFile.setState("1");
												downloadFile.setFileType("MessagePicture_Big");
												downloadFile.setFileSize(Integer.toString(bitMap.getByteCount()));
												downloadFile.setFullPath(pFullPath);
												String userId = SharedPreferencesUtils.getPrefString(MessagePicturesActivity.this, "USERID", "");
												downloadFile.setUserId(userId);
												DBService.getInstance(MessagePicturesActivity.this).insertMessagePictureDownloadFile(downloadFile);
												ImageUtils.saveBitmap(WoXueApplication.MESSAGE_PICTURE,pFileName,bitMap,true);
											}
										}
										@Override
										public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
											if(mDialog!= null)
												mDialog.dismiss();
										}
										@Override
										public void onLoadingStarted(String arg0, View arg1) {
											// The pager can load neighbouring pages at the same
											// moment, and only one mDialog reference exists. Any
											// open dialog is therefore dismissed before a new one
											// replaces it.
											if(mDialog!= null)
												mDialog.dismiss();
											mDialog = new LoadingDialog(
													MessagePicturesActivity.this);
											mDialog.show(LoadingDialog.LoadingType.LOADING,
													getResources().getString(R.string.loading));
										}
									});
								}
							});
						}
					} else {
						//本地不存在，从服务器获取云盘地址
						getPath(urlList.get(position), new YunPanClickCallBack() {
							@Override
							public void clickCallBack(String uri) {
								imageView.setUrl(uri);
								ImageLoader.getInstance().displayImage(uri, imageView,
										new ImageLoadingListener() {
									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										if(mDialog!= null)
											mDialog.dismiss();
										
									}
									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap bitMap) {
										if(mDialog!= null)
											mDialog.dismiss();
										if(bitMap != null){
											DownloadFile downloadFile = new DownloadFile();
											downloadFile.setFileHash(pHash);
											downloadFile.setFileName(pFileName);
											downloadFile.setFileSDPath(WoXueApplication.MESSAGE_PICTURE + pFileName);
											downloadFile.setState("1");
											downloadFile.setFileType("MessagePicture_Big");
											downloadFile.setFileSize(Integer.toString(bitMap.getByteCount()));
											downloadFile.setFullPath(pFullPath);
											String userId = SharedPreferencesUtils.getPrefString(MessagePicturesActivity.this, "USERID", "");
											downloadFile.setUserId(userId);
											DBService.getInstance(MessagePicturesActivity.this).insertMessagePictureDownloadFile(downloadFile);
											ImageUtils.saveBitmap(WoXueApplication.MESSAGE_PICTURE,pFileName,bitMap,true);
										}
									}
									@Override
									public void onLoadingFailed(String arg0, View arg1,
											FailReason arg2) {
										if(mDialog!= null)
											mDialog.dismiss();
									}
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										try{
											if(mDialog!= null)
												mDialog.dismiss();
											mDialog = new LoadingDialog(MessagePicturesActivity.this);
											mDialog.show(LoadingDialog.LoadingType.LOADING,getResources().getString(R.string.loading));
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
					}
					// The view is attached before any download finishes, and the callbacks fill in
					// its image later. If getPath fails, the page stays blank.
					container.addView(view);
					mImageViews[position] = view;
				} else {
					container.addView(mImageViews[position]);
					view = mImageViews[position];
				}
				return view;
			}

			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the view from the pager only. The mImageViews entry stays, so
				// instantiateItem can attach that same instance again.
				container.removeView(mImageViews[position]);
			}

			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return urlList.size();
			}
		});
		// This runs before the listener is set, which is why the first dots are drawn by the
		// explicit initPoints call after it.
		mViewPager.setCurrentItem(showPosition);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// 2: 滑动结束正在归位，刷新指示点
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					initPoints(mViewPager.getCurrentItem());
				}
				
			}
		});
		initPoints(showPosition);
	}
	
	/**
	 * Clears the container and adds one 8dp dot per picture, with a 10dp right margin, marking the
	 * one at position. With zero or one picture the row stays empty.
	 */
	private void initPoints(int position){
		points.removeAllViews();
		if(urlList.size()>1){
			for(int i = 0;i < urlList.size();i++){
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(this, 8),dip2px(this, 8));
				layoutParams.setMargins(0, 0, dip2px(this, 10), 0);
				iv.setLayoutParams(layoutParams);
				if(i == position){
					iv.setImageResource(R.drawable.ic_messagepicturechecked);
				}else{
					iv.setImageResource(R.drawable.ic_messagepictureunchecked);
				}
				points.addView(iv);
			}
		}
	}
	
	// 获取文件的URI
	private void getPath(String fullPath,final YunPanClickCallBack yunPanClickCallBack){
		// Posts fullpath and reads "uri" from the response, falling back to "thumbnail" when uri
		// is blank. Both keys must be present, or getString throws. The callback runs only after a
		// successful parse, so a parse error or HTTP failure never calls it.
		RequestParams params = new RequestParams();
		params.addBodyParameter("fullpath", fullPath);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading), "http://portal.example/Mobile_API_Pan/fileInfo", params, new IRequestCallBack() {
			@Override
			public void onSuccess(String jsonStr) {
				LogUtil.d("HTTP", "FILEPATH="+jsonStr);
				try {
					JSONObject obj = new JSONObject(jsonStr);
					String uri = obj.getString("uri");
					String thumbnail = obj.getString("thumbnail");
					if(uri.trim().equals("")){
						uri = thumbnail;
					}
					yunPanClickCallBack.clickCallBack(uri);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MessagePicturesActivity.this, "网络不给力,请稍后再试！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Hands the resolved URI back to the page that asked for it, so each page's loader binds to
	 * its own ZoomImageView.
	 */
	private interface YunPanClickCallBack{
		public void clickCallBack(String uri);
	}
	
	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. 8dp at density 1.5 gives 12 + 0.5 = 12.5, cast to 12.
		return (int) (dipValue * scale + 0.5f);
	}
}
