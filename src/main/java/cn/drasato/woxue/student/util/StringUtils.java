/*
 * Reads streams into strings and formats byte counts as readable sizes.
 */
package cn.drasato.woxue.student.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 把输入流读成字符串 (UTF-8), 读完关闭流
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int len;
			// Copies in 4 KB chunks until the end of the stream.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Data read before an I/O error is discarded; the caller only gets an empty string.
			return "";
		} finally {
			try {
				// Runs on success and on failure, so the caller must not reuse the stream.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件大小 (字节) 转成 B / KB / MB / GB 文字, 保留两位小数
	 */
	public static String FormetFileSize(long size) {
		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
		// Byte values have no decimals: 500 gives "500B", while 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
