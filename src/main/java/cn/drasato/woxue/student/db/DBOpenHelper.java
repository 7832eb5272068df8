package cn.drasato.woxue.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "woxue.db";
    private static final int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table DownloadFile(id integer primary key autoincrement,userId text,fullPath text,"
                + "fileName text,fileHash text,fileSize text,state text,fileSDPath text,url text,"
                + "showPicture text,fileType text)");
        db.execSQL("create table MessagePicture(id integer primary key autoincrement,userId text,fullPath text,"
                + "fileName text,fileHash text,fileSize text,state text,fileSDPath text,fileType text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
