/*
 * Plays a message's video. It shows the loading dialog, downloads the video named by "videoId"
 * into the video cache directory, and then plays the saved file in a VideoView with standard media
 * controls. The title bar shows "videoTitle". If the download fails, the dialog is closed and an
 * alert is shown instead.
 */
package cn.drasato.woxue.student.mediaplay;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 播放消息里的视频：标题为 videoTitle；videoId 对应的视频先取到视频缓存目录，再在 VideoView 里播放
 */
public class MediaPlayActivity extends BaseActivity {
    /** 视频地址，接上 videoId + ".mp4" */
    static final String VIDEO_URL = "http://video.example/video/";

    /**
     * Given its path only after the download succeeds.
     */
    private VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        initCommonTitle(true, receiveBundle.getString("videoTitle"));
        video = (VideoView) findViewById(R.id.media_play_video);
        video.setMediaController(new MediaController(this));
        String videoId = receiveBundle.getString("videoId");
        // Shown before the download starts and dismissed in both callbacks, so it never stays up
        // after an answer.
        mDialog.show(LoadingDialog.LoadingType.LOADING, getString(R.string.loading));
        // Example: videoId "42" downloads VIDEO_URL + "42.mp4" to VIDEO_ROOT_DIR + "42.mp4". The
        // flags are xUtils's resume option (on) and rename option (off), so the file keeps that
        // fixed name.
        new HttpUtils().download(VIDEO_URL + videoId + ".mp4", WoXueApplication.VIDEO_ROOT_DIR + videoId + ".mp4",
                true, false, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> info) {
                        mDialog.dismiss();
                        video.setVideoPath(info.result.getAbsolutePath());
                        video.start();
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        mDialog.dismiss();
                        alert(getString(R.string.video_play_failed));
                    }
                });
    }
}
