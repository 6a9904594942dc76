/*
 * Rebuilds one entity table so its schema matches the entity class while keeping the existing
 * rows. The old table is renamed to temp_ plus its name, recreated from PersistenceHelper.getDDL,
 * filled from the renamed copy, and the copy is then dropped. Which columns exist is decided
 * against the old table before any statement runs.
 */
package com.belroria.roadleader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.roadleader.utils.LogUtils;

public class onUpgradeUtil {

    private static onUpgradeUtil instance;

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls still
     * create only one.
     */
    public static synchronized onUpgradeUtil getInstance() {
        if (instance == null) {
            instance = new onUpgradeUtil();
        }
        return instance;
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Class<?> tableClass) {
        String dbName = PersistenceHelper.getTableName(tableClass);
        String TEMP_SQL_CREATE_TABLE_SUBSCRIBE = "alter table " + dbName + " rename to temp_" + dbName;
        String SQL_CREATE_TABLE_SUBSCRIBE = PersistenceHelper.getDDL(tableClass);

        String[] columnNames = PersistenceHelper.getColumnNames(tableClass);
        StringBuffer olderBuffer = new StringBuffer();
        StringBuffer newBuffer = new StringBuffer();
        // Existence is checked here, while the old table still has its original name. A column
        // missing from the old table is filled with '' in the copy. Example: with entity columns
        // dn, code, radius and an old table holding only dn and code, the copy is INSERT INTO
        // t(dn,code,radius) SELECT dn,code,'' FROM temp_t;
        for (String columnName : columnNames) {
            newBuffer.append(columnName + ",");
            boolean include = checkColumnExist(db, dbName, columnName);
            if (include) {
                olderBuffer.append(columnName + ",");
            } else {
                olderBuffer.append("'',");
            }
        }
        // Drops the trailing comma the loop leaves on both lists.
        String tabsOlder = olderBuffer.substring(0, olderBuffer.length() - 1);
        String tabsNew = newBuffer.substring(0, newBuffer.length() - 1);
        String INSERT_SUBSCRIBE = "INSERT INTO " + dbName + "(" + tabsNew + ") SELECT "+tabsOlder+" FROM temp_" + dbName + ";";
        String DELETE_TEMP_SUBSCRIBE = "drop table if exists temp_" + dbName;

        db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);//把表更改名字为临时表
        db.execSQL(SQL_CREATE_TABLE_SUBSCRIBE);//创建新版本的表
        db.execSQL(INSERT_SUBSCRIBE);//把临时表的数据传递到创建的新表
        db.execSQL(DELETE_TEMP_SUBSCRIBE);//把临时表删除
    }


    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the table's column names. Any error, such
            // as a missing table, is logged and counts as the column not existing.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                result = cursor.getColumnIndex(columnName) != -1;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
