/*
 * Creates and upgrades the app's SQLite schema from the entity classes in ENTITIES, using the DDL
 * that PersistenceHelper.getDDL produces for each class. Besides the database version passed to
 * the constructor, every entity has its own table version in ENTITIES_version_table, and these
 * versions are stored in t_entity_version. On upgrade, the stored versions are compared with the
 * current ones. Tables whose version changed, or that exist without a version row, go to
 * onUpgradeUtil; missing tables are created. Afterwards the version table is rewritten. Names in
 * ENTITIES_version_table are resolved back to classes in ENTITIES by simple name, and both arrays
 * must have the same length.
 */
package com.belroria.roadleader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.DictData;
import com.belroria.roadleader.entity.EntityVersion;
import com.belroria.roadleader.entity.HistoryEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.entity.QuickReplyEntity;
import com.belroria.roadleader.entity.RoadEntity;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String                     TAG   = DatabaseHelper.class.getSimpleName();
    // 数据库对应的Entity
    private static final Class<?>[]                 ENTITIES = new Class<?>[]          {
            EntityVersion.class, DictData.class,  PoiHistoryEvent.class, CityEntity.class,RoadEntity.class,NavAddressEntity.class,IMessageEntity.class,
            QuickReplyEntity.class, PoiCollectionEntity.class, HistoryEntity.class };

    // 每次更新数据库表版本号时，需要在该数组中更新相应版本号
    private static final String[][] ENTITIES_version_table      = new String[][]{
            {EntityVersion.class.getSimpleName(), "1"},
            {DictData.class.getSimpleName(), "1"},
            {PoiHistoryEvent.class.getSimpleName(), "2"},
            {CityEntity.class.getSimpleName(), "2"},
            {RoadEntity.class.getSimpleName(), "1"},
            {NavAddressEntity.class.getSimpleName(), "2"},
            {IMessageEntity.class.getSimpleName(), "3"},
            {QuickReplyEntity.class.getSimpleName(), "1"},
            {PoiCollectionEntity.class.getSimpleName(), "1"},
            {HistoryEntity.class.getSimpleName(), "1"}
    };

    /**
     * A null cursor factory gives the framework's default cursors, which are the SQLiteCursor
     * instances CursorHelper.getSQL can inspect.
     */
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Runs only for a fresh database: it creates every table, then records each table's current
     * version, not 10.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // 创建表
        createTables(database);

        // 初始化版本表，写入各表当前版本号
        insertEntityVersion(database, false);
    }

    /**
     * Reached when the stored database version is lower than the one given to the constructor;
     * oldVersion and newVersion are only forwarded to onUpgradeUtil.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onUpgrade_do(database, oldVersion, newVersion);
    }

    /**
     * 数据库升级
     *
     * @param database 数据库
     */
    private void onUpgrade_do(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (isTableExist(database, "t_entity_version")) {
            // 先取出所有表(无论是新创建的还是已经存在的)的版本号
            Map<String, String> oldEntityVersions = getAllEntityVersion(database);

            // 通过对比先前表版本号与当前表版本号，更新相应表
            for (int i = 0; i < ENTITIES_version_table.length; i++) {
                String className = ENTITIES_version_table[i][0];
                String tableVersion = ENTITIES_version_table[i][1];
                // getClassByName returns null for a name that is not in ENTITIES.
                Class<?> clazz = getClassByName(className);

                // A table is upgraded only when its stored version string differs from the current
                // one, e.g. a stored "2" for IMessageEntity against the current "3" triggers
                // onUpgradeUtil, while a stored "1" for RoadEntity against "1" leaves that table
                // untouched.
                if (oldEntityVersions.containsKey(className)) {
                    // 旧表存在的话，判断其版本号是否与当前表版本号相同
                    if( !oldEntityVersions.get(className).equals(tableVersion) ) {
                        onUpgradeUtil.getInstance().onUpgrade(database, oldVersion, newVersion, clazz);
                    }
                } else if (!isTableExist(database, PersistenceHelper.getTableName(clazz))){
                    // 表是新建的，直接createTable
                    createTable(database, clazz);
                }else{
                    // The table exists but has no version row, so it is handed to the upgrade path
                    // rather than created again.
                    onUpgradeUtil.getInstance().onUpgrade(database, oldVersion, newVersion, clazz);
                }
            }

            // 更新版本表中的版本号
            updateEntityVersion(database);
        }else{
            // 旧库中没有版本表时，先创建版本表并把各表版本记为10
            createTable(database, EntityVersion.class);
            // The older database had no version table, so every class is recorded with version
            // "10". On the recursive call the version table now exists, and "10" differs from
            // every current version (1 to 3). As a result, each class listed is either handed to
            // onUpgradeUtil or created if its table is missing.
            insertEntityVersion(database, true);

            // 版本表已存在，再次执行升级
            onUpgrade_do(database, oldVersion, newVersion);
        }
    }

    /**
     * 创建表
     */
    private void createTable(SQLiteDatabase database, Class<?> clazz) {
        database.execSQL(PersistenceHelper.getDDL(clazz));
    }

    /**
     * 创建所有表
     */
    private void createTables(SQLiteDatabase database) {
        try {
            // All DDL runs in one transaction. If any statement fails, the exception is rethrown
            // without setTransactionSuccessful, so endTransaction rolls back every table created
            // so far.
            database.beginTransaction();

            // 表
            for (Class<?> clazz : ENTITIES) {
                database.execSQL(PersistenceHelper.getDDL(clazz));
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            LogUtils.e(TAG, "Create Database Failed! ", e);
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 初始化版本信息，插入表名
     */
    private void insertEntityVersion(SQLiteDatabase database, boolean useV10) {
        // The two arrays are checked against each other here, before any row is written, so an
        // entity added to only one of them fails loudly on create or upgrade.
        if (ENTITIES.length != ENTITIES_version_table.length) {
            String msg = "ENTITIES 和 ENTITIES_version_table 数组长度不一致";
            LogUtils.e(TAG, msg);
            throw new RuntimeException(msg);
        }

        database.beginTransaction();
        for (int i = 0; i < ENTITIES_version_table.length; i++) {
            String className = ENTITIES_version_table[i][0];
            // With useV10 every class gets "10" instead of its current version from the table.
            String sql = String.format("INSERT INTO t_entity_version (class_name, table_version) VALUES ('%s', '%s')",
                    className, useV10 ? "10" : ENTITIES_version_table[i][1]);
            database.execSQL(sql);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 更新版本信息
     */
    private void updateEntityVersion(SQLiteDatabase database) {
        // 先清空数据
        clearTableData(database, "t_entity_version");
        // 再次插入版本信息
        insertEntityVersion(database, false);
    }

    /**
     * 获取所有表的版本信息
     * @return 得到保存有实体类名称和该其对应表版本号的Map
     */
    private Map<String, String> getAllEntityVersion(SQLiteDatabase database) {
        // Builds a map from simple class name to stored version string. A row that fails to read
        // is logged and skipped, and an empty table gives an empty map.
        String sql = String.format("SELECT * FROM %s", "t_entity_version");
        Cursor cursor = database.rawQuery(sql, null);
        Map<String, String> resultSet = new HashMap<String, String>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    EntityVersion object = new EntityVersion();
                    object.className = cursor.getString(cursor.getColumnIndex("class_name"));
                    object.tableVersion = cursor.getString(cursor.getColumnIndex("table_version"));
                    resultSet.put(object.className, object.tableVersion);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                    LogUtils.e(TAG, "getAllEntityVersion(): sql error");
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return resultSet;
    }

    /**
     * 根据类名称得到类
     */
    private Class<?> getClassByName(String className) {
        // Linear search by simple name, in the order the classes appear in ENTITIES.
        for (int i = 0; i < ENTITIES.length; i++) {
            if (ENTITIES[i].getSimpleName().equals(className)) {
                return ENTITIES[i];
            }
        }
        return null;
    }

    /**
     * 判断表是否存在
     */
    public static boolean isTableExist(SQLiteDatabase database, String tableName) {
        int count = 0;
        // Counts rows in sqlite_master for a table of exactly this name; the table counts as
        // existing only when exactly one row matches.
        String sql = String.format("SELECT * FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
        Cursor cursor = database.rawQuery(sql, null);
        try {
            count = cursor.getCount();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count == 1;
    }

    /**
     * 清空表数据
     */
    public static void clearTableData(SQLiteDatabase database, String tableName) {
        // The delete and the reset of this table's sqlite_sequence entry run in one transaction,
        // so AUTOINCREMENT ids start again from 1 when rows are inserted afterwards.
        database.beginTransaction();
        database.execSQL("DELETE FROM " + tableName);
        database.execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name=?", new String[]{tableName});
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
