/*
 * A single SQLite helper for the file local_storage.db with one key/value table. getInstance
 * creates it on first use and returns the same object after that.
 */
package com.belroria.roadleader.view.webview;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 网页 localStorage 的本地存储：表 local_storage_table（_id 为键，value 为值）。
 */
public class LocalStorage extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "local_storage.db";
    private static final int DATABASE_VERSION = 1;
    private static LocalStorage mInstance;

    public static synchronized LocalStorage getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the singleton does not hold on to the caller's
            // activity.
            mInstance = new LocalStorage(context.getApplicationContext());
        }
        return mInstance;
    }

    private LocalStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE local_storage_table (_id TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table with every stored value, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS local_storage_table");
        onCreate(db);
    }
}
