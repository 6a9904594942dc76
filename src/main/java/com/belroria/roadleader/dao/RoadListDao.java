/*
 * Keeps road records in the t_road table. addRoad inserts through the inherited helper, and
 * deleteAll empties the table. getCityList queries every row in ascending order_id, and
 * forNextCursor maps each column by name onto a new RoadEntity.
 */
package com.belroria.roadleader.dao;

import android.database.Cursor;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.entity.RoadEntity;

import java.util.ArrayList;
import java.util.List;

public class RoadListDao  extends AbstractDao{

	private static String TAG = RoadListDao.class.getSimpleName();
	public static RoadEntity addRoad(RoadEntity cityEntity) {
		insert(cityEntity);
		// Returns the same object that was passed in, after insert has run on it.
		return cityEntity;
	}

	public static List<RoadEntity> getCityList() {
		List<RoadEntity> list = null;
		Cursor cursor = null;

		try {
			 // The list is created before the query, so a failing query still yields an empty list
			 // rather than null.
			 list = new ArrayList<RoadEntity>();
			 cursor = RoadApplication.database.query("t_road", null, null, null, null, null, "order_id ASC");
			forNextCursor(list, cursor);
		}catch(Exception e){

		}finally {
			// The cursor is closed here on every path, because forNextCursor only reads from it.
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	
	private static void forNextCursor(List<RoadEntity> list, Cursor cursor) {
		try {
			if (cursor != null && cursor != null) {
				// moveToFirst returns false for an empty result, which leaves the list empty.
				if (cursor.moveToFirst()) {
					while (! cursor.isAfterLast()) {
						RoadEntity entity = new RoadEntity();
						// Columns are looked up by name on every row; an exception on any row ends
						// the loop, and the rows already added stay in the list.
						entity.identity=(cursor.getLong(cursor.getColumnIndex("identity")));
						entity.id=(cursor.getInt(cursor.getColumnIndex("id")));
						entity.code=(cursor.getString(cursor.getColumnIndex("code")));
						entity.name=(cursor.getString(cursor.getColumnIndex("name")));
						entity.gps=(cursor.getString(cursor.getColumnIndex("gps")));
						entity.endGps =(cursor.getString(cursor.getColumnIndex("end_gps")));
						entity.startGps=(cursor.getString(cursor.getColumnIndex("start_gps")));
						entity.orderId=(cursor.getInt(cursor.getColumnIndex("order_id")));
						entity.midGps=(cursor.getString(cursor.getColumnIndex("mid_gps")));
						list.add(entity);
						// Advancing here is what lets isAfterLast become true and end the loop.
						cursor.moveToNext();
					}
				}
			}
		}catch (Exception e){

		}

	}

	public static void deleteAll() {
		RoadApplication.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(RoadEntity.class));
	}

}
