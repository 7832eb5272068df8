/*
 * Lets the user crop an avatar. The image path comes in receiveBundle and is turned into a bitmap
 * shown in the ClipImageLayout. The confirm button saves the clipped area and returns to
 * MainActivity with its file path in WoXueApplication.avatar_filePath. uploadAvatarFile sends a
 * file to the avatar upload service with a signed user id, and on a status of 1 it stores the
 * returned address and reopens MainActivity. The bitmap is recycled when the activity is
 * destroyed.
 */
package cn.drasato.woxue.student.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.util.ImageUtils;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.encrypt.AESX3;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.cutview.ClipImageLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import org.json.JSONObject;

/**
 * 裁剪头像图片
 *
 */
@ContentView(R.layout.activity_crop_image)
public class CropImageActivity extends BaseActivity {
    @ViewInject(R.id.myCutView) ClipImageLayout clipImageLayout;
    @ViewInject(R.id.common_title) RelativeLayout rl_titleBar;

    private Bitmap bitmap = null;
    String filePath;
    LoadingDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        rl_titleBar.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog and the bitmap are rebuilt on every onStart, so returning to the activity
        // reloads the image from filePath.
        mDialog = new LoadingDialog(CropImageActivity.this);
        initData();
        initView();
    }

    private void initData(){
        getIntent().getExtras();
        try {
            // Any failure reading the path or building the bitmap is printed and swallowed,
            // leaving the clip view without an image.
            filePath = receiveBundle.getString("filePath");
            bitmap = ImageUtils.convertStringToIcon(filePath);
            if(bitmap != null){
                clipImageLayout.setBitmap(bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    private void initView(){

    }

    @OnClick(R.id.crop_cancel)
    public void cancelClick(View view){
        finish();
    }

    /**确认按钮事件*/
    @OnClick(R.id.crop_confirm)
    public void confirmClick(View view){
        // clipAvatar gives the path of the clipped image; a null or empty result leaves the screen
        // open and does nothing.
        String filePath = clipImageLayout.clipAvatar();
        Log.d("filePath", "confirmClick : " + filePath);
        if(filePath != null && !filePath.equals("")){
            Log.d("filePath", "filePath : " + filePath);
            // MainActivity is opened with selectType 3 and finds the new avatar path in the
            // application field; this screen then finishes.
            WoXueApplication.avatar_filePath = filePath;
            sendBundle.putString("selectType","3");
            pullInActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps the bitmap from being recycled twice; a garbage collection is
        // requested afterwards.
        if (null != bitmap && !bitmap.isRecycled())
            bitmap.recycle();
        System.gc();
    }

    /*进行头像上传*/
    protected void uploadAvatarFile(String localFile) {
        // Shows the loading dialog created in onStart, so this has to be called after onStart has
        // run.
        mDialog.show(LoadingDialog.LoadingType.LOADING,getResources().getString(R.string.loading));
        String urlStr = "http://my.school.example/API_App/uploadAvatar";
        String userId = SharedPreferencesUtils.getPrefString(CropImageActivity.this, "USERID", "");
        String md5Seed = "YOUR_SIGN_SECRET";
        // The sign is the user id joined to the seed, lower-cased and passed through AESX3.md5,
        // then upper-cased when sent.
        String sign = userId+md5Seed;
        sign = sign.toLowerCase();
        sign = AESX3.md5(sign);

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("sign", sign.toUpperCase());
        // The file goes as multipart part file1 with content type image/png, alongside userId and
        // sign.
        params.addBodyParameter("file1",new File(localFile), "image/png");
        HttpUtils http = new HttpUtils();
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
                if(mDialog != null){
                    mDialog.dismiss();
                }

                try {
                    // The reply is read as JSON with status and message strings; status "1" means
                    // success, and message then holds the avatar address, which is stored in
                    // avatar_url and passed on as filePath. Any other status or a parse error
                    // shows the failure alert.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String state = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (state.equals("1")) {
                        CropImageActivity.this.alert("头像修改成功!");

                        WoXueApplication.avatar_url = message;
                        sendBundle.putString("filePath",message);
                        sendBundle.putString("selectType","3");
                        pullInActivity(MainActivity.class);
                        finish();
                    }
                    else {
                        CropImageActivity.this.alert("头像修改失败!");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    CropImageActivity.this.alert("头像修改失败!");
                    Log.d("filePath", "filePath :  e : " + e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the dialog is closed and the library's message is shown to
                // the user.
                Log.d("filePath","filePath :  error : "+error+" msg: "+msg);
                if(mDialog != null){
                    mDialog.dismiss();
                }
                CropImageActivity.this.alert(msg);

            }
        });

    }




}
