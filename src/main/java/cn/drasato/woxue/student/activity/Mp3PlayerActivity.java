/*
 * Plays a downloaded audio file described by the DownloadFile passed in receiveBundle. onCreate
 * shows the file name, prepares a MediaPlayer on the file's local path and starts it at once; on
 * any failure it shows a toast and disables the play button. The button toggles pause and play and
 * its label follows the state. A completion listener resets the label to play, and onDestroy
 * releases the player.
 */
package cn.drasato.woxue.student.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.DownloadFile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * @description 播放已下载的 mp3 文件
 */
@ContentView(R.layout.activity_mp3_player)
public class Mp3PlayerActivity extends BaseActivity {
    @ViewInject(R.id.mp3_player_name)
    private TextView tv_name;
    // 播放/暂停
    @ViewInject(R.id.mp3_player_play)
    private Button btn_play;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.mp3_title);
        DownloadFile downloadFile = (DownloadFile) receiveBundle.getSerializable("DownloadFile");
        tv_name.setText(downloadFile.getFileName());
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(downloadFile.getFileSDPath());
            // prepare is synchronous, so start can follow on the next line without waiting for a
            // callback.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show();
            // Disabling the button keeps clickPlay from calling start on a player that never
            // prepared.
            btn_play.setEnabled(false);
        }
        // Set after the try, so it is attached even when preparing failed.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btn_play.setText(R.string.mp3_play);
            }
        });
    }

    @OnClick(R.id.mp3_player_play)
    private void clickPlay(View v) {
        // isPlaying is false both while paused and after playback completed; start resumes from
        // the paused point or, after completion, plays again from the beginning.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btn_play.setText(R.string.mp3_play);
        } else {
            mediaPlayer.start();
            btn_play.setText(R.string.mp3_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; mediaPlayer must not be used after this.
        mediaPlayer.release();
    }
}
