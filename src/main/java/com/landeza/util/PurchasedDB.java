/*
 * Opens purchased.db at schema version 1 and creates the paydata table of order number, amount and
 * level rows that DBUtils reads and deletes.
 */
package com.landeza.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地订单信息存储数据库
 */
public class PurchasedDB extends SQLiteOpenHelper {
    
    private static final String DB_NAME = "purchased.db";
    
    public PurchasedDB(Context context) {
        super(context, DB_NAME, null, 1);
    }
    
    public static final String CREATE_TABLE = "create table paydata ("
        + "id integer primary key autoincrement, "
        + "orderno text, "
        + "amount text, " 
        + "level text)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet.
        sqLiteDatabase.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    
}
