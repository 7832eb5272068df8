package cn.drasato.woxue.student.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件
 */
public class ImageUtils {

    /**
     * 把图片存为 dir + fileName（png 存 PNG，其他存 JPEG）；isReplace 为 false 时已有的文件不覆盖。
     * 存好返回 true
     */
    public static boolean saveBitmap(String dir, String fileName, Bitmap bitmap, boolean isReplace) {
        File file = new File(dir, fileName);
        if (file.exists() && !isReplace) {
            return true;
        }
        new File(dir).mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
