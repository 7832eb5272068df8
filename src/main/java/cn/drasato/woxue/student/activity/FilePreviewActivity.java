/*
 * Previews a downloaded file that arrives as a DownloadFile, with a title bar and a bottom action
 * bar; a tap on the content area slides both bars away and brings them back. initData copies the
 * received item into a FileData before initView reads it, so that order is required. Only names
 * ending in .txt are shown inline, by reading the local copy as GBK text. The open button launches
 * the local file when the item's state is "1". Otherwise getPath asks the server for a URI and
 * hands the item to DownloadFileActivity. When this screen itself receives IsOpen set to "true",
 * it opens the local file at once.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.fragment.SendEmailFragment;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.FileIntentOpenUtil;

import com.gokuai.yunkuandroidsdk.data.FileData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePreviewActivity extends BaseActivity {
    private ImageView closeBtn;
    private LinearLayout filepreview_top, filepreview_bottom, fragment_parent, textLayout, fragmentLayout;
    private LinearLayout openBtn;
    private LinearLayout sendEmailBtn;
    private TextView title;
    private DownloadFile df;
    private FileData fileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filepreview);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void initData() {
        fileData = new FileData();
        // receiveBundle must carry a DownloadFile under this key, because every later step reads
        // df.
        df = (DownloadFile) receiveBundle.getSerializable("DownloadFile");
        fileData.setFullpath(df.getFullPath());
        fileData.setFilename(df.getFileName());
        fileData.setFilehash(df.getFileHash());
        // A missing size becomes 0. A size that is not a number makes Long.parseLong throw
        // NumberFormatException.
        fileData.setFilesize(df.getFileSize() == null ? 0 : Long.parseLong(df.getFileSize()));
    }

    private void initView() {
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filepreview_top = (LinearLayout) findViewById(R.id.filepreview_top);
        filepreview_bottom = (LinearLayout) findViewById(R.id.filepreview_bottom);
        fragmentLayout = (LinearLayout) findViewById(R.id.fragmentLayout);
        fragment_parent = (LinearLayout) findViewById(R.id.fragment_parent);
        textLayout = (LinearLayout) findViewById(R.id.textLayout);

        // The extension is the text after the last dot, lowercased: "Notes.Final.TXT" gives "txt".
        // Only for that extension is the fragment area hidden and the text view shown.
        if (isSupportMyType(fileData.getFilename().toLowerCase())) {
            fragmentLayout.setVisibility(View.GONE);
            if (fileData.getFilename().toLowerCase().split("\\.")[fileData.getFilename().toLowerCase().split("\\.").length - 1].equals("txt")) {
                textLayout.setVisibility(View.VISIBLE);
                showTxt();
            }
        }

        fragment_parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four animations move the bars 200 pixels over 500 ms. When hiding, the top
                // bar slides up and the bottom bar slides down; when showing, both slide back from
                // those offsets.
                TranslateAnimation hideTopAnimation = new TranslateAnimation(0, 0, 0, -200f);
                hideTopAnimation.setDuration(500);
                hideTopAnimation.setRepeatCount(0);

                TranslateAnimation hideBottomAnimation = new TranslateAnimation(0, 0, 0, 200);
                hideBottomAnimation.setDuration(500);
                hideBottomAnimation.setRepeatCount(0);

                TranslateAnimation showTopAnimation = new TranslateAnimation(0, 0, -200f, 0);
                showTopAnimation.setDuration(500);
                showTopAnimation.setRepeatCount(0);

                TranslateAnimation showBottomAnimation = new TranslateAnimation(0, 0, 200, 0);
                showBottomAnimation.setDuration(500);
                showBottomAnimation.setRepeatCount(0);

                if (filepreview_top.getVisibility() == View.VISIBLE) {
                    filepreview_top.startAnimation(hideTopAnimation);
                    filepreview_top.setVisibility(View.GONE);
                    filepreview_bottom.startAnimation(hideBottomAnimation);
                    filepreview_bottom.setVisibility(View.GONE);
                } else {
                    // When showing, each bar is made visible before its animation starts, so the
                    // slide-in is drawn.
                    filepreview_top.setVisibility(View.VISIBLE);
                    filepreview_top.startAnimation(showTopAnimation);
                    filepreview_bottom.setVisibility(View.VISIBLE);
                    filepreview_bottom.startAnimation(showBottomAnimation);
                }

            }
        });

        // Setting even a null listener marks the bars clickable, so taps on them are consumed
        // there and do not reach fragment_parent's toggle.
        filepreview_top.setOnClickListener(null);
        filepreview_bottom.setOnClickListener(null);


        openBtn = (LinearLayout) findViewById(R.id.openBtn);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前已经下载完成
                if (df.getState().equals("1")) {
                    //打开本地文件
                    FileIntentOpenUtil.openFile(FilePreviewActivity.this, df.getFileSDPath());
                } else {
                    // Any state other than "1" is reset to "0" before the item is passed on to the
                    // download screen.
                    df.setState("0");
                    //否则跳至下载列表页面
                    getPath(df.getFullPath(), new YunPanClickCallBack() {
                        @Override
                        public void clickCallBack(String uri) {
                            // The URI from the server becomes the download URL, the item is sent
                            // with IsOpen set to "true", and this screen then closes.
                            df.setUrl(uri);
                            sendBundle.putSerializable("DownloadFile", df);
                            sendBundle.putString("IsOpen", "true");
                            pullInActivity(DownloadFileActivity.class);
                            finish();
                        }
                    });
                }
            }
        });

        try {
            // A missing key falls back to "false". Any exception in this block is ignored, and the
            // rest of the screen is still built.
            String isOpen = receiveBundle.getString("IsOpen", "false");
            if (isOpen.equals("true"))
                FileIntentOpenUtil.openFile(this, df.getFileSDPath());
        } catch (Exception e) {

        }
        sendEmailBtn = (LinearLayout) findViewById(R.id.sendEmailBtn);
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendEmailFragment sef = new SendEmailFragment();
                // The dialog gets the remote full path and the file name, not the local copy's
                // path.
                sef.setData(FilePreviewActivity.this, fileData.getFullpath(), fileData.getFilename());
                sef.show(getFragmentManager(), "EmailDialog");
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText(fileData.getFilename());
    }

    /**
     * 读取文本文件
     */
    private void showTxt() {
        // Each line is appended with a trailing newline, so the text always ends with one. On a
        // read or decode error the stack trace is printed, and whatever was read before it is
        // shown, which may be nothing.
        String res = "";
        try {

            FileInputStream fis = new FileInputStream(new File(df.getFileSDPath()));
            // The bytes are decoded as GBK, so files in other encodings show garbled characters.
            BufferedReader in = new BufferedReader(new InputStreamReader(fis, "GBK"));
            String line = null;
            while ((line = in.readLine()) != null)
                res += line + "\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textPreview = (TextView) findViewById(R.id.textPreview);
        textPreview.setText(res);
    }

    /**
     * 是否是支持预览的文件
     *
     * @return
     */
    private boolean isSupportMyType(String str) {
        boolean result = false;
        // Splits on dots and keeps the last part: "archive.tar.gz" gives "gz", and a name with no
        // dot yields the whole name.
        String lastStr = str.split("\\.")[str.split("\\.").length - 1];
        // "txt" is the only case here, so every other extension returns false.
        switch (lastStr) {
            case "txt":
                result = true;
                break;
        }
        return result;
    }

    /**
     * Posts the full path and passes the returned "uri" to the callback. If the request fails, a
     * toast is shown and the callback is never called.
     */
    private void getPath(String fullPath, final YunPanClickCallBack yunPanClickCallBack) {
        String postUrlPath = "http://api.example/Mobile_API_Pan/fileInfo";
        RequestParams params = new RequestParams();
        params.addBodyParameter("fullpath", fullPath);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.HttpRequestByPost(this, getResources().getString(R.string.loading), postUrlPath, params, new IRequestCallBack() {

            public void onSuccess(String responseJSON) {
                try {
                    JSONObject obj = new JSONObject(responseJSON);
                    String uri = obj.getString("uri");
                    // This call throws JSONException when "thumbnail" is absent, so the callback
                    // runs only when both keys are present. A parse error only prints a stack
                    // trace, and the user sees nothing.
                    obj.getString("thumbnail");
                    yunPanClickCallBack.clickCallBack(uri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            public void onFailure(HttpException error, String msg) {
                Toast.makeText(FilePreviewActivity.this, "网络不给力,请稍后再试！",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Carries the resolved download URI from getPath's response back to the open button's handler.
     */
    private interface YunPanClickCallBack {
        void clickCallBack(String uri);
    }


}
