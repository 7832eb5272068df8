package cn.drasato.woxue.student.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * 用手机上的其他应用打开本地文件
 */
public class FileIntentOpenUtil {

    public static void openFile(Context context, String path) {
        File file = new File(path);
        // The extension is the text after the last dot, lowercased: "Report.PDF" gives "pdf". A
        // name with no dot gives lastIndexOf -1, so the whole name is used as the extension.
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may be a non-Activity context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            // If no app matches the type, a toast is shown instead of throwing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
