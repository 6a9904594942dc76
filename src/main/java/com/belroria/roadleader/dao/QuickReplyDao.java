/*
 * Keeps quick-reply entries in an order given by their position column. New entries are appended
 * at the end, and loadAll reads them back sorted by position.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.entity.QuickReplyEntity;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyDao extends AbstractDao {

	public static List<QuickReplyEntity> loadAll() {
		List<QuickReplyEntity>  idList = getAll(QuickReplyEntity.class, false, null, null, null, null, "position", null);
		// Callers always get a list, empty when nothing is stored.
		if (idList == null) {
			idList = new ArrayList<QuickReplyEntity>();
		}
		return idList;
	}

	public static void append(QuickReplyEntity idEntity) {
		// The new position equals the current row count, e.g. with 3 rows the entry gets position
		// 3 and sorts last; remove does not renumber the others.
		int index = getCount(QuickReplyEntity.class);
		idEntity.position = index;
		insert(idEntity);
	}
	
	public static void changeEntity(QuickReplyEntity idEntity) {
		update(idEntity);
	}
	
	public static void remove(QuickReplyEntity idEntity) {
		delete(idEntity);
	}

}
