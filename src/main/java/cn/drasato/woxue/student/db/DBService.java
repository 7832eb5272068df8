package cn.drasato.woxue.student.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drasato.woxue.student.bean.DownloadFile;

import java.io.File;

/**
 * 本地数据库的唯一入口
 */
public class DBService {
    DBOpenHelper dbHelper;
    private static DBService mInstance;
    private SQLiteDatabase database;
    Context context;

    /**
     * 单例模式获取实例
     */
    public synchronized static DBService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBService(context);
        }
        return mInstance;
    }

    /**
     * 私有构造
     */
    private DBService(Context context) {
        this.context = context;
        dbHelper = new DBOpenHelper(context);
    }

    /**
     * 记录一个已下载的云盘文件，同一用户的同一路径只留一条
     */
    public void insertItemDownloadFile(DownloadFile df) {
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from DownloadFile where userId=? and fullPath=?",
                new Object[]{df.getUserId(), df.getFullPath()});
        database.execSQL("insert into DownloadFile(userId,fullPath,fileName,fileHash,fileSize,state,fileSDPath,"
                + "url,showPicture,fileType) values(?,?,?,?,?,?,?,?,?,?)", new Object[]{
                df.getUserId(), df.getFullPath(), df.getFileName(), df.getFileHash(), df.getFileSize(),
                df.getState(), df.getFileSDPath(), df.getUrl(), df.getShowPicture(), df.getFileType()});
        database.close();
    }

    /**
     * 取某用户下载过的云盘文件，没有则返回 null
     */
    public DownloadFile getItemDownloadFile(String userId, String fullPath) {
        database = dbHelper.getWritableDatabase();
        DownloadFile df = null;
        Cursor cursor = database.rawQuery("select * from DownloadFile where userId=? and fullPath=?",
                new String[]{String.valueOf(userId), String.valueOf(fullPath)});
        if (cursor.moveToFirst()) {
            df = new DownloadFile();
            df.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            df.setFullPath(cursor.getString(cursor.getColumnIndex("fullPath")));
            df.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            df.setFileHash(cursor.getString(cursor.getColumnIndex("fileHash")));
            df.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
            df.setState(cursor.getString(cursor.getColumnIndex("state")));
            df.setFileSDPath(cursor.getString(cursor.getColumnIndex("fileSDPath")));
            df.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            df.setShowPicture(cursor.getString(cursor.getColumnIndex("showPicture")));
            df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
        }
        cursor.close();
        database.close();
        return df;
    }

    /**
     * 删除所有下载记录及其本地文件
     */
    public void deleteDownloadFileAll() {
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select fileSDPath from DownloadFile", new String[]{});
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        cursor.close();
        database.execSQL("delete from DownloadFile");
        database.close();
    }

    /**
     * 记录一张已存到本地的消息图片（fileType 为 MessagePicture_Small 或 MessagePicture_Big），同一 hash 的同类图片只留一条
     */
    public void insertMessagePictureDownloadFile(DownloadFile df) {
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from MessagePicture where fileHash=? and fileType=?",
                new Object[]{df.getFileHash(), df.getFileType()});
        database.execSQL("insert into MessagePicture(userId,fullPath,fileName,fileHash,fileSize,state,fileSDPath,"
                + "fileType) values(?,?,?,?,?,?,?,?)", new Object[]{df.getUserId(), df.getFullPath(),
                df.getFileName(), df.getFileHash(), df.getFileSize(), df.getState(), df.getFileSDPath(),
                df.getFileType()});
        database.close();
    }

    /**
     * 取一张消息图片的本地记录：big 为 true 时取大图，否则取缩略图；没有则返回 null
     */
    public DownloadFile getMessagePictureDownloadFile(String hash, boolean big) {
        database = dbHelper.getWritableDatabase();
        DownloadFile df = null;
        Cursor cursor = database.rawQuery("select * from MessagePicture where fileHash=? and fileType=?",
                new String[]{String.valueOf(hash), big ? "MessagePicture_Big" : "MessagePicture_Small"});
        if (cursor.moveToFirst()) {
            df = new DownloadFile();
            df.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            df.setFullPath(cursor.getString(cursor.getColumnIndex("fullPath")));
            df.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            df.setFileHash(cursor.getString(cursor.getColumnIndex("fileHash")));
            df.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
            df.setState(cursor.getString(cursor.getColumnIndex("state")));
            df.setFileSDPath(cursor.getString(cursor.getColumnIndex("fileSDPath")));
            df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
        }
        cursor.close();
        database.close();
        return df;
    }
}
