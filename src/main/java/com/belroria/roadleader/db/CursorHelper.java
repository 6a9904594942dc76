/*
 * Reads typed column values from a Cursor by column name and substitutes a default when the value
 * is SQL NULL: empty bytes, false, 0, 0L or an empty string. getSQL builds a debug string for a
 * query cursor. It reads the private mQuery program of an SQLiteCursor through reflection and
 * calls that program's getSql and getBindArgs methods.
 */
package com.belroria.roadleader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteProgram;

import com.belroria.roadleader.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CursorHelper {
	private static final String TAG = CursorHelper.class.getSimpleName();

	public static byte[] getBlob(Cursor cursor, String column) {
		if (cursor.isNull(cursor.getColumnIndex(column))) {
			return "".getBytes();
		} else {
			return cursor.getBlob(cursor.getColumnIndex(column));
		}
	}

	public static boolean getBoolean(Cursor cursor, String column) {
		if (cursor.isNull(cursor.getColumnIndex(column))) {
			return false;
		} else {
			// Only a stored 1 counts as true; 0, 2 or -1 all give false.
			return cursor.getInt(cursor.getColumnIndex(column)) == 1;
		}
	}

	public static int getInt(Cursor cursor, String column) {
		if (cursor.isNull(cursor.getColumnIndex(column))) {
			return 0;
		} else {
			return cursor.getInt(cursor.getColumnIndex(column));
		}
	}

	public static long getLong(Cursor cursor, String column) {
		if (cursor.isNull(cursor.getColumnIndex(column))) {
			return 0L;
		} else {
			return cursor.getLong(cursor.getColumnIndex(column));
		}
	}

	public static String getString(Cursor cursor, String column) {
		if (cursor.isNull(cursor.getColumnIndex(column))) {
			return "";
		} else {
			return cursor.getString(cursor.getColumnIndex(column));
		}
	}

	/**
	 * 通过反射取出游标对应的SQL语句及绑定参数，前面加上结果条数
	 */
	public static String getSQL(Cursor cursor) {
		String sql = "";
		Object[] bindArgs = null;
		// A closed cursor yields a fixed marker string instead of its SQL.
		if (cursor.isClosed()) {
			sql = "cursor.isClosed()";
		} else {
			// Cursors of any other type skip reflection with sql still empty, so the method
			// returns an empty string for them.
			if (cursor instanceof SQLiteCursor == false) {
				// 只能查找SQLiteCursor类型
			} else {
				SQLiteCursor sqliteCursor = (SQLiteCursor) cursor;
				try {
					// mQuery is a private framework field; if reading it or invoking a method
					// throws, the exception is logged and the result keeps whatever was recovered
					// so far.
					Field field = SQLiteCursor.class.getDeclaredField("mQuery");
					field.setAccessible(true);
					SQLiteProgram sqliteProgram = (SQLiteProgram) field.get(sqliteCursor);

					Method[] methods = SQLiteProgram.class.getDeclaredMethods();
					boolean method_getSql_found = false;
					boolean method_getBindArgs_found = false;
					for (Method method : methods) {
						// Stops scanning once both methods have been found and invoked.
						if (method_getSql_found && method_getBindArgs_found) {
							break;
						}

						if ("getSql".equals(method.getName())) {
							method_getSql_found = true;
							method.setAccessible(true);
							sql = (String) method.invoke(sqliteProgram);
						}

						if ("getBindArgs".equals(method.getName())) {
							method_getBindArgs_found = true;
							method.setAccessible(true);
							bindArgs = (Object[]) method.invoke(sqliteProgram);
						}
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "CursorHelper.getSQL(): 反射出异常了");
				}
			}
			// Formatting runs only when SQL was recovered. For example, SQL "SELECT * FROM t WHERE
			// uid=?" with bind arg u1 on a cursor of 2 rows gives "2 = SELECT * FROM t WHERE uid=?
			// | u1 ", trailing space included.
			if (sql.length() > 0) {
				if (null != bindArgs && bindArgs.length > 0) {
					StringBuilder sb = new StringBuilder("");
					for (Object arg : bindArgs) {
						sb.append(arg + " ");
					}
					sql = sql + " | " + sb.toString();
				}
				sql = cursor.getCount() + " = " + sql;
			}
		}
		return sql;
	}
}
