/*
 * Measures and clears the local cache by walking a file tree recursively. Deletion always removes
 * every child, while sizing adds up the lengths of all plain files.
 */
package cn.drasato.woxue.student.util;

import java.io.File;
import java.io.IOException;

/**
 * 本地缓存文件的统计和删除
 */
public class FileManagerUtils {
    /**
     * 删除目录下的所有文件，deleteThisPath 为 true 时连目录本身一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
        // A missing path is a silent no-op.
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always deleted, together with their own subtrees; the flag only
                // applies at the top level.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // A plain file passed directly is deleted even when deleteThisPath is false. The first
        // entry that cannot be deleted throws and stops the walk.
        if ((deleteThisPath || file.isFile()) && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /**
     * 文件或目录（含子目录）的大小，按 sizeType 换算（1 B，2 KB，3 MB，4 GB）
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // Example: 3145728 bytes with sizeType 3 gives 3.0. Type 1 and any unlisted type return
        // plain bytes.
        long size = getSize(new File(filePath));
        switch (sizeType) {
            case 2:
                return size / 1024.0;
            case 3:
                return size / 1048576.0;
            case 4:
                return size / 1073741824.0;
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or an unreadable path; only a real file
        // contributes its length.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += getSize(f);
        }
        return size;
    }
}
