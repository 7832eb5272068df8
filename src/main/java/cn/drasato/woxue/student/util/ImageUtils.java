package cn.drasato.woxue.student.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class ImageUtils {

	/**
	 * 图片转成字符串（PNG 的 Base64），用于在页面间传递
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * bitmapToString 的反向：字符串还原成图片，无法还原时返回 null
	 */
	public static Bitmap convertStringToIcon(String st) {
		try {
			byte[] bytes = Base64.decode(st, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
