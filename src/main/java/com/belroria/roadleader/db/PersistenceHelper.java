/*
 * Maps entity classes to SQLite by reflection. The table name comes from the class's Table
 * annotation, and the columns are the public fields, inherited ones included, that carry a Column
 * annotation. getDDL turns those fields into a CREATE TABLE statement. The Cursor overload of
 * mapping copies one row into an entity, and the ContentValues overload copies an entity out for
 * an insert or update. Every method derives column names through the same upper-case-to-underscore
 * conversion, so a field, its DDL column and its Cursor or ContentValues key always agree. A field
 * named identity is special: it becomes the autoincrement key and is never written back.
 */
package com.belroria.roadleader.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;
import com.belroria.roadleader.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersistenceHelper {

    /**
     * Log tag for the per-field mapping failures below.
     */
    private final static String TAG = PersistenceHelper.class.getSimpleName();

    /**
     * Find Table name on Entity by Reflex.
     *
     * @param clazz Entity class
     * @return table name given by the Table annotation.
     */
    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        // A class without Table cannot be persisted, so this fails at once rather than producing
        // SQL with a null table name.
        if (table == null)
            throw new IllegalStateException("Need Table Annotation!");

        return table.value();
    }

    /**
     * Find Columns name on Entity by Reflex.
     *
     * @param clazz Entity class
     * @return columns name; every upper case letter becomes '_' plus its lower case form.
     */
    public static String[] getColumnNames(Class<?> clazz) {
        List<String> columns = new ArrayList<>();

        // getFields returns only public fields, inherited ones included, in an order Java does not
        // specify, so private fields are never mapped even when annotated.
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null)
                columns.add(getColumnName(field.getName()));
        }
        return columns.toArray(new String[columns.size()]);
    }

    private static String getColumnName(String fieldname) {
        // Each upper-case letter becomes an underscore followed by its lower-case form, and every
        // other character is copied lower-cased. For example, lastTime gives last_time and pd_id
        // stays pd_id. A leading capital, as in Name, gives _name, and each letter of a run such
        // as GPS gets its own underscore, giving _g_p_s.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fieldname.length(); i++) {
            char ch = fieldname.charAt(i);
            if (Character.isUpperCase(ch))
                buffer.append('_');

            buffer.append(Character.toLowerCase(ch));
        }
        return buffer.toString();
    }

    /**
     * Get DDL for create table.
     *
     * @param clazz Entity class
     * @return DDL SQL statement.
     */
    public static String getDDL(Class<?> clazz) {
        // Example: for Table("t_x") with fields identity (long) and lastTime (int) in that order,
        // the result is CREATE TABLE IF NOT EXISTS  t_x (identity INTEGER PRIMARY KEY
        // AUTOINCREMENT,last_time INTEGER);
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("CREATE TABLE IF NOT EXISTS  %s (", getTableName(clazz)));
        // Keeps the comma off the first column, so separators only go between columns.
        boolean first = true;
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                if (first) {
                    first = false;
                } else {
                    buffer.append(",");
                }

                // Matched on the exact field name whatever its Java type, so the key column's
                // definition comes from this literal and not from the type switch below.
                if (field.getName().equals("identity")) {
                    buffer.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    Class<?> type = field.getType();
                    String tableColumnName = getColumnName(field.getName());
                    buffer.append(tableColumnName);

                    // Whole numbers, booleans and both date types become INTEGER, with dates
                    // stored as epoch milliseconds by the mapping methods. String becomes TEXT,
                    // and float and double become REAL.
                    if (type.equals(int.class) || type.equals(long.class)) {
                        buffer.append(" INTEGER");

                    } else if (type.equals(boolean.class)) {
                        buffer.append(" INTEGER");

                    } else if (type.equals(Calendar.class)) {
                        buffer.append(" INTEGER");

                    } else if (type.equals(Date.class)) {
                        buffer.append(" INTEGER");

                    } else if (type.equals(String.class)) {
                        buffer.append(" TEXT");

                    } else if (type.equals(float.class)) {
                        buffer.append(" REAL");

                    } else if (type.equals(double.class)) {
                        buffer.append(" REAL");

                    } else {
                        assert false;
                    }
                }
            }
        }
        buffer.append(");");

        return buffer.toString();
    }

    /**
     * Fills entity from the cursor's current row, so the caller must already have moved the cursor
     * onto a row. A failure on one field is logged and leaves that field unchanged, while the
     * remaining fields are still filled. Unlike the ContentValues overload, identity is read too,
     * so loaded entities carry their key.
     */
    public static <T> void mapping(T entity, Cursor cursor) {
        Class<?> clazz = entity.getClass();
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                Class<?> type = field.getType();

                String columnName = getColumnName(field.getName());
                int columnIndex = cursor.getColumnIndex(columnName);
                try {
                    if (type.equals(Calendar.class)) {
                        // A fresh Calendar is set to the stored epoch milliseconds, the form the
                        // ContentValues overload writes.
                        Calendar calendar = Calendar.getInstance();
                        long timeInMillis = cursor.getLong(columnIndex);
                        calendar.setTimeInMillis(timeInMillis);
                        field.set(entity, calendar);

                    } else if (type.equals(Date.class)) {
                        long date = cursor.getLong(columnIndex);
                        field.set(entity, new Date(date));

                    } else if (type.equals(int.class)) {
                        int value = cursor.getInt(columnIndex);
                        field.setInt(entity, value);

                    } else if (type.equals(long.class)) {
                        long value = cursor.getLong(columnIndex);
                        field.setLong(entity, value);

                    } else if (type.equals(boolean.class)) {
                        // Only the stored value 1 counts as true; 0, 2 or any other number reads
                        // as false.
                        boolean value = cursor.getInt(columnIndex) == 1;
                        field.setBoolean(entity, value);

                    } else if (type.equals(float.class)) {
                        float value = cursor.getFloat(columnIndex);
                        field.setFloat(entity, value);

                    } else if (type.equals(double.class)) {
                        double value = cursor.getDouble(columnIndex);
                        field.setDouble(entity, value);

                    } else if (type.equals(String.class)) {
                        String value = cursor.getString(columnIndex);
                        if (value == null)
                            value = "";                             //修复mapping出错的时候，value为Null。后续操作会出现空指针的bug。

                        field.set(entity, value);
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "RO-Mapping failed.", e);
                }
            }
        }
    }

    /**
     * Copies each Column field into contentValues under its derived column name. identity is
     * skipped, so SQLite assigns the autoincrement key on insert and an update leaves the key
     * alone. A null Calendar or Date is left out of contentValues entirely, while a null String is
     * put as a null value. Failures are logged per field, and the remaining fields still continue.
     */
    public static <T> void mapping(T entity, ContentValues contentValues) {
        Class<?> entityClass = entity.getClass();
        Field[] fields = entityClass.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            String fieldName = field.getName();
            if (column != null && !fieldName.equals("identity")) {
                String columnName = getColumnName(fieldName);
                Class<?> type = field.getType();
                try {
                    if (type.equals(int.class)) {
                        int value = field.getInt(entity);
                        contentValues.put(columnName, value);

                    } else if (type.equals(long.class)) {
                        long value = field.getLong(entity);
                        contentValues.put(columnName, value);

                    } else if (type.equals(boolean.class)) {
                        boolean value = field.getBoolean(entity);
                        // Put as a boolean; reading it back through the Cursor overload treats
                        // only 1 as true.
                        contentValues.put(columnName, value);

                    } else if (type.equals(float.class)) {
                        float value = field.getFloat(entity);
                        contentValues.put(columnName, value);

                    } else if (type.equals(double.class)) {
                        double value = field.getDouble(entity);
                        contentValues.put(columnName, value);

                    } else if (type.equals(String.class)) {
                        String value = (String) field.get(entity);
                        contentValues.put(columnName, value);

                    } else if (type.equals(Calendar.class)) {
                        Calendar value = (Calendar) field.get(entity);
                        if (value != null)
                            contentValues.put(columnName, value.getTimeInMillis());

                    } else if (type.equals(Date.class)) {
                        Date value = (Date) field.get(entity);
                        if (value != null)
                            contentValues.put(columnName, value.getTime());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "OR-Mapping failed.", e);
                }
            }
        }
    }
}
