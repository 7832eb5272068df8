/*
 * Shows the student's profile tab (name, avatar, an unread-feedback dot and rows that open other
 * screens) and lets the user replace the avatar. Views are found in onCreateView and wired in
 * onActivityCreated. Each onResume refreshes the feedback count, then uploads a pending avatar
 * file, downloads the known avatar URL, or first asks the account service for that URL. A new
 * avatar goes from the popup menu to the camera or gallery, is shrunk and turned into a string by
 * ImageUtils, and is handed through the activity's sendBundle to CropImageActivity. Static fields
 * on WoXueApplication (avatar_url, avatar_filePath, unReadFeedback) carry state between this
 * fragment and other screens.
 */
package cn.drasato.woxue.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.activity.CropImageActivity;
import cn.drasato.woxue.student.activity.FeedbackActivity;
import cn.drasato.woxue.student.activity.MoreOptionsActivity;
import cn.drasato.woxue.student.activity.MyClassActivity;
import cn.drasato.woxue.student.activity.MyOrderActivity;
import cn.drasato.woxue.student.activity.MyQRcodeActivity;
import cn.drasato.woxue.student.activity.MyScheduleActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.ImageUtils;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Uri2ImagePath;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.util.encrypt.AESX3;
import cn.drasato.woxue.student.view.AlertPopupWindow;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * Must be hosted by a BaseActivity: several handlers cast getActivity() to it to use sendBundle
 * and pullInActivity. showChoosePicture also looks up R.id.fragment_my in the activity's view
 * tree.
 */
public class MeFragment extends Fragment {
    private View rootView;
    private ImageView im_icon;
    private RelativeLayout rlMyOrder;
    private RelativeLayout rlMySchedule;
    private RelativeLayout rlMyClassResource;
    private RelativeLayout rlLearnHistory;
    private RelativeLayout rlCodeSignIn;
    private RelativeLayout rlAdviceFeedback;
    private TextView tv_nickName;
    /**
     * Created anew on each avatar tap by showChoosePicture. itemsOnClick dismisses it, so that
     * handler may only run after the popup has been shown.
     */
    private AlertPopupWindow menuWindow;
    private ImageView iv_avatar;
    private ImageView iv_feedbackUnread;
    /**
     * Created in onCreateView, shown by uploadAvatarFile and dismissed by both upload callbacks.
     */
    private LoadingDialog mDialog;
    /**
     * Request codes that onActivityResult switches on: ALBUM and CAMERA are sent from
     * itemsOnClick, CROP from resizeImage.
     */
    private static final int CROP_REQUEST_CODE = 4;
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int CAMERA_REQUEST_CODE = 2;
    /**
     * The camera writes into this file at the root of external storage. getImageUri builds the
     * same URI both when launching the camera and when reading the result, so the two always point
     * at one file.
     */
    private static final String Avater_fileName = "avatar.jpg";
    static String filePath = "";

    /**
     * Handles the two popup buttons. btnOrTitle launches the camera with its output aimed at
     * getImageUri(), and btn_OnClick opens the gallery picker limited to images. Any other id only
     * closes the popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btnOrTitle:

                    MobclickAgent.onEvent(getActivity(), "paizhaohuantouxiang");

                    // 照相
                   if (hasSdcard()) {
                        // Only reached when external storage is mounted, because the photo is
                        // written there; otherwise a toast asks for an SD card.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
                        //指定图片质量，取值为0~1 ,1最清晰
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        //launch camera
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        Toast.makeText(getActivity(),"请插入sd卡", Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.btn_OnClick:
                    MobclickAgent.onEvent(getActivity(), "xiangcehuantouxiang");
                //从相册中选择
                    /* 使用Intent.ACTION_PICK动作选择照片数据*/
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // ACTION_PICK over the external images content URI returns the chosen image's
                    // URI in data.getData(), which the ALBUM branch of onActivityResult resolves
                    // to a file path.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                    break;


                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_me, container, false);

        // The top-right icon image is set here in code, and initializeView makes it open
        // MoreOptionsActivity.
        im_icon = (ImageView) rootView.findViewById(R.id.fragment_me_icon);
        im_icon.setImageResource(R.drawable.ic_nvg_more);

        mDialog = new LoadingDialog(getActivity());

        rlMyOrder = (RelativeLayout) rootView.findViewById(R.id.fragment_me_my_order_rl);
        rlMySchedule = (RelativeLayout) rootView.findViewById(R.id.fragment_me_my_schedule_rl);
        rlMyClassResource = (RelativeLayout) rootView.findViewById(R.id.fragment_me_class_resource_rl);
        rlLearnHistory = (RelativeLayout) rootView.findViewById(R.id.fragment_me_study_course_rl);
        rlCodeSignIn = (RelativeLayout) rootView.findViewById(R.id.more_option_code_signin_rl);
        rlAdviceFeedback = (RelativeLayout) rootView.findViewById(R.id.fragment_me_suggestion_feedback_rl);
        // Hidden by default; initializeView shows it only when the saved SIGNURL passes its length
        // check.
        rlCodeSignIn.setVisibility(View.GONE);

        tv_nickName = (TextView) rootView.findViewById(R.id.fragment_me_nike_name);
        iv_avatar = (ImageView) rootView.findViewById(R.id.fragment_me_my_photo);
        iv_feedbackUnread = (ImageView) rootView.findViewById(R.id.fragment_me_suggestion_feedback_redicon);

        return rootView;
    }

    /**
     * Runs after onCreateView, so every view field is already set before initializeView attaches
     * listeners and reads preferences.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeData();
        initializeView();
    }

    private void initializeData() {
    }

    /**
     * Reads the stored STUDENTNAME and SIGNURL and attaches a listener to the icon, the avatar and
     * each row. Most rows log an analytics event and open a screen through
     * BaseActivity.pullInActivity.
     */
    private void initializeView() {
        String name = SharedPreferencesUtils.getPrefString(getActivity(), "STUDENTNAME", "");
        tv_nickName.setText(name);

        String signUrl = SharedPreferencesUtils.getPrefString(getActivity(),"SIGNURL", "");
        if (!TextUtils.isEmpty(signUrl) &&
                signUrl.length() > 0 &&
                signUrl.substring(signUrl.contains("?") ? signUrl.indexOf( "?") : 0).length() > 3) {
            rlCodeSignIn.setVisibility(View.VISIBLE);
        }

        im_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "gengduochaozuo");
                ((BaseActivity) getActivity()).pullInActivity(MoreOptionsActivity.class);
            }
        });

        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "huantouxiang");
                // Both shared avatar fields are cleared before picking. If the user comes back
                // from the camera or gallery without a new file, onResume finds neither set and
                // falls through to getAvatar.
                WoXueApplication.avatar_url = "";
                WoXueApplication.avatar_filePath = "";
                showChoosePicture();
            }
        });

        rlMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 'finished' is put into the activity's sendBundle before pullInActivity
                // opens MyOrderActivity, the same channel onActivityResult uses for filePath.
                MobclickAgent.onEvent(getActivity(), "wodedingdan");
                ((BaseActivity)getActivity()).sendBundle.putString("Type","finished");
                ((BaseActivity) getActivity()).pullInActivity(MyOrderActivity.class);
            }
        });

        rlMySchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "wodekebiao");
                ((BaseActivity) getActivity()).pullInActivity(MyScheduleActivity.class);
            }
        });

        rlMyClassResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "wodebanji");
                ((BaseActivity) getActivity()).pullInActivity(MyClassActivity.class);
            }
        });

        rlLearnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "LEARN_HISTORY");
                // The learning history opens as a web page. The access token goes in the query
                // string, and the URL plus Type '3' reach WebViewActivity as intent extras.
                String accessToken = SharedPreferencesUtils.getPrefString(getActivity(), "ACCESSTOKEN", "");
                String urlString = "http://app.example//Mobile_Student_Home/story?accessToken=" + accessToken ;
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                bundle.putString("UrlString", urlString);
                bundle.putString("Type", "3");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        rlCodeSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "rlCodeSignIn");
                ((BaseActivity) getActivity()).pullInActivity(MyQRcodeActivity.class);
            }
        });

        rlAdviceFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "yijianfankui");
                ((BaseActivity) getActivity()).pullInActivity(FeedbackActivity.class);
            }
        });
    }

    /**
     * Runs each time the tab becomes visible, including on return from the camera, gallery or crop
     * screens. The order of the avatar checks matters: a pending local file wins, else a known URL
     * is downloaded, else the URL is requested first.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause mark the span during which this tab is on
        // screen for the analytics.
        MobclickAgent.onPageStart("MeFragment");

        getFeedbackUnread();

        Log.d("WoXueApplication.avatar_url", "WoXueApplication.avatar_url :onResume " + WoXueApplication.avatar_url);

        if (WoXueApplication.avatar_filePath!=null && !WoXueApplication.avatar_filePath.equals("")) {
            uploadAvatarFile(WoXueApplication.avatar_filePath);
            // Cleared right after the upload starts, so the next onResume does not send the same
            // file again.
            WoXueApplication.avatar_filePath = "";
        } else if (!WoXueApplication.avatar_url.equals("")) {
            initializeAvatar("");
        } else {
            getAvatar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
    }

    /**
     * Asks the suggest service for the unread feedback count and toggles the red dot. The request
     * is a GET with every value in the URL, and the dd timestamp makes each URL differ from the
     * last. A failure or an unparsable reply leaves the dot as it was.
     */
    private void getFeedbackUnread() {
        String accessToken = SharedPreferencesUtils.getPrefString(getActivity(), "ACCESSTOKEN", "");
        String userId = SharedPreferencesUtils.getPrefString(getActivity(), "USERID", "");
        RequestParams params = new RequestParams();

        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("appId", "202");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("classState", "0");

        String urlString = "http://app.example//Mobile_API_1_Suggest/unread?accessToken=" + accessToken +
                "&appId=202&userId=" + userId + "&classState=0" +
                "&dd=" + System.currentTimeMillis();

        HttpUtils http = new HttpUtils();
        http.HttpRequestByGet(getActivity(), this.getResources().getString(R.string.loading), urlString, new IRequestCallBack() {
            @Override
             public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(String response) {
                Log.d("urlString", "urlString : " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getInt throws when UnreadNum is missing, and the empty catch swallows that.
                    // A nonzero count shows the dot and is copied to
                    // WoXueApplication.unReadFeedback; zero hides the dot but leaves that field
                    // unchanged.
                    int UnreadNum = jsonObj.getInt("UnreadNum");
                    if (UnreadNum != 0) {
                        iv_feedbackUnread.setVisibility(View.VISIBLE);
                        WoXueApplication.unReadFeedback = UnreadNum;
                    } else {
                        iv_feedbackUnread.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a fresh popup whose camera and album buttons go to itemsOnClick, and anchors it at
     * the bottom centre of the activity's fragment_my view.
     */
    private void showChoosePicture() {
        menuWindow = new AlertPopupWindow(getActivity(), itemsOnClick, "拍照",getResources().getColor(R.color.title_bg), "从手机相册中选择",getResources().getColor(R.color.title_bg),getResources().getColor(R.color.title_bg));
        // 显示窗口
        menuWindow.showAtLocation((View) getActivity().findViewById(R.id.fragment_my), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }




    /**
     * 处理图片
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Album and camera results end the same way: the image is shrunk, turned into a string,
        // put in sendBundle under filePath, and CropImageActivity is opened. The bitmap is
        // recycled only after its string exists.
        switch (requestCode) {
            case ALBUM_REQUEST_CODE:
                // This branch depends on data being non-null rather than on resultCode.
                if (data != null) {
                    Uri uri=data.getData();
                    try {
                        String path = Uri2ImagePath.getImageAbsolutePath(getActivity(), uri);
                        // The screen width and height are passed as the target size for
                        // ImageUtils.getSmallBitmap; album images get the full screen size.
                        int screenWidth = Utils.getScreenWidth(getActivity());
                        int screenHeight = Utils.getScreenHeight(getActivity());
                        Bitmap newBitmap = ImageUtils.getSmallBitmap(path, screenWidth, screenHeight);
                        bitString = ImageUtils.bitmapToString(newBitmap);
                        ((BaseActivity) getActivity()).sendBundle.putString("filePath", bitString);
                        ((BaseActivity) getActivity()).pullInActivity(CropImageActivity.class);
                        newBitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                // The photo is read back from the getImageUri() file rather than from data, so
                // only resultCode is checked.
                if (getActivity().RESULT_OK == resultCode) {
                    if (hasSdcard()) {
                        Uri uri = getImageUri();
                        String path = Uri2ImagePath.getImageAbsolutePath(getActivity(), uri);
                        // readPictureDegree gives the photo's rotation. Only 90 is handled, by
                        // ImageUtils.toturn before encoding; any other value encodes the bitmap as
                        // decoded.
                        int degree = ImageUtils.readPictureDegree(path);
                        File picture = new File(path);
                        // Camera photos are targeted at half the screen size. On a 1080x1920
                        // screen that is 540x960, against the full 1080x1920 used for album
                        // images.
                        Bitmap newBitmap = ImageUtils.getSmallBitmap(picture.getAbsolutePath(), Utils.getScreenWidth(getActivity())/2, Utils.getScreenHeight(getActivity())/2);
                        if (degree == 90) {
                            bitString = ImageUtils.bitmapToString(ImageUtils.toturn(newBitmap));
                        } else {
                            bitString = ImageUtils.bitmapToString(newBitmap);
                        }
                        ((BaseActivity)getActivity()).sendBundle.putString("filePath", bitString);
                        ((BaseActivity) getActivity()).pullInActivity(CropImageActivity.class);
                        newBitmap.recycle();
                        // The string reference is dropped once it is in sendBundle, then a
                        // collection is requested, since the photo bitmap and its string can be
                        // large.
                        bitString = null;
                        System.gc();
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Reads the 'data' bitmap that resizeImage asked for with return-data, and compresses
            // it to JPEG at quality 75 into an in-memory stream.
            case CROP_REQUEST_CODE:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);// (0 -	100)压缩文件

                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Holds the encoded image between encoding and the sendBundle put. The camera branch resets it
     * to null afterwards; the album branch leaves it set.
     */
    String bitString = "";

    /**
     * 截取图片
     *
     * @param uri
     */
    public void resizeImage(Uri uri) {
        // Uses the system crop action with a 1:1 aspect and a 150x150 output, returned inline as
        // the 'data' extra that the CROP_REQUEST_CODE branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);

    }


    /**
     * Downloads WoXueApplication.avatar_url, not the strUrl argument, to avatar.png under
     * ROOT_DIR, and shows it when decoding succeeds. Nothing is downloaded when avatar_url is
     * empty, and callers set that field before calling.
     */
    public void initializeAvatar(String strUrl) {
        final String localPath = WoXueApplication.ROOT_DIR + "/XDF/woxue/avatar.png";
        File file = new File(localPath);

        // Deleting the old file first means the resume option below never finds partial data, so
        // each download starts from byte zero.
        if (file.exists()) {
            file.delete();
        }

        Log.d("mBitmap", "mBitmap dbFile.getFileSDPath(): " + localPath);

        if (!WoXueApplication.avatar_url.equals("")) {
            com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
            http.download(WoXueApplication.avatar_url,
                    localPath,
                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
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
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // decodeFile returns null for a missing or undecodable file; the
                            // current avatar then stays on screen.
                            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                            if (bitmap != null) {
                                iv_avatar.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
    }

    /**
     * 获取用户头像地址
     */
    public void getAvatar() {
        // Looks up the avatar URL for the stored user id. The reply's Pic object is keyed by that
        // same id, so for user 42 the URL sits at Pic.42.AvatarUrl. It is stored in avatar_url
        // before initializeAvatar, which reads it from there. A Status other than '1', a failure
        // or bad JSON changes nothing.
        final String userId = SharedPreferencesUtils.getPrefString(getActivity(), "USERID", "");

        String urlStr = "http://account.example/API_Avatar/imgUrl?u=" + userId + "&IsDefault=1";

        HttpUtils http = new HttpUtils();
        http.HttpRequestByGet(getActivity(),
                this.getResources().getString(R.string.loading),
                urlStr,
                new IRequestCallBack(){
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("Status").equals("1")) {
                                JSONObject pic = json.getJSONObject("Pic");
                                String avatarString = pic.getJSONObject(userId).getString("AvatarUrl");
                                WoXueApplication.avatar_url =  avatarString;
                                initializeAvatar(avatarString);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 判断sdcard是否被挂载
     */
    public boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false; the camera branch needs
        // to write its photo there.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same file every time, so each new photo overwrites the last one.
     */
    private Uri getImageUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Avater_fileName));

    }

    /**
     * Posts the file as the multipart field file1, together with the user id and a signature, and
     * shows the loading dialog until either callback dismisses it. On status '1' the message field
     * is taken as the new avatar URL and downloaded at once.
     */
    protected void uploadAvatarFile(final String localFile) {

        MobclickAgent.onEvent(getActivity(), "shangchuanhuantouxiang");

        mDialog.show(LoadingDialog.LoadingType.LOADING, getActivity().getResources().getString(R.string.loading));

        String urlStr = "http://account.example/API_XdfApp/uploadAvatar";
        String userId = SharedPreferencesUtils.getPrefString(getActivity(), "USERID", "");
        // the answer may come after the fragment has left its activity
        final Context context = getActivity().getApplicationContext();

        String secretKey = "YOUR_SIGN_SECRET";
        // The signature is the MD5 of the lower-cased user id plus secret, sent upper-cased. For
        // user 'AB1', the hashed text starts with 'ab1'.
        String signStr = (userId + secretKey).toLowerCase();
        String sign = AESX3.md5(signStr);

        RequestParams params = new RequestParams();
        // 设置上传文件
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("sign", sign.toUpperCase());
        // The part is labelled image/png whatever format the file holds.
        params.addBodyParameter("file1", new File(localFile), "image/png");

        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("filePath", "filePath :  responseInfo : " + responseInfo.result);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            String state = jsonObj.getString("status");
                            String message=jsonObj.getString("message");
                            // Any status other than '1' shows the failure toast, and so does a
                            // reply without status or message, through the catch below.
                            if(state.equals("1")) {
                                Toast.makeText(context,"头像修改成功!",Toast.LENGTH_SHORT).show();
                                WoXueApplication.avatar_url = message;
                                initializeAvatar(message);
                            }
                            else{
                                Toast.makeText(context,"头像修改失败!",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context,"头像修改失败!",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // The library's failure message is shown to the user unchanged.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
}
