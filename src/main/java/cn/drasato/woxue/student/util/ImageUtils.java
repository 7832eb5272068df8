/*
 * Helpers for decoding, rotating, encoding and saving bitmaps. getSmallBitmap reads a file at
 * reduced size, and readPictureDegree reports the EXIF rotation, which toturn can apply in
 * 90-degree steps. bitmapToString and convertStringToIcon turn images into Base64 PNG text and
 * back. saveBitmap writes an image to a file.
 */
package cn.drasato.woxue.student.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {


	/**
	 * 按目标宽高缩小取样读入图片（不小于目标大小的最大取样比）
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the width and height and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the factor while the halved size still covers both targets. Example: 4000x3000
		// with a target of 800x600 goes 1, 2, 4, then stops at 8 because 500 < 800. It decodes at
		// 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 照片的旋转角度（EXIF 中记录的方向），读不到时为 0
	 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					// Flipped and transposed orientations also give 0.
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 图片顺时针转 90 度
	 */
	public static Bitmap toturn(Bitmap img) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Returns a new bitmap; the input is not changed. The true flag turns on filtering while
		// rotating.
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
	}

	/**
	 * 图片转成字符串（PNG 的 Base64），用于在页面间传递
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * bitmapToString 的反向：字符串还原成图片，无法还原时返回 null
	 */
	public static Bitmap convertStringToIcon(String st) {
		try {
			byte[] bytes = Base64.decode(st, Base64.DEFAULT);
			// Returns null when the bytes are not an image. Base64 errors are caught below and
			// also give null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


    /**
     * 把图片存为 dir + fileName（png 存 PNG，其他存 JPEG）；isReplace 为 false 时已有的文件不覆盖。
     * 存好返回 true
     */
    public static boolean saveBitmap(String dir, String fileName, Bitmap bitmap, boolean isReplace) {
        File file = new File(dir, fileName);
        // An existing file is reported as saved without being rewritten.
        if (file.exists() && !isReplace) {
            return true;
        }
        // Creates missing parent directories; if that fails, opening the stream throws and the
        // method returns false.
        new File(dir).mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The type is chosen by file name: ".png" (any case) keeps PNG, and every other
                // name is written as JPEG at quality 90.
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
