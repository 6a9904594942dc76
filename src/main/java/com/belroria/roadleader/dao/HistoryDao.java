/*
 * Keeps route search history as HistoryEntity rows through the inherited insert, update and getAll
 * helpers. addPoiBean performs an upsert: it looks up the user's newest row with the same
 * addresses, takes over its identity and updates it, and otherwise inserts a new row. Lookups
 * return at most 10 rows, newest creation date first.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.entity.HistoryEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class HistoryDao extends AbstractDao {

    /**
     * @Description: 保存搜索记录
     */
    public static long addPoiBean(HistoryEntity entity) {
        // Both dates are reset to now even on the update path, so a repeated search moves to the
        // top of the create_date DESC ordering.
        entity.createDate = DateUtil.getTimeMillis();
        entity.updateDate = entity.createDate;
        List<HistoryEntity> list = getSearchPoiByAddress(entity.uid, entity.start_address, entity.end_address, entity.way_one_address, entity.way_two_address);
        long result;
        if (list != null && list.size() > 0) {
            // The list is sorted newest first, so index 0 is the most recent matching row, and its
            // identity is copied onto the new data before the update.
            HistoryEntity e = list.get(0);
            entity.identity = e.identity;
            result = updateHistoryEntity(entity);
        } else {
            result = insert(entity);
        }
        return result;
    }

    /**
     * @Description: 更新搜索记录
     */
    public static long updateHistoryEntity(HistoryEntity entity) {
        return update(entity);
    }

    /**
     * @Description: 根据地址查询
     * @Return List<HistoryEntity>
     */
    public static List<HistoryEntity> getSearchPoiByAddress(String uid, String start_address, String end_address, String way_one_address, String way_two_address) {
        // A waypoint is part of the filter only when StringUtils.isValid accepts it. When both are
        // invalid, for example, rows match on uid, start and end alone, whatever waypoints they
        // stored.
        if (StringUtils.isValid(way_one_address) && StringUtils.isValid(way_two_address)) {
            return getAll(HistoryEntity.class, false, "uid=? and start_address=? and end_address=? and way_one_address=? and way_two_address=?", new String[]{uid, start_address, end_address, way_one_address, way_two_address}, null, null, "create_date DESC", "10");
        } else if (StringUtils.isValid(way_one_address) && !StringUtils.isValid(way_two_address)) {
            return getAll(HistoryEntity.class, false, "uid=? and start_address=? and end_address=? and way_one_address=?", new String[]{uid, start_address, end_address, way_one_address}, null, null, "create_date DESC", "10");
        } else if (!StringUtils.isValid(way_one_address) && StringUtils.isValid(way_two_address)) {
            return getAll(HistoryEntity.class, false, "uid=? and start_address=? and end_address=? and way_two_address=?", new String[]{uid, start_address, end_address, way_two_address}, null, null, "create_date DESC", "10");
        } else {
            return getAll(HistoryEntity.class, false, "uid=? and start_address=? and end_address=?", new String[]{uid, start_address, end_address}, null, null, "create_date DESC", "10");
        }
    }

    /**
     * @Description: 查询所有历史路线
     * @Return List<HistoryEntity>
     */
    public static List<HistoryEntity> getSearchPoiList(String uid) {
        return getAll(HistoryEntity.class, false, "uid=?", new String[]{uid}, null, null, "create_date DESC", "10");
    }

    public static void deleteAll(){
        // Runs raw SQL that deletes every history row for all users, not just the current one.
        RoadApplication.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(HistoryEntity.class));
    }
}
