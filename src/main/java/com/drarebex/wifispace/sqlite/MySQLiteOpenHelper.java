/*
 * Opens the app's SQLite database with the name, factory and version the caller passes; both
 * lifecycle callbacks are empty, so a version bump runs no migration and leaves existing tables as
 * they are.
 */
package com.drarebex.wifispace.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类。下载表和上传表由SQLUtils.getTable在需要时创建，这里不建表
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表由SQLUtils.getTable创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 目前只有版本1
    }
}
