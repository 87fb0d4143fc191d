/*
 * Keeps one record per stored image in the SQLite table info inside file.DataBaseFilePath, with
 * md5, paths, project, task, user, phone and a status string. Most queries and updates narrow rows
 * to global.currentProjectInfo, global.uid and global.currentTaskInfo, so those must be set before
 * calling them. Records are matched by md5 within that scope and their status is changed in place.
 * Lookups return null, not an empty list, when nothing matches. Callers normally reach it through
 * the shared instance that getInstance creates on first use.
 */
package com.calnotix.ocr.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImgStatusSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static ImgStatusSQLiteHelper sqLiteHelper;

    public static ImgStatusSQLiteHelper getInstance(Context context) {

        if (sqLiteHelper == null) {
            sqLiteHelper = new ImgStatusSQLiteHelper(context);
        }
        return sqLiteHelper;
    }

    public ImgStatusSQLiteHelper(Context context) {
        // Database version 4: a new file gets onCreate, and a file with a lower stored version
        // gets onUpgrade.
        super(context, file.DataBaseFilePath, null, 4);
    }

    //创建表
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // imgMd5 has no unique constraint, so the same md5 can appear in several rows.
        String createSql = "create table info(_id integer primary key autoincrement," +
                "imgMd5 text,imgSHA256 text,imgName text,imgPath text,thumbPath text," +
                "projectId text,taskId text,uId text,phoneId text,status text," +
                "projectNo text,tipMsg text,bak1 text,bak2 text)";
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        System.out.println("升级");
        // The phone column came with version 4, so only databases older than that get it.
        // onCreate does not add that column.
        if (oldVersion < 4) {
            String updateSql = "alter table info add phone varchar(20)";
            sqLiteDatabase.execSQL(updateSql);
        }
    }

    //通过imgMd5查记录,返回最后一条记录的imgMd5
    public String execQueryByImgMd5(String imgMd5, String taskId) {

        SQLiteDatabase db = getReadableDatabase();
        // Scoped by the taskId argument but by the current project and user from global.
        String sql = "select imgMd5,status from info where imgMd5 = (?) and projectId=(?) and uId = (?) and taskId =(?)";
        Cursor cursor = db.rawQuery(sql, new String[]{imgMd5, global.currentProjectInfo.getProId(), global.uid, taskId});
        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            int columnStatus = cursor.getColumnIndex("status");
            int columnImgMd5 = cursor.getColumnIndex("imgMd5");
            while (cursor.moveToNext()) {
                imgMd5 = cursor.getString(columnImgMd5);
                cursor.getString(columnStatus);
            }
            cursor.close();
        }

        return imgMd5;
    }

    /**
     * Returns one map per matching row with imgMd5, tipMsg and status, where status is the
     * argument echoed back. It returns null when no row matches.
     */
    public List<HashMap<String, String>> execQueryByTaskDetail(String projectId, String taskId, String uId, String status, String phoneId) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "select * from info where taskId = (?) and  projectId=(?) and  uId = (?) and status =(?) and (bak1 =(?) or bak1=(?)) ";
        // Binding "" as a second bak1 choice means rows stored with an empty bak1 match any
        // phoneId.
        Cursor cursor = database.rawQuery(sql, new String[]{taskId, projectId, uId, status, phoneId, ""});
        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            int columnImgMd5 = cursor.getColumnIndex("imgMd5");
            int columnTipMsg = cursor.getColumnIndex("tipMsg");
            while (cursor.moveToNext()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                String imgMd5 = cursor.getString(columnImgMd5);
                String tipMsg = cursor.getString(columnTipMsg);
                hashMap.put("imgMd5", imgMd5);
                hashMap.put("tipMsg", tipMsg);
                hashMap.put("status", status);
                list.add(hashMap);
            }
            cursor.close();
            return list;
        }
    }

    //插入一条记录
    public void insertRecord(String... params) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "insert into info(imgMd5,imgSHA256,imgName,imgPath,thumbPath,projectId,taskId,uId,phoneId,status,projectNo,tipMsg,bak1,bak2) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        database.execSQL(sql, params);
    }

    //删除一条记录

    /**
     * @param imgMd5 图片的MD5码
     */
    public void deleteItem(String imgMd5) {
        // Removes every row with this md5 in the current project, user and task, not just the
        // first.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "delete from info where imgMd5=? and projectId=(?) and uId = (?) and taskId =(?)";
        db.execSQL(sql, new String[]{imgMd5, global.currentProjectInfo.getProId(), global.uid, global.currentTaskInfo.getTaskId()});
    }

    //通过status查所有记录,返回一个Hashmap列表
    public ArrayList<HashMap> queryByStatus(String status) {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "select * from main.info where status=(?) and projectId=(?) and uId = (?) and taskId=(?)";
        Cursor cursor = db.rawQuery(sql, new String[]{status, global.currentProjectInfo.getProId(), global.uid, global.currentTaskInfo.getTaskId()});


        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            ArrayList<HashMap> list = new ArrayList<>();
            int columnImgMd5 = cursor.getColumnIndex("imgMd5");
            int columnImgName = cursor.getColumnIndex("imgName");
            int columnImgPath = cursor.getColumnIndex("imgPath");
            int columnThumbPath = cursor.getColumnIndex("thumbPath");

            while (cursor.moveToNext()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                String imgMd5 = cursor.getString(columnImgMd5);
                String imgName = cursor.getString(columnImgName);
                String imgPath = cursor.getString(columnImgPath);
                String thumbPath = cursor.getString(columnThumbPath);

                hashMap.put("imgMd5", imgMd5);
                hashMap.put("imgName", imgName);
                hashMap.put("imgPath", imgPath);
                hashMap.put("thumbPath", thumbPath);
                list.add(hashMap);
            }
            cursor.close();

            return list;
        }
    }

    //查所有记录,返回imgMd5列表
    public ArrayList<String> queryData() {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "select * from main.info";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            ArrayList<String> list = new ArrayList<>();
            int columnImgMd5 = cursor.getColumnIndex("imgMd5");

            while (cursor.moveToNext()) {
                list.add(cursor.getString(columnImgMd5));
            }
            cursor.close();

            return list;
        }
    }


    //通过imgMd5修改status,tipMsg
    public void updateStatusByImgMd5(String status, String imgMd5, String tipMsg) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        contentValues.put("tipMsg", tipMsg);
        int updated = db.update("info", contentValues, "imgMd5=? and projectId=? and uId=? and taskId=?", new String[]{imgMd5, global.currentProjectInfo.getProId(), global.uid, global.currentTaskInfo.getTaskId()});

        if (updated <= 0) {
            System.out.println("表未更新");
        }

    }

    /**
     * Each map key must be an existing column name. Like execQueryByImgMd5, this matches the row
     * of this md5 and taskId in the current project for the current user.
     */
    public void updateDataByImgMd5(String imgMd5, String taskId, HashMap<String, String> hashMap) {
        // An empty map gives empty ContentValues, which SQLite's update rejects.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();

        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            contentValues.put(key, value);
        }
        // Unlike updateStatusByImgMd5, the task comes from the argument, not from
        // global.currentTaskInfo.
        int updated = db.update("info", contentValues, "imgMd5=? and projectId=? and uId=? and taskId=?", new String[]{imgMd5, global.currentProjectInfo.getProId(), global.uid, taskId});
        if (updated <= 0) {
            System.out.println("表未更新");
        }

    }


}
