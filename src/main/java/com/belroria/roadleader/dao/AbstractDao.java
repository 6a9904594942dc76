/*
 * Static, reflection-driven data access for the application's shared SQLite database,
 * RoadApplication.database. PersistenceHelper supplies the table and column names for an entity
 * class and copies values between objects and cursors or ContentValues. Reads create objects with
 * newInstance and fill them from each row. Rows are keyed by an "identity" column that mirrors
 * BaseEntity.identity. Insert requires an unsaved identity (<= 0) and writes the new row id back
 * into it, while the identity-based update and delete require a saved one (> 0). The batch methods
 * run these single-row calls inside one transaction on the same database.
 */
package com.belroria.roadleader.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.db.CursorHelper;
import com.belroria.roadleader.db.DatabaseHelper;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AbstractDao {
    private static final String TAG = "AbstractDao";
    private static Set<Class> tables = new HashSet<Class>();

    /**
     * 统计某个class对应的数据库中有多少数据
     *
     * @param cls
     * @return
     */
    public static int getCount(Class cls) {
        // Unlike the other queries, this one skips checkTable, so a missing table ends in the
        // catch below.
        int count = 0;
        Cursor cursor = null;
        try {
            // The count is aliased "ct" so that CursorHelper can read it by column name.
            String sql = "select count(*) ct from " + PersistenceHelper.getTableName(cls);
            cursor = RoadApplication.database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = CursorHelper.getInt(cursor, "ct");
            }
        } catch (Exception e) {
            // Any failure, including a missing table, is only logged, and the method then returns
            // 0.
            LogUtils.e(TAG, "Get Cursor Error:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 查询全部结果集
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> getAll(Class<T> clazz) {
        // checkTable throws a RuntimeException before any query runs if the class has no table.
        checkTable(clazz);

        Cursor cursor = RoadApplication.database.query(
                PersistenceHelper.getTableName(clazz),
                PersistenceHelper.getColumnNames(clazz),
                null, null, null, null, null);

        // buildResult closes the cursor after reading it.
        return (cursor == null ? null : buildResult(clazz, cursor));
    }

    /**
     * 根据查询条件查询数据库
     * @param clazz
     * @param distinct
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @param <T>
     * @return
     */
    public static <T> List<T> getAll(Class<T> clazz, boolean distinct, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        checkTable(clazz);

        Cursor cursor = RoadApplication.database.query(
                distinct, PersistenceHelper.getTableName(clazz),
                PersistenceHelper.getColumnNames(clazz),
                selection, selectionArgs, groupBy, having, orderBy, limit);

        LogUtils.e(TAG, "cursor=" + cursor);
        return cursor == null ? null : buildResult(clazz, cursor);
    }

    /**
     * 传递参数, 返回结果集
     * @param clazz
     * @param cursor
     * @param <T>
     * @return
     */
    private static <T> List<T> buildResult(Class<T> clazz, Cursor cursor) {
        // The list is sized to the row count, but rows that fail to map are skipped, so it can end
        // up shorter.
        List<T> result = new ArrayList<T>(cursor.getCount());
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    // Every entity class read here needs an accessible no-argument constructor.
                    T object = clazz.newInstance();
                    PersistenceHelper.mapping(object, cursor);
                    result.add(object);

                } catch (Exception e) {
                    // A row that cannot be instantiated or mapped is logged and dropped. The loop
                    // still moves on, so one bad row does not stop the rest.
                    LogUtils.e(TAG, e.getLocalizedMessage(), e);
                }
                cursor.moveToNext();
            }
        }

        // The cursor passed in is closed here, so callers must not use it afterwards.
        cursor.close();
        return result;
    }

    /**
     * 根据id查询数据
     * @param clazz
     * @param id
     * @param <T>
     * @return
     */
    public static <T> T getObject(Class<T> clazz, long id) {
        checkTable(clazz);

        // Looks up the row whose identity column equals id, bound as a string argument.
        Cursor cursor = RoadApplication.database.query(
                PersistenceHelper.getTableName(clazz),
                PersistenceHelper.getColumnNames(clazz),
                "identity=?", new String[]{String.valueOf(id)},
                null, null, null);

        T object = null;
        // Only the first row is mapped. If there is no row, or instantiation fails, the method
        // returns null.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                object = clazz.newInstance();
                PersistenceHelper.mapping(object, cursor);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        }
        cursor.close();

        return object;
    }

    /**
     * 映射对象
     * @param clazz
     * @param selection
     * @param selectionArgs
     * @param <T>
     * @return
     */
    public static <T> T getObject(Class<T> clazz, String selection, String[] selectionArgs) {
        checkTable(clazz);

        // When several rows match, only the first in cursor order is returned, and with no orderBy
        // that order is left to SQLite.
        Cursor cursor = RoadApplication.database.query(
                PersistenceHelper.getTableName(clazz),
                PersistenceHelper.getColumnNames(clazz),
                selection, selectionArgs,
                null, null, null);

        T object = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                object = clazz.newInstance();
                PersistenceHelper.mapping(object, cursor);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }

        }
        cursor.close();

        return object;
    }

    /**
     * 映射查询
     * @param clazz
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param orderBy
     * @param <T>
     * @return
     */
    public static <T> T getObject(Class<T> clazz, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        checkTable(clazz);

        // The having clause is always null here. orderBy decides which matching row comes first,
        // so "x desc" returns the row with the largest x.
        Cursor cursor = RoadApplication.database.query(
                PersistenceHelper.getTableName(clazz),
                PersistenceHelper.getColumnNames(clazz), selection, selectionArgs, groupBy, null, orderBy);

        T object = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                object = clazz.newInstance();
                PersistenceHelper.mapping(object, cursor);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }

        }
        cursor.close();

        return object;
    }

    /**
     * 插入
     * @param object
     * @return
     */
    public static long insert(BaseEntity object) {
        // A positive identity means the object is already stored, so inserting it again is
        // refused.
        if (object.identity > 0)
            throw new IllegalArgumentException("object.identity = " + object.identity);

        checkTable(object.getClass());

        ContentValues vvalues = new ContentValues();
        // Fills values from the object's mapped fields.
        PersistenceHelper.mapping(object, vvalues);

        // insertOrThrow throws on a failed insert instead of returning -1, so identity below is
        // only assigned after a successful insert.
        long id = RoadApplication.database.insertOrThrow(PersistenceHelper
                .getTableName(object.getClass()), null, vvalues);
        // Writing back the row id lets later update and delete calls on the same object find its
        // row.
        object.identity = id;

        return id;
    }


    /**
     * 根据identity 更新
     *
     * @param object
     * @return
     */
    public static int update(BaseEntity object) {
        // An unsaved object has no row to match, so a non-positive identity is rejected.
        if (object.identity <= 0)
            throw new IllegalArgumentException("object.identity = " + object.identity);

        checkTable(object.getClass());

        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(object, values);

        // The result is the number of rows changed, which is 0 when no row has this identity.
        int num = RoadApplication.database.update(PersistenceHelper.getTableName(object.getClass()), values,
                "identity=?", new String[]{String.valueOf(object.identity)});
        LogUtils.e(TAG, "update(): rowNum = " + num + " | " + object.toString());
        return num;
    }

    /**
     * 根据独特主键 更新
     *
     * @param object 包含值的对象
     * @param xxxId  xxx的主键限定字段名
     * @return
     */
    public static int updateByXxxId(BaseEntity object, String xxxId, String xxxIdValue) {
        // Rejects a null object, or a column name or value that StringUtils.isEmpty treats as
        // empty, before the database is touched.
        if (object == null || StringUtils.isEmpty(xxxId) || StringUtils.isEmpty(xxxIdValue))
            throw new IllegalArgumentException("updateByXxxId(): " + object + " " + xxxId + " " + xxxIdValue);

        // The column name goes into the SQL text as given and only the value is bound. For
        // example, xxxId "code" gives "code=?". The update touches every row with that value, so
        // the count can exceed 1.
        String whereClause = String.format("%s=?", xxxId);

        checkTable(object.getClass());

        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(object, values);

        int num = RoadApplication.database.update(PersistenceHelper.getTableName(object.getClass()), values,
                whereClause, new String[]{xxxIdValue});
        LogUtils.e(TAG, "update(): rowNum = " + num + " | " + object.toString());
        return num;
    }

    /**
     * 删除
     *
     * @param object
     * @return
     */
    public static int delete(BaseEntity object) {
        int num = 0;

        // The table check runs before the identity check, so a missing table is reported first.
        checkTable(object.getClass());

        if (object.identity <= 0)
            throw new IllegalArgumentException("object.identity = " + object.identity);

        num = RoadApplication.database.delete(PersistenceHelper.getTableName(object.getClass()),
                "identity=?", new String[]{String.valueOf(object.identity)});

        return num;
    }

    /**
     * 根据identity删除
     *
     * @param cls
     * @param identity
     * @return
     */
    public static int delete(Class cls, long identity) {
        // The result is the number of rows deleted, which is 0 when nothing has that identity.
        checkTable(cls);

        if (identity <= 0)
            throw new IllegalArgumentException("identity = " + identity);

        int num = RoadApplication.database.delete(PersistenceHelper.getTableName(cls),
                "identity=?", new String[]{String.valueOf(identity)});
        return num;
    }

    /**
     * 根据独特主键 删除
     * @param object
     * @param xxxId
     * @param xxxIdValue
     * @return
     */
    public static int deleteByXxxId(BaseEntity object, String xxxId, String xxxIdValue) {
        if (object == null || StringUtils.isEmpty(xxxId) || StringUtils.isEmpty(xxxIdValue))
            throw new IllegalArgumentException("deleteByXxxId(): " + object + " " + xxxId + " " + xxxIdValue);

        // object is used only to choose the table. The rows removed are all those whose xxxId
        // column equals xxxIdValue.
        checkTable(object.getClass());

        String whereClause = String.format("%s=?", xxxId);

        int num = RoadApplication.database.delete(PersistenceHelper.getTableName(object.getClass()),
                whereClause, new String[]{xxxIdValue});

        return num;
    }


    /**
     * 检查是否存在对应的表
     * @param cls
     */
    public static void checkTable(Class cls) {
        // Table existence is checked by the table name that PersistenceHelper derives from the
        // class, and the exception message uses the class's simple name.
        if (!DatabaseHelper.isTableExist(RoadApplication.database, PersistenceHelper
                .getTableName(cls))) {
            String msg = cls.getSimpleName() + " 对应的表不存在";
            throw new RuntimeException(msg);
        }
    }

    /**
     * 批量插入
     *
     * @param list
     */
    public static void batchInsertByTransaction(List<BaseEntity> list) {
        // A null or empty list returns at once without opening a transaction.
        if (list == null || list.size() == 0) return;

        RoadApplication.database.beginTransaction();
        // Each entity's identity from before its insert is kept so that it can be restored if the
        // batch rolls back. done counts the inserts that succeeded.
        long[] oldIds = new long[list.size()];
        int done = 0;
        try {
            for (BaseEntity r : list) {
                oldIds[done] = r.identity;
                AbstractDao.insert(r);
                done++;
            }
            RoadApplication.database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "batch Insert By Transaction Failed! ", e);
            // Example: with three entities where the third fails, done is 2, so only the first two
            // get their old identities back. The failing one never had its identity changed,
            // because insert assigns it only after success.
            for (int i = 0; i < done; i++) {
                list.get(i).identity = oldIds[i];
            }
            // The failure is rethrown after the identities are restored. endTransaction then rolls
            // back, because setTransactionSuccessful was never reached.
            throw new RuntimeException("batch Insert By Transaction Failed!", e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, and otherwise undoes
            // every row of the batch.
            RoadApplication.database.endTransaction();
        }
    }

    /**
     * 批量更新
     *
     * @param list 某个关联表的List数据, 要先对list去重, 否则会有重复的identity导致 更新失败!
     */
    public static void batchUpdateByTransaction(List<BaseEntity> list) {
        // There is no null check, so a null list fails inside the try and takes the same path as
        // any other failure.
        RoadApplication.database.beginTransaction();
        try {
            for (BaseEntity r : list) {
                AbstractDao.update(r);
            }
            RoadApplication.database.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure rolls back every update in the batch but is only logged, so the caller
            // gets no exception.
            LogUtils.e(TAG, "batchUpdateByTransaction Exception!", e);
        } finally {
            RoadApplication.database.endTransaction();
        }
    }

    /**
     * 批量更新
     *
     * @param list       某个关联表的List数据, 要先对list去重, 否则会有重复的identity导致 更新失败!
     * @param xxxIdField
     */
    public static void batchUpdateByTransactionWithXxxId(List<BaseEntity> list, String xxxIdField) {
        // Unlike batchUpdateByTransaction, a failure here is rethrown after the rollback.
        RoadApplication.database.beginTransaction();
        try {
            for (BaseEntity r : list) {
                // A null value makes updateByXxxId throw, which rolls back the whole batch and is
                // passed on to the caller.
                String value = getValueOfXxxId(r, xxxIdField);
                AbstractDao.updateByXxxId(r, xxxIdField, value);
            }

            RoadApplication.database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "batchUpdateByTransactionWithXxxId Exception!", e);
            throw new RuntimeException("batchUpdateByTransactionWithXxxId Failed!", e);
        } finally {
            RoadApplication.database.endTransaction();
        }
    }


    // 通过反射读取对象中指定字段的值, 失败时返回null
    private static String getValueOfXxxId(BaseEntity entity, String xxxId) {
        Class clazz = entity.getClass();
        String xxxIdValue = null;
        try {
            // getField finds only public fields, including inherited ones.
            Field field = clazz.getField(xxxId);
            Class type = field.getType();
            if (type.equals(int.class)) {
                // An int field is turned into text, so 42 becomes "42".
                xxxIdValue = String.valueOf(field.getInt(entity));
            } else if (type.equals(String.class)) {
                xxxIdValue = (String) field.get(entity);
            } else {
                // Any other field type throws inside the try, so it is logged and also ends in
                // null. A String field that holds null also gives null.
                throw new RuntimeException("getValueOfXxxId() 仅支持 int 与 String 两种类型");
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "getValueOfXxxId Exception!", e);
        }

        return xxxIdValue;
    }

}
