/*
 * Creates the SQLite table of cars chosen for comparison. On any version change it drops the table
 * and recreates it empty, so stored rows are lost.
 */
package com.melnetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 对比车型数据库：CarType 表，列顺序与 ComparisonActivity 按下标读取的一致
 * (0 id, 1 chexing_id, 2 chexi_chexing_name, 3 checked)
 */
public class CarTypeDatabaseHelper extends SQLiteOpenHelper {

    public CarTypeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table CarType (id integer primary key autoincrement, chexing_id text, "
                + "chexi_chexing_name text, checked text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 旧版本的表结构不再使用，重建
        db.execSQL("drop table if exists CarType");
        onCreate(db);
    }
}
