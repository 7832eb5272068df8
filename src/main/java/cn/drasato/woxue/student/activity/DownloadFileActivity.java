/*
 * Downloads one cloud-drive file to local storage and then opens a preview of it. onCreate reads
 * the DownloadFile from the incoming bundle and fills in the title, size and cover; initView then
 * starts the download into the application's file root, and the transfer callback drives the
 * progress bar. On success the record is marked done, saved through DBService, and routed by
 * extension to FilePreviewActivity or the SDK's PreviewActivity before this screen finishes. A
 * broadcast receiver can report progress and completion for the same file by name and follows the
 * same route; hasJump ensures only the first completion opens a preview.
 */
package cn.drasato.woxue.student.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.util.StringUtils;

import com.gokuai.yunkuandroidsdk.PreviewActivity;
import com.gokuai.yunkuandroidsdk.data.FileData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/***
 * @description 下载云盘文件
 */
@ContentView(R.layout.activity_download_file)
public class DownloadFileActivity extends BaseActivity {
    // 下载文件信息
    DownloadFile downloadFile;
    //显示封面
    @ViewInject(R.id.download_file_icon)
    private ImageView iv_icon;
    // 文件标题
    @ViewInject(R.id.download_file_title_content)
    private TextView tv_title;
    // 显示文件大小
    @ViewInject(R.id.download_file_size)
    private TextView tv_size;
    // 显示下载进度条
    @ViewInject(R.id.download_file_progress_bar)
    private ProgressBar pb_progress;
    /**
     * Shared by the download callback and the broadcast receiver, so that only one of them opens a
     * preview and finishes the activity.
     */
    private boolean hasJump = false;
    private DBService dbService;
    // 下载文件到sdcard主件
    HttpHandler httpHandler;
    // 广播接收
    DownloadBroadcastCastReceiver broadcastCastReceiver;

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startDownload();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
        initView();
        // Assigned after initView starts the download; it is read only in the completion handlers.
        dbService = DBService.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the running download keeps its callbacks from touching views and the database
        // after the screen is gone.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /***
     * @descrip 获取传递过来的参数
     */
    private void initData() {
        // The bundle must carry a "DownloadFile", or the getters below throw. When a file size is
        // present, it must be a decimal number of bytes, because Long.valueOf rejects anything
        // else.
        downloadFile = (DownloadFile) receiveBundle.getSerializable("DownloadFile");
        tv_title.setText(downloadFile.getFileName() == null ? "" : downloadFile.getFileName());
        // 格式化文件大小
        tv_size.setText(downloadFile.getFileSize() == null ? "" : StringUtils.FormetFileSize(Long.valueOf(downloadFile.getFileSize())));
        // 载入消息封面
        iv_icon.setBackgroundResource(getResoucePicture(downloadFile.getShowPicture()));
    }

    private void initView() {
        // The target path is this root joined directly to the file name, with no separator added.
        final String localPath = WoXueApplication.File_ROOT_DIR;
        HttpUtils http = new HttpUtils();
        final String fileName = downloadFile.getFileName();

        // Only a bare file name is accepted, so the target stays directly inside the root
        // directory. Any other name shows a failure toast and nothing is downloaded.
        if (!isPlainFileName(fileName)) {
            Toast.makeText(DownloadFileActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The returned handler is kept so that onDestroy can cancel the transfer.
        httpHandler = http.download(downloadFile.getUrl(), localPath + fileName,
                true,
                false,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Dividing as doubles avoids integer division to zero. For example, 512 of
                        // 2048 bytes gives 0.25 * 100 = 25.
                        int progress = (int) ((double) current / total * 100);
                        pb_progress.setProgress(progress);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                        // State "1" marks the record as complete; it is saved with the local path
                        // so the file can be found again.
                        downloadFile.setState("1");
                        downloadFile.setFileSDPath(localPath + fileName);

                        dbService.insertItemDownloadFile(downloadFile);


                        if (!hasJump) {
                            hasJump = true;
                            String isOpen = "false";
                            try {
                                // Any failure while reading IsOpen from the bundle leaves it
                                // "false"; the value is passed on to whichever preview opens.
                                if (receiveBundle.getString("IsOpen", "false").equals("true")) {
                                    isOpen = "true";
                                }

                            } catch (Exception e) {

                            }
                            // Routing works by extension. "txt" goes to FilePreviewActivity, the
                            // other listed office and PDF types go to the SDK preview, and every
                            // unlisted type also goes to FilePreviewActivity. For example,
                            // "Report.PDF" lowercases to "pdf", which is supported but not txt, so
                            // it opens the SDK preview.
                            if (isSupportType(downloadFile.getFileName().toLowerCase())) {
                                if (isSupportMyType(downloadFile.getFileName().toLowerCase())) {
                                    sendBundle.putSerializable("DownloadFile", downloadFile);
                                    sendBundle.putString("IsOpen", isOpen);
                                    pullInActivity(FilePreviewActivity.class);
                                } else {
                                    FileData fileData = new FileData();

                                    fileData.setFullpath(downloadFile.getFullPath());
                                    fileData.setFilename(downloadFile.getFileName());
                                    fileData.setFilehash(downloadFile.getFileHash());
                                    // When no size was reported, the length of the downloaded file
                                    // on disk is used instead.
                                    fileData.setFilesize(downloadFile.getFileSize() == null ? new File(downloadFile.getFileSDPath()).length() : Long.parseLong(downloadFile.getFileSize()));

                                    Intent i = new Intent(DownloadFileActivity.this, PreviewActivity.class);

                                    i.putExtra("filedata", fileData);
                                    i.putExtra("SDPath", downloadFile.getFileSDPath());
                                    i.putExtra("IsOpen", isOpen);
                                    startActivity(i);
                                }
                            } else {
                                sendBundle.putSerializable("DownloadFile", downloadFile);
                                sendBundle.putString("IsOpen", isOpen);
                                pullInActivity(FilePreviewActivity.class);
                            }

                            // The screen closes once a preview has been started, so going back
                            // skips this screen.
                            finish();
                        }

                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure only shows a toast; the screen stays open with the progress
                        // bar where it stopped.
                        Toast.makeText(DownloadFileActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /***
     * @description 根据文件类型载入对应的封面
     * @param picStr
     * @return
     */
    private int getResoucePicture(String picStr) {
        // Any key not listed, including an empty one, keeps the link icon.
        int result = R.drawable.ic_msg_link;
        switch (picStr) {
            case "msg_class":
                result = R.drawable.ic_msg_class;
                break;
            case "msg_link":
                result = R.drawable.ic_msg_link;
                break;
            case "msg_pay":
                result = R.drawable.ic_msg_pay;
                break;
            case "msg_school":
                result = R.drawable.ic_msg_school;
                break;
            case "msg_woxue":
                result = R.drawable.ic_msg_woxue;
                break;
            case "msg_xuban":
                result = R.drawable.ic_msg_xuban;
                break;
            case "yun_excel":
                result = R.drawable.ic_yun_excel;
                break;
            case "yun_file":
                result = R.drawable.ic_yun_file;
                break;
            case "yun_files":
                result = R.drawable.ic_yun_files;
                break;
            case "yun_music":
                result = R.drawable.ic_yun_music;
                break;
            case "yun_other":
                result = R.drawable.ic_yun_other;
                break;
            case "yun_other_view":
                result = R.drawable.ic_yun_other_view;
                break;
            case "yun_pdf":
                result = R.drawable.ic_yun_pdf;
                break;
            case "yun_picture":
                result = R.drawable.ic_yun_picture;
                break;
            case "yun_ppt":
                result = R.drawable.ic_yun_ppt;
                break;
            case "yun_video":
                result = R.drawable.ic_yun_viedo;
                break;
            case "yun_word":
                result = R.drawable.ic_yun_word;
                break;
        }
        return result;

    }

    @OnClick(R.id.download_file_close)
    public void closeClick(View v) {
        finish();
    }

    /**
     * Listens for the action string equal to this class's full name. The receiver then acts only
     * on broadcasts for the file shown here.
     */
    public void registerBroadcast() {
        broadcastCastReceiver = new DownloadBroadcastCastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.drasato.woxue.student.activity.DownloadFileActivity");
        registerReceiver(broadcastCastReceiver, intentFilter);
    }


    /***
     * @descrip 广播接收类
     */
    private class DownloadBroadcastCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Method selects the kind of update, FileName identifies the file and LocalPath is
            // where it was saved.
            String method = intent.getStringExtra("Method");
            String fileName = intent.getStringExtra("FileName");
            final String localPath = intent.getStringExtra("LocalPath");

            downloadFile.setFileSDPath(localPath);
            pb_progress.setTag(downloadFile.getFileName());
            Log.d("getItemDownloadFile", "localPath : " + pb_progress.getTag() + " : " + fileName);

            // The tag was just set to this screen's file name, so this compares it with the
            // broadcast's FileName; broadcasts for other files are ignored.
            if (pb_progress.getTag().equals(fileName)) {
                // The percentage is read for both kinds of update; a broadcast without it reports
                // 0.
                int progressT = intent.getIntExtra("Precent", 0);

                // method must be non-null at this point, since equals is called on it.
                if (method.equals("UpdateProgress")) {

                    pb_progress.setProgress(progressT);

                }

                // Handles completion the same way as the download callback's onSuccess, except
                // that no IsOpen value is passed to either preview.
                if (method.equals("SUCCESS")) {
                    pb_progress.setProgress(progressT);

                    downloadFile.setState("1");
                    downloadFile.setFileSDPath(localPath);

                    dbService.insertItemDownloadFile(downloadFile);

                    if (!hasJump) {
                        hasJump = true;

                        if (isSupportType(downloadFile.getFileName().toLowerCase())) {
                            if (isSupportMyType(downloadFile.getFileName().toLowerCase())) {
                                sendBundle.putSerializable("DownloadFile", downloadFile);
                                pullInActivity(FilePreviewActivity.class);
                            } else {
                                FileData fileData = new FileData();

                                fileData.setFullpath(downloadFile.getFullPath());
                                fileData.setFilename(downloadFile.getFileName());
                                fileData.setFilehash(downloadFile.getFileHash());
                                fileData.setFilesize(downloadFile.getFileSize() == null ? new File(downloadFile.getFileSDPath()).length() : Long.parseLong(downloadFile.getFileSize()));

                                Intent i = new Intent(DownloadFileActivity.this, PreviewActivity.class);

                                i.putExtra("filedata", fileData);
                                i.putExtra("SDPath", downloadFile.getFileSDPath());
                                startActivity(i);
                            }
                        } else {
                            sendBundle.putSerializable("DownloadFile", downloadFile);
                            pullInActivity(FilePreviewActivity.class);
                        }

                        finish();
                    }
                }
            }
        }
    }

    private void startDownload() {

    }

    /**
     * Rejects null, empty, "." and "..", and any name containing a forward or back slash. The
     * final File check requires the name to be its own last path segment. For example, "notes.txt"
     * passes, while "a/b.txt" and ".." fail.
     */
    private boolean isPlainFileName(String name) {
        if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    private boolean isSupportType(String filePath) {
        boolean result = false;
        // The extension is the text after the last dot, and a name with no dot yields the whole
        // name. "file." yields "file" because split drops trailing empty strings. For example,
        // "a.tar.gz" gives "gz".
        String fileType = filePath.split("\\.")[filePath.split("\\.").length - 1].toLowerCase();
        switch (fileType) {
            case "txt":
            case "pdf":
            case "doc":
            case "docx":
            case "ppt":
            case "pps":
            case "pptx":
            case "xls":
            case "xlsx":
                result = true;
                break;
        }


        return result;
    }

    private boolean isSupportMyType(String filePath) {
        boolean result = false;
        // Unlike isSupportType, this does not lowercase, so callers pass an already lowercased
        // name; only "txt" matches.
        String fileType = filePath.split("\\.")[filePath.split("\\.").length - 1];
        switch (fileType) {
            case "txt":
                result = true;
                break;
        }


        return result;
    }


}
