/*
 * Saves a user's favourite places in the table mapped from PoiCollectionEntity, treating uid plus
 * address as the key for upserts. Single-row writes go through the inherited insert, update and
 * delete helpers. The bulk deletes instead run raw SQL on the shared RoadApplication.database,
 * against the table name PersistenceHelper derives from the entity class.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.utils.DateUtil;

import java.util.List;

public class PoiCollectionDao extends AbstractDao{

	/**
	 * 保存收藏地点，同一用户同一地址已存在时更新
	 **/
	public static long addPoiBean(PoiCollectionEntity bean) {
		// Both timestamps are set to now on every call, so saving an existing place through this
		// path also overwrites its stored creation date.
		bean.createDate = DateUtil.getTimeMillis();
		bean.updateDate = bean.createDate;
		// Looks up rows with the same uid and address; because the query sorts newest first, only
		// the newest match is reused.
		List<PoiCollectionEntity> matches = getCollectionPoiByAddress(bean.uid,bean.address);
		if (matches != null && matches.size() > 0) {
			PoiCollectionEntity match = matches.get(0);
			// Copying the stored identity makes update target the existing row instead of
			// inserting a second copy.
			bean.identity = match.identity;
			return updateCollectionEntity(bean);
		}
		return insert(bean);
	}

	/**
	 * 修改收藏地点
	 **/
	public static long updateCollectionEntity(PoiCollectionEntity bean){
        return update(bean);
	}

	public static List<PoiCollectionEntity> getCollectionPoiByAddress(String uid,String address){
		// The "10" limit with create_date DESC returns at most the ten newest rows.
		return getAll(PoiCollectionEntity.class, false, "uid=? and address=?",  new String[]{uid,address}, null, null, "create_date DESC", "10");

	}
	public static List<PoiCollectionEntity> getCollectionPoiList(String uid){
		// Same ten-row cap: a user with twelve saved places gets only the ten most recently
		// created.
		return getAll(PoiCollectionEntity.class, false, "uid=?",  new String[]{uid}, null, null, "create_date DESC", "10");
	}

	public static void deleteCollection(PoiCollectionEntity bean) {
		delete(bean);
	}
	
	public static void deleteAllById(String userId) {
		// Removes every saved place of the user in one statement rather than one delete per
		// entity.
		RoadApplication.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(PoiCollectionEntity.class)+" where uid=?", new Object[]{userId});
	}

	public static void deleteCollectionById(String userId,String address) {
		RoadApplication.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(PoiCollectionEntity.class)+" where uid=? and address=?", new Object[]{userId, address});
	}
}
