/*
 * Creates the app's local SQLite database and builds three tables on first open: class info,
 * downloaded cloud-disk files and locally saved message pictures. Each table has an autoincrement
 * integer id, and all other columns are text.
 */
package cn.drasato.woxue.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 班级信息表 ClassDescribe 和下载文件表 DownloadFile
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper uses this file name to open the database, and it compares VERSION with the
     * stored version to choose between onCreate and onUpgrade.
     */
    private static final String DB_NAME = "woxue.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database instead of
     * onCreate.
     */
    private static final int VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet. Numbers such as counts,
        // fees and coordinates go into text columns, so they are stored and compared as strings.
        db.execSQL("create table ClassDescribe(id integer primary key autoincrement,classCode text,className text,"
                + "schoolName text,classType text,lessonCount text,classStartDate text,lessonFinished text,"
                + "classSprintTime text,studentMaxCount text,studentNormalCount text,fee text,classEndDate text,"
                + "classAddress text,longitude text,latitude text,classStatus text,rownum text,xdfSchoolId text,"
                + "teacherCode text,userId text)");
        // DownloadFile has url and showPicture columns, which the MessagePicture table below
        // lacks.
        db.execSQL("create table DownloadFile(id integer primary key autoincrement,userId text,fullPath text,"
                + "fileName text,fileHash text,fileSize text,fileType text,state text,fileSDPath text,url text,"
                + "showPicture text)");
        db.execSQL("create table MessagePicture(id integer primary key autoincrement,userId text,fullPath text,"
                + "fileName text,fileHash text,fileSize text,state text,fileSDPath text,fileType text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
