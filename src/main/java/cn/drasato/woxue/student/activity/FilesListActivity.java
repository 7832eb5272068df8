/*
 * Shows the name of a shared cloud-drive folder and lets the user send it by email. onCreate reads
 * the folder path and name from receiveBundle under SendEmailFullPath and SendEmailContent, each
 * defaulting to an empty string. The send button hands both values to a SendEmailFragment dialog.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.fragment.SendEmailFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * @description 消息里分享的云盘文件夹：显示文件夹名，可发送到邮箱
 */
@ContentView(R.layout.activity_files_list)
public class FilesListActivity extends BaseActivity {
    // 文件夹名称
    @ViewInject(R.id.files_list_name)
    private TextView tv_name;
    // 文件夹云盘路径（以 / 结尾）
    private String fullPath;
    private String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before tv_name is used a few lines below, or the field would still be
        // null.
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.files_list_title);
        fullPath = receiveBundle.getString("SendEmailFullPath", "");
        folderName = receiveBundle.getString("SendEmailContent", "");
        tv_name.setText(folderName);
    }

    @OnClick(R.id.files_list_send_email)
    private void clickSendEmail(View v) {
        // A new dialog is made on every tap and gets this activity, the path and the name before
        // it is shown.
        SendEmailFragment sef = new SendEmailFragment();
        sef.setData(this, fullPath, folderName);
        sef.show(getFragmentManager(), "EmailDialog");
    }
}
