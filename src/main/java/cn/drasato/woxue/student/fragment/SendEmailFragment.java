/*
 * A dialog that takes an email address and hands a cloud file's name and path to a mail app. The
 * caller supplies the activity, path and name through setData, then shows the dialog. The send
 * button checks the address, builds a mailto intent whose subject is the file name and whose body
 * is the name and path, and then closes the dialog.
 */
package cn.drasato.woxue.student.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.util.StringValid;

/***
 * @description 把云盘文件（或文件夹）的名称和路径交给手机上的邮件应用发送
 */
public class SendEmailFragment extends DialogFragment {
    private Activity activity;
    private String fullPath;
    private String fileName;

    /**
     * Must be called before the dialog builds its view. onCreateView shows fileName, and the click
     * handler uses activity and fullPath; none of them are set anywhere else.
     */
    public void setData(Activity activity, String fullPath, String fileName) {
        this.activity = activity;
        this.fullPath = fullPath;
        this.fileName = fileName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.send_email_title);
        View view = inflater.inflate(R.layout.fragment_send_email, container, false);
        ((TextView) view.findViewById(R.id.send_email_file)).setText(fileName);
        final EditText et_address = (EditText) view.findViewById(R.id.send_email_address);
        view.findViewById(R.id.send_email_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = et_address.getText().toString().trim();
                // On an invalid address the dialog stays open so the user can correct it.
                if (!StringValid.checkEmail(address)) {
                    Toast.makeText(activity, R.string.email_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email
                // addresses.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
                intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                // Example: name "a.doc" and path "/docs/a.doc" give the body "a.doc", a line
                // break, then "/docs/a.doc".
                intent.putExtra(Intent.EXTRA_TEXT, fileName + "\n" + fullPath);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
                }
                // Also reached after the no-mail-app toast, so the dialog closes whether or not a
                // mail app started.
                dismiss();
            }
        });
        return view;
    }
}
