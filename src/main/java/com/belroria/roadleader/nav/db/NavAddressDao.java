/*
 * Stores and reads rows of t_nav_historyaddress_hint through RoadApplication.database and
 * AbstractDao. Rows are split by type: the uid-filtered address list takes type below 2, the route
 * list type 2 and the destination list type 3, and the delete methods use the same split. Each
 * list method runs a query ordered by create_date descending, fills entities in forNextCursor and
 * closes the cursor. addNavEntity, updateNavAddressEntity, updateNavRoadEntity and intoDatabase
 * restamp createDate on every write, so the most recently saved row lists first. intoDatabase is
 * the insert-or-update entry point for single addresses, keyed by the address text.
 */
package com.belroria.roadleader.nav.db;

import android.database.Cursor;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.dao.AbstractDao;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NavAddressDao extends AbstractDao {
    private static final String TAG = NavAddressDao.class.getSimpleName();

	/**
	 * Sets createDate and updateDate to the same current time before inserting, and returns what
	 * AbstractDao.insert returns.
	 */
	public static long addNavEntity(NavAddressEntity entity) {
        entity.createDate = DateUtil.getTimeMillis();
        entity.updateDate = entity.createDate;
		return AbstractDao.insert(entity);
	}
	
	/**
	 * createDate is reset along with updateDate, so an updated row moves to the top of the
	 * create_date DESC lists.
	 */
	public static void updateNavAddressEntity(NavAddressEntity entity) {
        entity.createDate = DateUtil.getTimeMillis();
        entity.updateDate = entity.createDate;
		update(entity);
	}

	/**
	 * Finds the first stored row with the same start and end address and writes entity under that
	 * row's identity. With no match, nothing is written.
	 */
	public static void updateNavRoadEntity(NavAddressEntity entity) {
        String selection = "address=? and e_address=?";
		RoadApplication.getInstance();
		Cursor cursor = RoadApplication.database.query("t_nav_historyaddress_hint", null, selection, new String[] { entity.address, entity.eAddress }, null, null, null);
		NavAddressEntity info = null;
		if (cursor != null && cursor.moveToFirst()) {
			info = new NavAddressEntity();
			info.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
			info.identity = cursor.getLong(cursor.getColumnIndex("identity"));
			info.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
			
			entity.identity = info.identity;
            entity.createDate = DateUtil.getTimeMillis();
            entity.updateDate = entity.createDate;

			update(entity);
		}
	}

	/**
	 * Returns the type 0 and 1 rows of one uid, newest first. The list is empty when nothing
	 * matches, and null only if the query throws before the list is created.
	 */
	public static List<NavAddressEntity> getNavAddressEntityListSortDesc(String uid) {
		List<NavAddressEntity> list = null;
		Cursor cursor = null;

		try {
            String selection = "type<2 and uid=?";

			RoadApplication.getInstance();
			cursor = RoadApplication.database.query("t_nav_historyaddress_hint", null, selection, new String[]{uid}, null, null, "create_date DESC");
			list = new ArrayList<NavAddressEntity>();
			forNextCursor(cursor, list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same flow as the address list, but for the type 3 rows of the uid.
	 */
	public static List<NavAddressEntity> getDestinationAddressEntityListSortDesc(String uid) {
		List<NavAddressEntity> list = null;
		Cursor cursor = null;

		try {
			String selection = "type=3 and uid=?";

			RoadApplication.getInstance();
			cursor = RoadApplication.database.query("t_nav_historyaddress_hint", null, selection, new String[]{uid}, null, null, "create_date DESC");
			list = new ArrayList<NavAddressEntity>();
			forNextCursor(cursor, list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns every type 2 row regardless of uid, newest first.
	 */
	public static List<NavAddressEntity> getNavRoadEntityListSortDesc() {
		List<NavAddressEntity> list = null;
		Cursor cursor = null;
		try {
			String selection = "type=?";
			
			RoadApplication.getInstance();
			cursor = RoadApplication.database.query("t_nav_historyaddress_hint",
													null,
													selection,
													new String[] { "2" },
													null,
													null,
													"create_date DESC");
			
			list = new ArrayList<NavAddressEntity>();

			forNextCursor(cursor, list);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Walks the cursor from the first row until past the last, mapping every column into a new
	 * entity. An exception part way through is printed, and the rows read so far stay in the list.
	 */
	private static void forNextCursor(Cursor cursor, List<NavAddressEntity> list) {
		NavAddressEntity result;
		try {
			if (cursor != null && cursor != null && cursor.moveToFirst()) {
				
				while (!cursor.isAfterLast()) {
					result = new NavAddressEntity();
					result.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
					result.identity = cursor.getLong(cursor.getColumnIndex("identity"));
					result.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
					result.address = cursor.getString(cursor.getColumnIndex("address"));
					result.city = cursor.getString(cursor.getColumnIndex("city"));
					result.cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
					result.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					result.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					result.eAddress = cursor.getString(cursor.getColumnIndex("e_address"));
					result.eCity = cursor.getString(cursor.getColumnIndex("e_city"));
					result.eCityCode = cursor.getString(cursor.getColumnIndex("e_city_code"));
					result.eLatitude = cursor.getDouble(cursor.getColumnIndex("e_latitude"));
					result.eLongitude = cursor.getDouble(cursor.getColumnIndex("e_longitude"));
					result.type = cursor.getInt(cursor.getColumnIndex("type"));
					result.uid = cursor.getString(cursor.getColumnIndex("uid"));
					result.detail_address = cursor.getString(cursor.getColumnIndex("detail_address"));
					list.add(result);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * moveToNext on a fresh cursor is true exactly when at least one row has this address, of any
	 * type or uid; an exception yields false.
	 */
	public static boolean isExistNavAddress(String address) {
		boolean bool = false;
		
		try {
			String where = "address=?";
			RoadApplication.getInstance();
			bool = RoadApplication.database.query("t_nav_historyaddress_hint", null, where, new String[] { address }, null, null, null).moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bool;
	}

	/**
	 * True when one row matches both the start and the end address.
	 */
	public static boolean isExistNavRoad(String startAddress, String endAddress) {
		boolean bool = false;
		
		try {
			String where = "address=? and e_address=?";
			RoadApplication.getInstance();
			bool = RoadApplication.database.query("t_nav_historyaddress_hint", null, where, new String[] { startAddress, endAddress }, null, null, null).moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bool;
	}

	/**
	 * Maps only identity, dates and start-side columns of the first matching row, and returns null
	 * when no row matches.
	 */
	public static NavAddressEntity getNavAddressEntity(String address) {
		NavAddressEntity info = null;
		String where = "address=?";
		RoadApplication.getInstance();
		Cursor cursor = RoadApplication.database.query("t_nav_historyaddress_hint", null, where, new String[] { address }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			info = new NavAddressEntity();
			info.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
			info.identity = cursor.getLong(cursor.getColumnIndex("identity"));
			info.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
			info.address = cursor.getString(cursor.getColumnIndex("address"));
			info.city = cursor.getString(cursor.getColumnIndex("city"));
			info.cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
			info.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			info.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		}
		return info;
	}

	/**
	 * A raw DELETE with no WHERE clause removes rows of every type and uid.
	 */
	public static void deleteAll() {
		RoadApplication.getInstance();
		RoadApplication.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(NavAddressEntity.class));
	}

	/**
	 * Removes rows with type below 2 for all uids, leaving routes and destinations in place.
	 */
	public static void deleteAddress() {
		RoadApplication.getInstance();
		RoadApplication.database.delete(PersistenceHelper.getTableName(NavAddressEntity.class),
                "type<?" ,
                new String[] { "2" });
	}

	public static void deleteRoad() {
		RoadApplication.getInstance();
		RoadApplication.database.delete(PersistenceHelper.getTableName(NavAddressEntity.class), "type=?", new String[] { "2" });
    }

    public static void deleteDestination() {
        RoadApplication.getInstance();
        RoadApplication.database.delete(PersistenceHelper.getTableName(NavAddressEntity.class), "type=?", new String[]{"3"});
    }

    /*将bean 保存数据库*/
    public static void intoDatabase(NavAddressEntity bean, String uid) {
            // Copies only the start-side fields, uid, detail_address and type into a fresh entity,
            // so the end fields stay empty and bean itself is not modified.
            NavAddressEntity navAddressEntity = new NavAddressEntity();
            navAddressEntity.uid = uid;
            navAddressEntity.latitude = bean.getLatitude();
            navAddressEntity.longitude = bean.getLongitude();
            navAddressEntity.address = bean.getAddress();
            navAddressEntity.detail_address = bean.getDetail_address();
            navAddressEntity.createDate = System.currentTimeMillis();
            navAddressEntity.updateDate = navAddressEntity.createDate;
            navAddressEntity.city = bean.city;
            navAddressEntity.cityCode = bean.cityCode;
            navAddressEntity.type = bean.type;
            // Insert or update keyed on address alone. Saving "Home" twice makes the second call
            // find the existing row, reuse its identity and take the update path instead of
            // inserting. The lookup ignores uid and type, so a matching address saved under
            // another uid is the row that gets updated.
            if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
                NavAddressDao.addNavEntity(navAddressEntity);
            } else {
                NavAddressEntity info = NavAddressDao.getNavAddressEntity(navAddressEntity.getAddress());
                navAddressEntity.identity = info.identity;
                NavAddressDao.updateNavAddressEntity(navAddressEntity);
            }
        }

}
