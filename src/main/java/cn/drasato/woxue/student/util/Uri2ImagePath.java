/*
 * Turns an image Uri from the gallery or camera into a filesystem path. A file Uri gives its own
 * path. A content Uri is looked up through the ContentResolver for the media DATA column.
 */
package cn.drasato.woxue.student.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册、相机返回的图片 Uri 转成本地文件路径
 */
public class Uri2ImagePath {

    /**
     * file:// 取其路径，content:// 查媒体库的 _data 列；取不到时为 null
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(imageUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Closing in finally releases the cursor on every path, including the early
                    // return of the path string.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
