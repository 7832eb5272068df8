/*
 * Keeps one shared SQLite connection holder and stores three kinds of records: class descriptions,
 * downloaded cloud-drive files and locally saved message pictures. Callers get the object through
 * getInstance, and each public method then fetches the writable database, runs its statements and
 * closes it again. Because every method closes the connection it used, the next call has to ask
 * the helper for it anew; methods never rely on a connection left open by a previous call. Rows
 * are read back by column name, and the two file tables share one reader for their common columns.
 */
package cn.drasato.woxue.student.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.drasato.woxue.student.bean.ClassDescribe;
import cn.drasato.woxue.student.bean.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Single access point for the local tables (DBOpenHelper): ClassDescribe, keyed by classCode, and
 * DownloadFile. All values are written as strings through String.valueOf.
 */
public class DBService {
    /**
     * Created once in the constructor and reused by every method to obtain the database.
     */
    DBOpenHelper dbHelper;
    /**
     * Held for the life of the process; the first Context passed to getInstance is the one kept.
     */
    private static DBService mInstance;
    /**
     * Reassigned at the start of each method, because the previous method closed the connection it
     * used.
     */
    private SQLiteDatabase database;
    Context context;

    /**
     * 单例模式获取实例
     */
    public synchronized static DBService getInstance(Context context) {

        // Synchronization makes sure only one instance is built even if several threads call this
        // first at once; later calls ignore their Context argument.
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
        // Opens, and if needed creates, the database right away so that a first failure shows up
        // when the instance is built rather than on the first query.
        database = dbHelper.getWritableDatabase();
    }




    /**
     * 插入一条班级信息，已存在则更新
     * @return 该班级是否已存在
     */
    public boolean insertItemClassInfo(ClassDescribe itemClassInfo) {
        boolean exists=false;
        // Re-obtained here because an earlier call may have closed the connection held in the
        // field.
        database = dbHelper.getWritableDatabase();
        try {
            String sql = "select * from ClassDescribe where classCode=?";
            // String.valueOf turns a null classCode into the text "null", so a null code is looked
            // up and stored under that literal string rather than as SQL NULL.
            Cursor cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(itemClassInfo.getClassCode())
            });
            Object[] args;
            // Any matching row switches the method to an update of that classCode; only the
            // presence of the row is used, not its contents.
            if (cursor.moveToFirst()) {
                String id = Integer.toString(cursor.getInt(0));
                sql="update ClassDescribe set className=?,schoolName=?," +
                        "classType=?,lessonCount=?,classStartDate=?," +
                        "lessonFinished=?,classSprintTime=?,studentMaxCount=?," +
                        "studentNormalCount=?,fee=?,classEndDate=?," +
                        "classAddress=?,longitude=?,latitude=?," +
                        "classStatus=?,rownum=?,xdfSchoolId=?," +
                        "teacherCode=?,userId=?"
                        + " where classCode=?";
                // Argument order must follow the placeholders above: the 19 updated columns first,
                // classCode last for the where clause.
                args=new Object[]{
                        String.valueOf(itemClassInfo.getClassName()),String.valueOf(itemClassInfo.getSchoolName()),
                        String.valueOf(itemClassInfo.getClassType()),String.valueOf(itemClassInfo.getLessonCount()),String.valueOf(itemClassInfo.getClassStartDate()),
                        String.valueOf(itemClassInfo.getLessonFinished()),String.valueOf(itemClassInfo.getClassSprintTime()),String.valueOf(itemClassInfo.getStudentMaxCount()),
                        String.valueOf(itemClassInfo.getStudentNormalCount()),String.valueOf(itemClassInfo.getFee()),String.valueOf(itemClassInfo.getClassEndDate()),
                        String.valueOf(itemClassInfo.getClassAddress()),String.valueOf(itemClassInfo.getLongitude()),String.valueOf(itemClassInfo.getLatitude()),
                        String.valueOf(itemClassInfo.getClassStatus()),String.valueOf(itemClassInfo.getRownum()),String.valueOf(itemClassInfo.getXdfSchoolId()),
                        String.valueOf(itemClassInfo.getTeacherCode()),String.valueOf(itemClassInfo.getUserId()),
                        String.valueOf(itemClassInfo.getClassCode())
                };
                exists=true;
            }else {
                sql="insert into ClassDescribe(classCode,className,schoolName,classType,lessonCount,classStartDate," +
                        "lessonFinished,classSprintTime,studentMaxCount,studentNormalCount,fee,classEndDate,classAddress," +
                        "longitude,latitude,classStatus,rownum,xdfSchoolId,teacherCode,userId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Here classCode comes first, matching the insert's column list of 20 names and 20
                // placeholders.
                args=new Object[]{
                        String.valueOf(itemClassInfo.getClassCode()),
                        String.valueOf(itemClassInfo.getClassName()),String.valueOf(itemClassInfo.getSchoolName()),
                        String.valueOf(itemClassInfo.getClassType()),String.valueOf(itemClassInfo.getLessonCount()),String.valueOf(itemClassInfo.getClassStartDate()),
                        String.valueOf(itemClassInfo.getLessonFinished()),String.valueOf(itemClassInfo.getClassSprintTime()),String.valueOf(itemClassInfo.getStudentMaxCount()),
                        String.valueOf(itemClassInfo.getStudentNormalCount()),String.valueOf(itemClassInfo.getFee()),String.valueOf(itemClassInfo.getClassEndDate()),
                        String.valueOf(itemClassInfo.getClassAddress()),String.valueOf(itemClassInfo.getLongitude()),String.valueOf(itemClassInfo.getLatitude()),
                        String.valueOf(itemClassInfo.getClassStatus()),String.valueOf(itemClassInfo.getRownum()),String.valueOf(itemClassInfo.getXdfSchoolId()),
                        String.valueOf(itemClassInfo.getTeacherCode()),String.valueOf(itemClassInfo.getUserId())
                };
                exists=false;
            }
            // The same execSQL call serves both branches; sql and args were chosen together above.
            database.execSQL(sql, args);
            cursor.close();
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Example: if a class with code "C1" is already stored, the row is overwritten and true is
        // returned; for a new code the row is inserted and false is returned. If an exception is
        // thrown after a row was found, true is still returned, because exists was set before the
        // write.
        return exists;
    }

    /**
     * 插入多条班级数据
     */
    public void insertListClassInfo(List<ClassDescribe> listClassInfo){
        // Each item opens and closes the database on its own and its existed/new result is
        // dropped; an empty list writes nothing.
        for(ClassDescribe itemClassInfo:listClassInfo){
           insertItemClassInfo(itemClassInfo);
        }
    }

    /**
     * 更新班级信息
     */
    public void updateClassInfo(ClassDescribe itemClassInfo){
        database = dbHelper.getWritableDatabase();
        // Same column list as the update branch of insertItemClassInfo; if no row has this
        // classCode, nothing changes. Unlike that method, errors here are not caught and reach the
        // caller.
        String sql = "update ClassDescribe set className=?,schoolName=?," +
                "classType=?,lessonCount=?,classStartDate=?," +
                "lessonFinished=?,classSprintTime=?,studentMaxCount=?," +
                "studentNormalCount=?,fee=?,classEndDate=?," +
                "classAddress=?,longitude=?,latitude=?," +
                "classStatus=?,rownum=?,xdfSchoolId=?," +
                "teacherCode=?,userId=?";
        sql +=" where classCode=?";
        database.execSQL(sql, new Object[]{
                String.valueOf(itemClassInfo.getClassName()),String.valueOf(itemClassInfo.getSchoolName()),
                String.valueOf(itemClassInfo.getClassType()),String.valueOf(itemClassInfo.getLessonCount()),String.valueOf(itemClassInfo.getClassStartDate()),
                String.valueOf(itemClassInfo.getLessonFinished()),String.valueOf(itemClassInfo.getClassSprintTime()),String.valueOf(itemClassInfo.getStudentMaxCount()),
                String.valueOf(itemClassInfo.getStudentNormalCount()),String.valueOf(itemClassInfo.getFee()),String.valueOf(itemClassInfo.getClassEndDate()),
                String.valueOf(itemClassInfo.getClassAddress()),String.valueOf(itemClassInfo.getLongitude()),String.valueOf(itemClassInfo.getLatitude()),
                String.valueOf(itemClassInfo.getClassStatus()),String.valueOf(itemClassInfo.getRownum()),String.valueOf(itemClassInfo.getXdfSchoolId()),
                String.valueOf(itemClassInfo.getTeacherCode()),String.valueOf(itemClassInfo.getUserId()),
                String.valueOf(itemClassInfo.getClassCode())
        });
        database.close();
    }

    /**
     * 删除班级信息
     */
    public void deleteClassInfo(ClassDescribe itemClassInfo) {
        database = dbHelper.getWritableDatabase();
        String sql = "delete from ClassDescribe where classCode=?";
        // Removes every row with this classCode; a code with no row is not an error.
        database.execSQL(sql, new Object[]{String.valueOf(itemClassInfo.getClassCode())});
        database.close();
    }

    /**
     * 删除班级信息
     */
    public void deleteClassInfo(String classCode) {
        Log.d("deleteClassInfo","classCode : "+classCode);
        database = dbHelper.getWritableDatabase();
        String sql = "delete from ClassDescribe where classCode=?";
        // A null classCode becomes the string "null" here, which matches only rows stored under
        // that literal text.
        database.execSQL(sql, new Object[]{String.valueOf(classCode)});
        database.close();
    }

    /**
     * 获得所有班级信息，出错时返回 null
     */
    public List<ClassDescribe> getListClassInfo(){
        // Returns an empty list when the table has no rows, and null only when the read throws, so
        // callers must handle both.
        database = dbHelper.getWritableDatabase();
        try {
            List<ClassDescribe> classInfos = new ArrayList<ClassDescribe>();
            String sql = "select * from ClassDescribe";
            Cursor cursor = database.rawQuery(sql, new String[]{
            });
            // Columns are looked up by name, so the order of the table's columns does not matter;
            // every value comes back as a String, matching how it was written.
            while (cursor.moveToNext()) {
                ClassDescribe itemClassInfo=new ClassDescribe();
                itemClassInfo.setClassCode(cursor.getString(cursor.getColumnIndex("classCode")));
                itemClassInfo.setClassName(cursor.getString(cursor.getColumnIndex("className")));
                itemClassInfo.setSchoolName(cursor.getString(cursor.getColumnIndex("schoolName")));
                itemClassInfo.setClassType(cursor.getString(cursor.getColumnIndex("classType")));
                itemClassInfo.setLessonCount(cursor.getString(cursor.getColumnIndex("lessonCount")));
                itemClassInfo.setClassStartDate(cursor.getString(cursor.getColumnIndex("classStartDate")));
                itemClassInfo.setLessonFinished(cursor.getString(cursor.getColumnIndex("lessonFinished")));
                itemClassInfo.setClassSprintTime(cursor.getString(cursor.getColumnIndex("classSprintTime")));
                itemClassInfo.setStudentMaxCount(cursor.getString(cursor.getColumnIndex("studentMaxCount")));
                itemClassInfo.setStudentNormalCount(cursor.getString(cursor.getColumnIndex("studentNormalCount")));
                itemClassInfo.setFee(cursor.getString(cursor.getColumnIndex("fee")));
                itemClassInfo.setClassEndDate(cursor.getString(cursor.getColumnIndex("classEndDate")));
                itemClassInfo.setClassAddress(cursor.getString(cursor.getColumnIndex("classAddress")));
                itemClassInfo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                itemClassInfo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                itemClassInfo.setClassStatus(cursor.getString(cursor.getColumnIndex("classStatus")));
                itemClassInfo.setRownum(cursor.getString(cursor.getColumnIndex("rownum")));
                itemClassInfo.setXdfSchoolId(cursor.getString(cursor.getColumnIndex("xdfSchoolId")));
                itemClassInfo.setTeacherCode(cursor.getString(cursor.getColumnIndex("teacherCode")));
                itemClassInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                classInfos.add(itemClassInfo);
            }
            cursor.close();
            database.close();
            return classInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 记录一个已下载的云盘文件，同一用户的同一路径只留一条
     */
    public void insertItemDownloadFile(DownloadFile df) {
        // Deleting first and then inserting keeps at most one row per userId and fullPath pair.
        database = dbHelper.getWritableDatabase();
        // Unlike the class methods, values are bound as they are, so a null field is stored as SQL
        // NULL rather than the text "null".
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
        // String.valueOf turns a null userId or path into the text "null", which does not match
        // rows whose column is SQL NULL.
        Cursor cursor = database.rawQuery("select * from DownloadFile where userId=? and fullPath=?",
                new String[]{String.valueOf(userId), String.valueOf(fullPath)});
        if (cursor.moveToFirst()) {
            df = readFile(cursor);
            // url and showPicture are read only for this table; the MessagePicture rows are
            // written without them, so readFile leaves them out.
            df.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            df.setShowPicture(cursor.getString(cursor.getColumnIndex("showPicture")));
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
        // Only one column is selected, so index 0 is fileSDPath.
        Cursor cursor = database.rawQuery("select fileSDPath from DownloadFile", new String[]{});
        while (cursor.moveToNext()) {
            // Rows without a local path are skipped; the result of File.delete is ignored, so a
            // file that is already gone does not stop the loop.
            if (cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        cursor.close();
        // The rows are removed only after all their local files have been visited.
        database.execSQL("delete from DownloadFile");
        database.close();
    }

    /**
     * 记录一张已存到本地的消息图片（fileType 为 MessagePicture_Small 或 MessagePicture_Big），同一 hash 的同类图片只留一条
     */
    public void insertMessagePictureDownloadFile(DownloadFile df) {
        database = dbHelper.getWritableDatabase();
        // Duplicates are judged by hash and picture size only, not by user, so one row per picture
        // and size is kept across all users.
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
        // Example: hash "abc" with big false looks for fileType "MessagePicture_Small"; with big
        // true it looks for "MessagePicture_Big". If several rows match, only the first is
        // returned.
        Cursor cursor = database.rawQuery("select * from MessagePicture where fileHash=? and fileType=?",
                new String[]{String.valueOf(hash), big ? "MessagePicture_Big" : "MessagePicture_Small"});
        if (cursor.moveToFirst()) {
            df = readFile(cursor);
        }
        cursor.close();
        database.close();
        return df;
    }

    /**
     * 读出 DownloadFile 与 MessagePicture 两表共有的列
     */
    private DownloadFile readFile(Cursor cursor) {
        // The cursor must already be on a row and must contain all eight columns read below; url
        // and showPicture are left unset for the caller to fill in.
        DownloadFile df = new DownloadFile();
        df.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        df.setFullPath(cursor.getString(cursor.getColumnIndex("fullPath")));
        df.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        df.setFileHash(cursor.getString(cursor.getColumnIndex("fileHash")));
        df.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
        df.setState(cursor.getString(cursor.getColumnIndex("state")));
        df.setFileSDPath(cursor.getString(cursor.getColumnIndex("fileSDPath")));
        df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
        return df;
    }
}
