/*
 * Static helpers over the SQLite file mydb.db. Each call builds its own MySQLiteOpenHelper at
 * version 1, opens the database, does one operation and closes the helper, so no connection is
 * kept between calls. getTable creates the download or upload table on demand after checking
 * sqlite_master through tabbleIsExist, and it is the only shown code that creates them. The
 * insert, update, delete and select helpers then work on those tables, matching rows by name for
 * updates and deletes. Records travel as Downloadlist and Uploadlist beans, and every value is
 * bound as text through String.valueOf.
 */
package com.drarebex.wifispace.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe SQL操作文件
 */

public class SQLUtils {

    /**
     * 在执行SQL
     * 创建MySQLiteOpenHelper对象
     * 然后调用其getWritableDatabase()方法（创建或打开数据库
     * @param context 上下文
     */
    public static void getDatabase(Context context){
        // Opening a writable database makes the helper create or open mydb.db. The handle is
        // closed straight away, so the call only ensures the file exists.
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.close();
    }


    /**
     * 表
     * @param context  上下文
     * @param tableType   1、下载      2、上传
     */
    public static void getTable(Context context, int tableType){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // tableType 1 selects download and 2 selects upload. Any other value just opens and closes
        // the database.
        switch (tableType){
            case 1:
                // The existence check comes first because a plain CREATE TABLE fails when the
                // table already exists, which would break every call after the first.
                boolean af=tabbleIsExist("download",dbHelper);
                if (!af){
                    // Under SQLite's affinity rules, the declared type long gives the time column
                    // NUMERIC affinity, so a numeric time string is stored as a number. The type
                    // column keeps text.
                    String sql="create table download(" +
                            "id INTEGER PRIMARY KEY autoincrement," +
                            "downname text," +
                            "url text,"+
                            "type text," +
                            "time long);";
                    db.execSQL(sql);}
                break;
            case 2:
                boolean bf=tabbleIsExist("upload",dbHelper);
                if (!bf){
                    String sql1="create table upload("+
                            "id INTEGER PRIMARY KEY autoincrement," +
                            "uploadname text ," +
                            "url text,"+
                            "type  text," +
                            "time long);";
                    db.execSQL(sql1);
                }
                break;
            default:
                break;
        }
        dbHelper.close();
    }


    /**
     * 添加
     * @param context  上下文
     * @param downloadlist 下载列表
     */
    public static void DownInsert(Context context, List<Downloadlist> downloadlist){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Each row is its own execSQL with no surrounding transaction, so rows inserted before a
        // failure stay in the table. An empty list inserts nothing, and a null list throws at
        // size().
        for (int i = 0; i <downloadlist.size() ; i++) {
            // id is not supplied, so autoincrement assigns it. The values are bound as parameters,
            // and String.valueOf turns a null field into the text "null".
            String sql="insert into download(downname,url,type,time) values(?,?,?,?)";
            db.execSQL(sql, new Object[]{String.valueOf(downloadlist.get(i).getDownName()),
                    String.valueOf(downloadlist.get(i).getDownUrl()),
                    String.valueOf(downloadlist.get(i).getTYPE()),
                    String.valueOf(downloadlist.get(i).getTime())});
        }
        dbHelper.close();
    }

    public static void UploadInsert(Context context, List<Uploadlist> uploadlists){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same pattern as DownInsert, using the upload table and the uploadname column.
        for (int i = 0; i <uploadlists.size() ; i++) {
            String sql1="insert into upload(uploadname ,url,type,time) values(?,?,?,?)";
            db.execSQL(sql1, new Object[]{String.valueOf(uploadlists.get(i).getUplpadName()),
                    String.valueOf(uploadlists.get(i).getUplpadUrl()),
                    String.valueOf(uploadlists.get(i).getTYPE()),
                    String.valueOf(uploadlists.get(i).getTime())});
        }
        dbHelper.close();
    }

    /**
     * 更新
     * @param context 上下文
     * @param name  名字
     * @param type   新的类型值
     */

    public static void UploadUpdate(Context context,String name,String type){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the type column changes. Every row whose uploadname equals name is updated, so
        // duplicate names all change together, and no match changes nothing.
        values.put("type",type);
        db.update("upload",values,"uploadname = ?",new String[]{name});
        dbHelper.close();
    }

    /**
     * 更新
     * @param context 上下文
     * @param name  名字
     * @param type   新的类型值
     */
    public static void DownUpdate(Context context,String name,String type){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type",type);
        // Same as UploadUpdate, but matching on downname in the download table.
        db.update("download",values,"downname=?",new String[]{name});
        dbHelper.close();
    }

    /**
     * 删除
     * @param context 上下文
     * @param name  名字
     */
    public static void DownDelete(Context context,String name){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every download row with that exact name. If no row matches, nothing is removed
        // and no error is raised.
        db.delete("download","downname=?",new String[]{name});
        dbHelper.close();
    }

    /**
     * 删除
     * @param context 上下文
     * @param name  名字
     */
    public static void UploadDelete(Context context,String name){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every upload row whose uploadname equals name.
        db.delete("upload","uploadname=?",new String[]{name});
        dbHelper.close();
    }

    /**
     * 按类型查询下载记录
     * @param context 上下文
     * @param fileType   类型
     * @return   返回数据集合，没有数据时返回null
     */
    public static List<Downloadlist> DownSelete(Context context,String fileType){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // type is compared as text, so fileType must equal the stored string. "1" matches a row
        // inserted with TYPE 1; "01" does not.
        Cursor cursor = db.rawQuery("select * from download where type=?",new String[]{fileType});
        List<Downloadlist> list=new ArrayList<>();
        while (cursor.moveToNext()){
            Downloadlist l=new Downloadlist();
            String id=cursor.getString(cursor.getColumnIndex("id"));
            l.setId(id);
            String downname=cursor.getString(cursor.getColumnIndex("downname"));
            l.setDownName(downname);
            String url=cursor.getString(cursor.getColumnIndex("url"));
            l.setDownUrl(url);
            // type is stored as text but read with getInt, so "1" reads as 1 while non-numeric
            // text such as "null" reads as 0.
            int type=cursor.getInt(cursor.getColumnIndex("type"));
            l.setTYPE(type);
            // time is read back as a string, so a value stored as a number comes back in its text
            // form.
            String time=cursor.getString(cursor.getColumnIndex("time"));
            l.setTime(time);
                list.add(l);

        }
        cursor.close();
        dbHelper.close();
        // An empty result returns null rather than an empty list, so callers must null-check.
        // UploadSelete returns an empty list instead.
        if (list.size()==0){
            list=null;
        }
        return list;
    }

    /**
     * 查询全部上传记录
     * @param context 上下文
     * @return  返回结果集
     */
    public static List<Uploadlist> UploadSelete(Context context){
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "mydb.db",null,1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no selection and no ORDER BY, so this returns all upload rows in whatever order
        // SQLite yields.
        Cursor cursor=db.query("upload",new String[]{"id","uploadname","url","type","time"},null,null,null,null,null);
        List<Uploadlist> list = new ArrayList<>();
        while (cursor.moveToNext()){
            Uploadlist u=new Uploadlist();
            String id=cursor.getString(cursor.getColumnIndex("id"));
            u.setId(id);
            String uploadname=cursor.getString(cursor.getColumnIndex("uploadname"));
            u.setUplpadName(uploadname);
            String url=cursor.getString(cursor.getColumnIndex("url"));
            u.setUplpadUrl(url);
            int type=cursor.getInt(cursor.getColumnIndex("type"));
            u.setTYPE(type);
            String time=cursor.getString(cursor.getColumnIndex("time"));
            u.setTime(time);
            list.add(u);
        }
        cursor.close();
        dbHelper.close();
        return list;
    }


    /**
     * 判断数据库中是否存在该table
     * @param tableName  表名
     * @param help   数据库帮助类
     * @return  表存在时返回true
     */
    public static boolean tabbleIsExist(String tableName,MySQLiteOpenHelper help){
        // Checks whether a table exists by counting sqlite_master entries of type table with that
        // name. It returns false for a null name and for any failure.
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = help.getReadableDatabase();
            // count(*) always yields exactly one row. A count of 0 means the table is absent.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            // The name is trimmed first, so " download " matches the download table.
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } catch (Exception e) {
        }finally {
            // cursor is still null if getReadableDatabase or rawQuery threw, hence the null check
            // before closing.
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }


}
