/*
 * Builds each row of a message list from one MessageItemEntity: sender logo and title, text, date,
 * a play counter for video messages, a like button with liker names, a link area whose tap action
 * depends on the message type code, and a picture grid. getView inflates a fresh row every time
 * and records some of its views in three maps: liker views keyed by message id, counters keyed by
 * ccId, and picture grids keyed by message id. setLikeNames and setLastView use those maps to
 * update rows already on screen. All navigation casts context to BaseActivity, fills its
 * sendBundle and calls pullInActivity, so the adapter only works inside a BaseActivity. Network
 * calls post the access token from shared preferences through HttpUtils and handle the JSON reply
 * in callbacks.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.activity.DownloadFileActivity;
import cn.drasato.woxue.student.activity.FilePreviewActivity;
import cn.drasato.woxue.student.activity.FilesListActivity;
import cn.drasato.woxue.student.activity.Mp3PlayerActivity;
import cn.drasato.woxue.student.activity.PaySuccessActivity;
import cn.drasato.woxue.student.activity.RecommendLessonActivity;
import cn.drasato.woxue.student.activity.SignInSuccessfullyActivity;
import cn.drasato.woxue.student.activity.TeacherDetailActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.activity.WoXueHelperActivity;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.bean.MessageItemEntity;
import cn.drasato.woxue.student.bean.MessageLikeUser;
import cn.drasato.woxue.student.bean.MessagePictureEntity;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.mediaplay.MediaPlayActivity;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.CustomDialog;
import cn.drasato.woxue.student.view.LikeNameTextView;
import cn.drasato.woxue.student.view.MoreTextView;
import cn.drasato.woxue.student.view.NinePictureView;

import com.gokuai.yunkuandroidsdk.PreviewActivity;
import com.gokuai.yunkuandroidsdk.data.FileData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView never reuses convertView. Each call builds a new row and overwrites the map entries for
 * that row's keys, so the maps always point at the views from the latest call for a given id.
 */
public class MessageAdapter extends BaseAdapter{

	private Context context;
	private List<MessageItemEntity> dataList;
	private LayoutInflater flater;
	private MessageCallBack messageCallBack;
	/**
	 * Set to true by the three-argument constructor. When false, tapping the title or logo of any
	 * message other than the helper does nothing, and the content view gets an empty click
	 * callback.
	 */
	private Boolean isTurnToTeacherDeatil;

	private HashMap<String,LinearLayout> fitImageViews=new HashMap<String,LinearLayout>();
	/**
	 * Filled only for rows whose likeStatus is "1". A message id that was drawn without likes has
	 * no entry here.
	 */
	private HashMap<String,LikeNameTextView> likeNameTextViewList=new HashMap<String,LikeNameTextView>();//每个对象持有一个
	/**
	 * Every row is registered under its ccId, including non-video rows whose counter stays hidden.
	 * Rows that share a ccId overwrite each other, so the last one drawn wins.
	 */
	private HashMap<String,TextView> lastView=new HashMap<String,TextView>();//每个对象持有一个

	public MessageAdapter(Context co,List<MessageItemEntity> dl,MessageCallBack messageCallBack){
		this.context=co;
		this.dataList=dl;
		flater =  LayoutInflater.from(context);
		isTurnToTeacherDeatil=true;
		this.messageCallBack=messageCallBack;
	}

	public MessageAdapter(Context co,List<MessageItemEntity> dl,Boolean isTurnToTeacherDetail,MessageCallBack messageCallBack){
		this.context=co;
		this.dataList=dl;
		flater =  LayoutInflater.from(context);
		isTurnToTeacherDeatil=isTurnToTeacherDetail;
		this.messageCallBack=messageCallBack;
	}

	/**
	 * messageId must belong to a row drawn with likes shown. Otherwise the map lookup returns null
	 * before putNames is reached.
	 */
	public void setLikeNames(final String messageId,HashMap<String,String> mp){
		likeNameTextViewList.get(messageId).putNames(mp);
	}

	/**
	 * last is parsed as an int. For example, "3" shows the remaining-plays text with 3, while "0"
	 * or a negative value shows the exhausted text. A non-numeric value throws
	 * NumberFormatException. ccId must already be registered by getView.
	 */
	public void setLastView(String ccId,String last){
		String msg="";
		if(Integer.parseInt(last)>0){
			msg="可播放"+last+"次";
		}else{
			msg="播放次数已用尽";
		}
		lastView.get(ccId).setText(msg);
	}

	/**
	 * Only swaps the list reference. Rows redraw after the caller invokes notifyDataSetChanged.
	 */
	public void setData(List<MessageItemEntity> ml){
		this.dataList=ml;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows, so getView is never asked for a position.
		if(dataList==null){
			return 0;
		}else{
			return dataList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the entity. Callers that need the message must read it
		// from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageItemEntity entity=dataList.get(position);
		// With a null root, the layout parameters declared on the XML root are not applied to the
		// parent list.
		View linearView=flater.inflate(R.layout.activity_message_item, null);

		ImageView pic=(ImageView)linearView.findViewById(R.id.pic);
		// A linkPic containing "http" is loaded from the network. Any other non-empty value is a
		// resource key, so "yun_pdf" shows ic_yun_pdf and an unknown key falls back to
		// ic_msg_link. An empty value keeps the layout's default image.
		if(!entity.getLinkPic().equals("")){
			String picStr=entity.getLinkPic().trim();
			if(picStr.contains("http")){
				ImageLoader.getInstance().displayImage(picStr, pic);
			}else{
				pic.setImageResource(getResoucePicture(entity.getLinkPic().trim()));
			}
		}

		TextView title=(TextView) linearView.findViewById(R.id.title);
		title.setText(entity.getTitle());

		// The title and the logo share this listener. In the teacher branch, keys are added to the
		// existing sendBundle rather than a new Bundle, so earlier keys stay in it. teacherInfo
		// joins grades and courses with one space, for example "Grade 3" and "Math" give "Grade 3
		// Math".
		View.OnClickListener titleClick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(entity.getTitle().trim().equals("我学小助手")){

					MobclickAgent.onEvent(context, "m_xiaozhushou");


					((BaseActivity) context).pullInActivity(WoXueHelperActivity.class);
				}else if(isTurnToTeacherDeatil){

					MobclickAgent.onEvent(context, "m_laoshi");

					((BaseActivity) context).sendBundle.putString("sendUserId", entity.getSendUserId());
					((BaseActivity) context).sendBundle.putString("teacherName", entity.getTitle());
					((BaseActivity) context).sendBundle.putString("teacherInfo", entity.getGrades()+" "+entity.getCourses());
					((BaseActivity) context).sendBundle.putString("teacherLogo", entity.getLogoUrl());

					((BaseActivity) context).pullInActivity(TeacherDetailActivity.class);
				}
			}
		};
		title.setOnClickListener(titleClick);

		ImageView logo=(ImageView) linearView.findViewById(R.id.logo);
		logo.setScaleType(ImageView.ScaleType.FIT_START);
		logo.setOnClickListener(titleClick);

		MoreTextView content=(MoreTextView) linearView.findViewById(R.id.content);
		content.setText(entity.getContent());
		// Installs an empty ClickCallBack on the content view when teacher navigation is off.
		if(!isTurnToTeacherDeatil){
			content.setCallBack(new MoreTextView.ClickCallBack() {

				@Override
				public void afterClick() {

				}
			});
		}
		// trim() makes content made only of whitespace count as empty, so it is hidden as well.
		if(entity.getContent().trim().equals("")){
			content.setVisibility(View.GONE);
		}

		TextView dateFormat=(TextView) linearView.findViewById(R.id.dateFormat);
		dateFormat.setText(entity.getDateFormat());

		final TextView leftPlayCnt=(TextView) linearView.findViewById(R.id.leftPlayCnt);
		// Only type 10 (video) makes the counter visible, and for that type linkLastView must
		// parse as an integer.
		if(entity.getMsgTypeCode()==10){
			leftPlayCnt.setVisibility(View.VISIBLE);
			if(Integer.parseInt(entity.getLinkLastView())>0){
				leftPlayCnt.setText("可播放"+entity.getLinkLastView()+"次");
			}else{
				leftPlayCnt.setText("播放次数已用尽");
			}
		}
		lastView.put(entity.getLinkccId(), leftPlayCnt);

		final ImageView messageupbtn=(ImageView)linearView.findViewById(R.id.messageupbtn);
		if(entity.getLikeStatus().equals("1")){//LikeStatus 0(不显示点赞)  1(显示点赞) 

			// When the message is not liked, no image is set, so the layout's default drawable
			// stays.
			if(entity.getIsLike().equals("1")){//IsLike 0(未点赞) 1(已点赞)  根据这个也可以知道你是否已经在名字列表中
				messageupbtn.setImageResource(R.drawable.btn_up);
			}

			TextView likeNames=(TextView) linearView.findViewById(R.id.likeNames);
			likeNames.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			final ImageView likeTop=(ImageView) linearView.findViewById(R.id.liketop);

			// Liker names are keyed by userId. If the same user id appears twice, it collapses to
			// one entry holding the last name read.
			final LikeNameTextView likeNamesRich=new LikeNameTextView(context,likeNames,likeTop);
			
			if(entity.getlikeUsers().size()>0){//LikeUsers 点赞的用户列表 MessageLikeUser
				
				HashMap<String,String> putNames=new HashMap<String,String>();
				for (int i = 0; i < entity.getlikeUsers().size(); i++) {
					String name=entity.getlikeUsers().get(i).getName();//名字
					String id=entity.getlikeUsers().get(i).getUserId();//ID
					putNames.put(id, name);
				}
				likeNamesRich.putNames(putNames);//设置名字	
			}
			
			// Registered so that setLikeNames and the afterLike callback below can refresh the
			// names later.
			likeNameTextViewList.put(entity.getMessageId().toString(),likeNamesRich);
			
			// After the server round trip, afterLike stores the new flag on the entity and
			// replaces the names shown in this row.
			messageupbtn.setOnClickListener(
					getLikeClickListener(entity,position,new InterfaceLike() {
						@Override
						public void afterLike(String isLike,HashMap<String,String> hm) {
							entity.setIsLike(isLike);
							likeNamesRich.putNames(hm);
						}
					}
					));
		}else{
			// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
			// shift.
			messageupbtn.setVisibility(View.INVISIBLE);
		}

		TextView linkString=(TextView)linearView.findViewById(R.id.linkString);
		String linkStr=entity.getLinkString();
		// Names longer than 22 characters are cut to their first 22 plus "...". For example, a
		// 30-character name is shown as 25 characters.
		if(linkStr.length()>22){
			linkStr=linkStr.substring(0, 22)+"...";
		}
		linkString.setText(linkStr);


		LinearLayout linkLayout=(LinearLayout)linearView.findViewById(R.id.linkLayout);
		// The tap action is chosen by msgTypeCode: 1 course, 4 payment, 5 shared file or folder, 8
		// roll call, 10 video. Any other code opens linkUrl only if it is non-empty.
		if(entity.getIsShowLink()){//IsShowLink 是否显示 Link  只告诉你是否显示 显示就可以去点击了
			linkLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(entity.getMsgTypeCode()==1){//名称  课程信息

						MobclickAgent.onEvent(context, "l_kecheng");

						if(entity.getLinkUrl().trim().equals("")){
							// With more than one class code, the list is passed on as is. The cast
							// requires the entity to hold an actual ArrayList. The single-class
							// branch reads get(0), so the list must not be empty there.
							if(entity.getClassCodeList().size()>1){//多个班课
								((BaseActivity) context).sendBundle=new Bundle();
								((BaseActivity) context).sendBundle.putStringArrayList("classCodeList", (ArrayList<String>) entity.getClassCodeList());
								((BaseActivity) context).sendBundle.putString("schoolId", entity.getClassInSchoolId());
								((BaseActivity) context).sendBundle.putString("teacherId", entity.getTeacherId());

								((BaseActivity) context).pullInActivity(RecommendLessonActivity.class);
							}else{//只有一个班课

								((BaseActivity) context).sendBundle=new Bundle();

								// A missing token is sent as an empty string. The course page URL
								// joins teacher id, school id, the first class code and the token
								// as query parameters.
								String accessToken=SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", "");
								StringBuffer stringBuffer = new StringBuffer();
								stringBuffer.append("http://app-host.example//Mobile_BusinessHall_Lesson/course?");
								stringBuffer.append("teacherCode=" + entity.getTeacherId());
								stringBuffer.append("&schoolId=" + entity.getClassInSchoolId());
								stringBuffer.append("&classCode=" + entity.getClassCodeList().get(0));
								stringBuffer.append("&accessToken=" + accessToken);

								((BaseActivity) context).sendBundle.putString("UrlString", stringBuffer.toString());
								((BaseActivity) context).sendBundle.putString("Type", "1");

								((BaseActivity) context).pullInActivity(WebViewActivity.class);
							}
						}else{
							((BaseActivity) context).sendBundle=new Bundle();
							((BaseActivity) context).sendBundle.putString("UrlString",entity.getLinkUrl());
							((BaseActivity) context).sendBundle.putString("Type", "1");

							((BaseActivity) context).pullInActivity(WebViewActivity.class);
						}
					}else if(entity.getMsgTypeCode()==4){//名称  缴费成功

						// Only the order id travels to the payment screen.
						MobclickAgent.onEvent(context, "l_zhifu");

						((BaseActivity) context).sendBundle=new Bundle();
						((BaseActivity) context).sendBundle.putString("orderId", entity.getOrderId());

						((BaseActivity) context).pullInActivity(PaySuccessActivity.class);
					}else if(entity.getMsgTypeCode()==5){//名称  信息分享

						// Within type 5, an empty linkUrl means a file and a non-empty one means a
						// folder.
						if(entity.getLinkUrl().trim().equals("")){//文件

							final String userId=SharedPreferencesUtils.getPrefString(context, "USERID", "");

							DBService dbService=DBService.getInstance(context);
							// The download record is looked up by the current user id and the
							// file's full path.
							DownloadFile df=dbService.getItemDownloadFile(userId,entity.getLinkFullPath());
							// The branch is entered when a record exists with a null state or
							// state "1", or when the extension is not txt or mp3. Worked cases:
							// "slides.pptx" enters and goes to the SDK preview; "photo.jpg"
							// enters, fails isSupportType, and opens FilePreviewActivity after
							// getPath; "notes.txt" with no record skips to the download branch.
							if((df!=null&&(df.getState()==null||df.getState().equals("1")))||!isSupportMyType(entity.getLinkString().trim().toLowerCase())){

								if(isSupportType(entity.getLinkString().trim().toLowerCase())){

									// Reaching here with a txt or mp3 name implies the record
									// exists, because the second half of the condition above was
									// false.
									if(isSupportMyType(entity.getLinkString().trim().toLowerCase())){

										if(isMp3(entity.getLinkString().trim().toLowerCase())){
											((BaseActivity) context).sendBundle=new Bundle();
											((BaseActivity) context).sendBundle.putSerializable("DownloadFile", df);

											((BaseActivity) context).pullInActivity(Mp3PlayerActivity.class);
										}else{
											((BaseActivity) context).sendBundle.putSerializable("DownloadFile", df);

											((BaseActivity) context).pullInActivity(FilePreviewActivity.class);
										}

									}else{
										FileData fileData=new FileData();
										fileData.setFullpath(entity.getLinkFullPath());
										fileData.setFilename(entity.getLinkString());
										fileData.setFilehash(entity.getLinkHash());
										// linkSize must be numeric, or parseLong throws.
										fileData.setFilesize(Long.parseLong(entity.getLinkSize()));

										Intent checkIntent = new Intent(context,PreviewActivity.class);
										checkIntent.putExtra("filedata",fileData);

										// A null state lets the branch above be entered, but only
										// state "1" passes a local path. Every other case sends an
										// empty SDPath.
										if(df!=null&&df.getState()!=null&&df.getState().equals("1")){
											checkIntent.putExtra("SDPath",df.getFileSDPath());
										}else{
											checkIntent.putExtra("SDPath","");
										}
										context.startActivity(checkIntent);
									}
								}else{

									final String fileName=entity.getLinkString().trim();

									// State "0" marks the file as not downloaded. Its URL is
									// filled in only when fileInfo answers with a parsable uri, so
									// nothing opens if that request fails.
									final DownloadFile df1=new DownloadFile();
									df1.setState("0");
									df1.setFileName(fileName);
									df1.setFullPath(entity.getLinkFullPath());
									df1.setFileHash(entity.getLinkHash());
									df1.setFileSize(entity.getLinkSize());
									df1.setShowPicture(entity.getLinkPic());

									df1.setUserId(userId);

									getPath(entity.getLinkFullPath(),new YunPanClickCallBack() {

										@Override
										public void clickCallBack(String uri) {
											df1.setUrl(uri);
											((BaseActivity) context).sendBundle=new Bundle();
											((BaseActivity) context).sendBundle.putSerializable("DownloadFile", df1);

											((BaseActivity) context).pullInActivity(FilePreviewActivity.class);
										}
									});
								}
							}else{


								final String fileName=entity.getLinkString().trim();

								// Unlike the branch above, this one, reached for txt or mp3
								// without a usable record, opens the download screen instead of
								// the preview.
								final DownloadFile df1=new DownloadFile();
								df1.setState("0");
								df1.setFileName(fileName);
								df1.setFullPath(entity.getLinkFullPath());
								df1.setFileHash(entity.getLinkHash());
								df1.setFileSize(entity.getLinkSize());
								df1.setShowPicture(entity.getLinkPic());
								df1.setUserId(userId);

								getPath(entity.getLinkFullPath(),new YunPanClickCallBack() {

									@Override
									public void clickCallBack(String uri) {
										df1.setUrl(uri);
										((BaseActivity) context).sendBundle=new Bundle();
										((BaseActivity) context).sendBundle.putSerializable("DownloadFile", df1);

										((BaseActivity) context).pullInActivity(DownloadFileActivity.class);
									}
								});
							}
						}else{//文件夹
							((BaseActivity) context).sendBundle=new Bundle();

							// A trailing slash is added to non-empty paths, so "docs/math" becomes
							// "docs/math/". An empty path stays empty.
							String pathStr=entity.getLinkFullPath();
							if(!pathStr.equals("")&&!pathStr.endsWith("/")){
								pathStr=pathStr+"/";
							}

							((BaseActivity) context).sendBundle.putString("SendEmailFullPath",pathStr);
							((BaseActivity) context).sendBundle.putString("SendEmailContent",entity.getLinkString());

							((BaseActivity) context).pullInActivity(FilesListActivity.class);
						}

					}else if(entity.getMsgTypeCode()==8){//点名

						((BaseActivity) context).sendBundle=new Bundle();
						((BaseActivity) context).sendBundle.putString("SignInSuccessfullyInfo", entity.getMessageJSON());

						((BaseActivity) context).pullInActivity(SignInSuccessfullyActivity.class);
					}else if(entity.getMsgTypeCode()==10){//视频

						// A stored count of zero or less shows the dialog without any request.
						// Otherwise the server is asked again, because the stored count may be out
						// of date.
						if(Integer.parseInt(entity.getLinkLastView())<=0){

							showNotPlay();
						}else{

							String accessToken=SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", "");

							RequestParams params = new RequestParams();
							params.addBodyParameter("accessToken",accessToken);
							params.addBodyParameter("ccId",entity.getLinkccId()); 

							HttpUtils http=new HttpUtils();
							http.HttpRequestByPost(
									context,
									context.getResources().getString(R.string.loading),
									"http://app-host.example/Mobile_API_VideoView/canRead",
									params,
									new IRequestCallBack() {
										@Override
										public void onSuccess(String result) {
											LogUtil.d("HTTP","canread="+result);
											try {
												JSONObject obj=new JSONObject(result);
												if(obj.getString("Status").equals("1")){

													// Cnt is written to the item at position. The
													// counter text below reads entity, which is that
													// same object as long as the list has not been
													// replaced since the row was built.
													dataList.get(position).setLinkLastView(obj.getString("Cnt"));

													if(Integer.parseInt(entity.getLinkLastView())>0){
														leftPlayCnt.setText("可播放"+entity.getLinkLastView()+"次");
													}else{
														leftPlayCnt.setText("播放次数已用尽");
													}

													// Playback is decided by the fresh Cnt, not the old
													// count. For example, a stored 2 with a server Cnt
													// of "0" updates the counter and shows the dialog.
													if(Integer.parseInt(obj.getString("Cnt"))>0){

														((BaseActivity) context).sendBundle=new Bundle();
														((BaseActivity) context).sendBundle.putString("videoId",entity.getLinkccId());
														((BaseActivity) context).sendBundle.putString("videoTitle",entity.getLinkString());
														((BaseActivity) context).pullInActivity(MediaPlayActivity.class);
													}else{
														showNotPlay();
													}
												}else{
													((BaseActivity) context).alert(obj.getString("Error"));
												}
											} catch (JSONException e) {
												// Any malformed reply, including a missing Status or
												// Cnt, ends in the generic failure alert.
												e.printStackTrace();
												((BaseActivity) context).alert("视频播放失败");
											}
										}
										@Override
										public void onFailure(HttpException error, String msg) {
											((BaseActivity) context).alert("视频播放失败");		
										}
									}
									);
						}
					}else{//正常点击
						// Only type 3 logs its own analytics event. Every other remaining type
						// logs the generic one.
						if(!entity.getLinkUrl().trim().equals("")){

							if(entity.getMsgTypeCode()==3){
								MobclickAgent.onEvent(context, "l_yuanbanxubao");
							}else{
								MobclickAgent.onEvent(context, "l_houtai");
							}

							((BaseActivity) context).sendBundle=new Bundle();
							((BaseActivity) context).sendBundle.putString("UrlString",entity.getLinkUrl());
							((BaseActivity) context).sendBundle.putString("Type", "1");
							((BaseActivity) context).pullInActivity(WebViewActivity.class);
						}
					}
				}
			});
		}else{
			linkLayout.setVisibility(View.GONE);
		}


		LinearLayout picturesLayout=(LinearLayout)linearView.findViewById(R.id.picturesLayout);
		if(entity.getFilePictures().size()>0){
			picturesLayout.setVisibility(View.VISIBLE);

			// Reuses the grid built for this message id on an earlier getView call.
			if(fitImageViews.containsKey(entity.getMessageId())){

				LinearLayout ll=fitImageViews.get(entity.getMessageId());
				// The cached grid may still sit inside an older row's container. A view can have
				// only one parent, so it is detached there first, otherwise addView would throw
				// IllegalStateException.
				ViewGroup llParent=(ViewGroup)ll.getParent();
				if(llParent!=null){
					llParent.removeAllViews(); 
				}

				picturesLayout.addView(ll);
			}else{
				List<MessagePictureEntity> peList=entity.getFilePictures();

				NinePictureView ninePicture = new NinePictureView(context,peList,entity.getMessageId());
				ninePicture.setPictures();
				picturesLayout.addView(ninePicture);

				fitImageViews.put(entity.getMessageId(), ninePicture);
			}
		}else{
			picturesLayout.setVisibility(View.GONE);	
		}

		// The helper message with no logo URL keeps the layout's default image instead of the
		// generic head.
		if(!entity.getLogoUrl().equals("")){
			fitBitmap(logo,entity.getLogoUrl());
		}else{
			if(!entity.getTitle().trim().equals("我学小助手")){
				logo.setImageResource(R.drawable.pic_messagehead);
			}
		}

		return linearView;
	}

	/**
	 * Tapping first swaps the icon, then sends point or cancel, then re-reads the liker list, and
	 * finally sets the icon and the entity flag from that list. Row-local updates go through
	 * interfaceLike, and list-wide updates go through messageCallBack.
	 */
	private View.OnClickListener getLikeClickListener(final MessageItemEntity entity,final int position,final InterfaceLike interfaceLike){
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(entity.getIsLike().equals("1")){
				}

				AnimationSet set = new AnimationSet(true);
				// Grows the button to 1.4 times its size around its own centre over 400 ms.
				// fillAfter keeps the final size.
				Animation scaleUp = new ScaleAnimation(1,1.4f,1,1.4f,
						Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				scaleUp.setDuration(400);
				scaleUp.setFillAfter(true);
				scaleUp.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Shows the icon for the state after the toggle before the server confirms
						// it: a liked message shows btn_unup.
						if(entity.getIsLike().equals("1")){
							((ImageView)v).setImageResource(R.drawable.btn_unup);
						}else{
							((ImageView)v).setImageResource(R.drawable.btn_up);
						}
					}
				});
				set.addAnimation(scaleUp);

				Animation scaleDown = new ScaleAnimation(1.4f,1,1.4f,1,
						Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				scaleDown.setDuration(400);
				scaleDown.setFillAfter(true);
				scaleDown.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The endpoint is chosen from isLike at the moment the animation ends: "1"
						// sends cancel, anything else sends point.
						String accessToken=SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", "");
						RequestParams params = new RequestParams();
						params.addBodyParameter("accessToken",accessToken); 
						params.addBodyParameter("MessageId",dataList.get(position).getMessageId());

						HttpUtils http=new HttpUtils();
						String urlStr="http://app-host.example/Mobile_API_Like/point";
						if(entity.getIsLike().equals("1")){
							urlStr="http://app-host.example/Mobile_API_Like/cancel";
						}

						http.HttpRequestByPost(
								context,
								context.getResources().getString(R.string.loading),
								urlStr,
								params,
								new IRequestCallBack() {
									@Override
									public void onSuccess(String result) {
										LogUtil.d("HTTP","getLikePointOrCancel="+result);
										try {
											// The reply is parsed only to check that it is JSON;
											// its fields are not read. A non-JSON reply skips the
											// info request and restores the icon from the
											// unchanged flag.
											JSONObject objTemp=new JSONObject(result);

											//取得名字和返回值
											String urlStr="http://app-host.example/Mobile_API_Like/messageLikeInfo";
											HttpUtils http=new HttpUtils();
											String accessToken=SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", "");
											RequestParams params = new RequestParams();
											params.addBodyParameter("accessToken",accessToken); 
											params.addBodyParameter("MessageId",dataList.get(position).getMessageId());

											http.HttpRequestByPost(
													context,
													context.getResources().getString(R.string.loading),
													urlStr,
													params,
													new IRequestCallBack() {
														@Override
														public void onSuccess(String result) {
															LogUtil.d("HTTP","getLikeDetail="+result);

															try {
																JSONObject obj=new JSONObject(result);

																if(obj.getString("Status").equals("1")){

																	List<MessageLikeUser> ul=new ArrayList<MessageLikeUser>();
																	HashMap<String,String> hm=new HashMap<String,String>();
																	// Info is an object, and the liker array is read
																	// under whichever key its iterator returns first, so
																	// Info must contain at least one key.
																	if(obj.has("Info")){

																		JSONObject o=obj.getJSONObject("Info");
																		JSONArray info=o.getJSONArray(o.keys().next());

																		for (int i = 0; i < info.length(); i++) {
																			JSONObject lu=info.getJSONObject(i);
																			MessageLikeUser u=new MessageLikeUser();
																			u.setUserId(lu.getString("UserId"));
																			u.setName(lu.getString("Name"));
																			u.setStudentCode(lu.getString("StudentCode"));

																			ul.add(u);

																			// Keyed by UserId, so a user listed twice keeps only
																			// the last name.
																			hm.put(lu.getString("UserId"), lu.getString("Name"));
																		}
																	}

																	// The flag comes from the returned list rather than
																	// from the request sent. For example, if the stored
																	// user id "42" is among the likers, the flag is "1".
																	String id=SharedPreferencesUtils.getPrefString(context, "USERID", "");
																	String flag="0";
																	if(hm.containsKey(id)){
																		flag="1";
																	}
																	interfaceLike.afterLike(flag, hm);
																	dataList.get(position).setIsLike(flag);

																	messageCallBack.clickIsLike(position,flag,ul);
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}

															// After a successful update the entity flag equals
															// the new value. A Status other than "1" leaves it
															// unchanged, which undoes the icon swap made when
															// the animation grew.
															if(entity.getIsLike().equals("0")){
																((ImageView)v).setImageResource(R.drawable.btn_unup);
															}else{
																((ImageView)v).setImageResource(R.drawable.btn_up);
															}
														}

														@Override
														public void onFailure(HttpException error, String msg) {

														}
													});
										} catch (JSONException e) {
											e.printStackTrace();

											if(entity.getIsLike().equals("0")){
												((ImageView)v).setImageResource(R.drawable.btn_unup);
											}else{
												((ImageView)v).setImageResource(R.drawable.btn_up);
											}
										}
									}
									@Override
									public void onFailure(HttpException error, String msg) {
									}
								});
					}
				});
				set.addAnimation(scaleDown);
				v.startAnimation(set);
			}
		};
	}

	/**
	 * Loads imgUrl into img through BitmapUtils. The loaded bitmap is cropped from the origin to
	 * width minus 1 and height minus 1, dropping the last column and row, so 100x100 becomes
	 * 99x99. A side of 1 pixel would give zero and createBitmap would throw. A failed load shows
	 * the default head.
	 */
	private void fitBitmap(ImageView img,String imgUrl){
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(img,imgUrl,null,new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView imgView, String imgUrl,
					Bitmap bm, BitmapDisplayConfig broundedBitmap,
					BitmapLoadFrom from) {
				Bitmap bitmap=Bitmap.createBitmap(bm, 0, 0,bm.getWidth()-1,bm.getHeight()-1);
				imgView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView imgView, String imgUrl, Drawable drawable) {
				imgView.setImageResource(R.drawable.pic_messagehead);
			}
		});
	}

	/**
	 * Shows the exhausted-plays dialog with one confirm button that only dismisses it.
	 */
	private void showNotPlay(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder
		.setMessage("播放次数已用尽，无法再播放")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		}
				);
		customBuilder.create().show();
	}

	/**
	 * Maps a resource key to a drawable id. The match is exact and case-sensitive, and every
	 * unknown key keeps ic_msg_link.
	 */
	private int getResoucePicture(String typeStr){
		int img=R.drawable.ic_msg_link;

		switch (typeStr) {
		case "msg_class":
			img=R.drawable.ic_msg_class;
			break;
		case "msg_link":
			img=R.drawable.ic_msg_link;
			break;
		case "msg_pay":
			img=R.drawable.ic_msg_pay;
			break;
		case "msg_school":
			img=R.drawable.ic_msg_school;
			break;
		case "msg_woxue":
			img=R.drawable.ic_msg_woxue;
			break;
		case "msg_xuban":
			img=R.drawable.ic_msg_xuban;
			break;
		case "yun_excel":
			img=R.drawable.ic_yun_excel;
			break;
		case "yun_file":
			img=R.drawable.ic_yun_file;
			break;
		case "yun_files":
			img=R.drawable.ic_yun_files;
			break;
		case "yun_music":
			img=R.drawable.ic_yun_music;
			break;
		case "yun_other":
			img=R.drawable.ic_yun_other;
			break;
		case "yun_other_view":
			img=R.drawable.ic_yun_other_view;
			break;
		case "yun_pdf":
			img=R.drawable.ic_yun_pdf;
			break;
		case "yun_picture":
			img=R.drawable.ic_yun_picture;
			break;
		case "yun_ppt":
			img=R.drawable.ic_yun_ppt;
			break;
		case "yun_video":
			img=R.drawable.ic_yun_viedo;
			break;
		case "yun_word":
			img=R.drawable.ic_yun_word;
			break;
		}
		return img;
	}

	/**
	 * Implemented by the list owner. It receives the row position, the new flag "0" or "1", and
	 * the parsed liker list, so the owner's own data can follow the change.
	 */
	public interface MessageCallBack{
		public void clickIsLike(int position, String islike, List<MessageLikeUser> msgLikeList);
	}

	/**
	 * Updates the row that owns the button: its entity flag and its shown names.
	 */
	private interface InterfaceLike{
		public void afterLike(String islike, HashMap<String,String> hm);
	}	

	/**
	 * Takes the text after the last dot and lowercases it, so "report.final.PDF" gives "pdf" and
	 * returns true. A name without a dot is compared whole, so "readme" returns false. A trailing
	 * dot is dropped by split, so "file." gives "file".
	 */
	private boolean isSupportType(String str){
		boolean result=false;
		String lastStr=str.split("\\.")[str.split("\\.").length-1];
		lastStr=lastStr.toLowerCase();

		switch (lastStr) {
		case "txt":
		case "pdf":
		case "doc":
		case "docx":
		case "ppt":
		case "pps":
		case "pptx":
		case "xls":
		case "xlsx":
		case "mp3":
			result=true;
			break;
		}
		return result;
	}

	/**
	 * Recognizes only txt and mp3. It does not lowercase, so callers pass a lowercased name.
	 */
	private boolean isSupportMyType(String str){
		boolean result=false;
		String lastStr=str.split("\\.")[str.split("\\.").length-1];

		switch (lastStr) {
		case "txt":
		case "mp3":
			result=true;
			break;
		}
		return result;
	}

	/**
	 * Like isSupportMyType, the comparison is case-sensitive and relies on the caller having
	 * lowercased the name.
	 */
	private boolean isMp3(String str){
		boolean result=false;
		String lastStr=str.split("\\.")[str.split("\\.").length-1];

		switch (lastStr) {
		case "mp3":
			result=true;
			break;
		}
		return result;
	}

	/**
	 * Receives the file's download uri from getPath.
	 */
	private interface YunPanClickCallBack{
		public void clickCallBack(String uri);
	}

	/**
	 * Posts only the full path, without an access token. The reply must contain both "uri" and
	 * "thumbnail", otherwise JSONException stops the callback. A network failure shows a toast,
	 * and the callback is not invoked.
	 */
	private void getPath(String fullPath,final YunPanClickCallBack yunPanClickCallBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("fullpath",fullPath); 
		HttpUtils http=new HttpUtils();
		http.HttpRequestByPost(
				context, 
				context.getResources().getString(R.string.loading), 
				"http://app-host.example/Mobile_API_Pan/fileInfo",
				params,
				new IRequestCallBack() {
					@Override
					public void onSuccess(String result) {
						LogUtil.d("HTTP","FILEPATH="+result);
						try {
							JSONObject obj=new JSONObject(result);
							String uri=obj.getString("uri");
							@SuppressWarnings("unused")
							String thumbnail=obj.getString("thumbnail");

							yunPanClickCallBack.clickCallBack(uri);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "网络不给力,请稍后再试！", Toast.LENGTH_LONG).show();	
					}
				});
	}

}
