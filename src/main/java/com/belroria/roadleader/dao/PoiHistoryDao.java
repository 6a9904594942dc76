/*
 * Stores POI search history for each user. addPoiBean stamps the current time, then either updates
 * the stored row with the same uid and address or inserts a new row. Both queries return at most
 * ten rows, newest create_date first. Reads and writes go through AbstractDao's generic helpers,
 * while deleteAll runs raw SQL on the application database.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.utils.DateUtil;

import java.util.List;

/**
 * POI搜索历史相关的DAO</br>
 */
public class PoiHistoryDao extends AbstractDao {

    public static long addPoiBean(PoiHistoryEvent historyBean) {
        historyBean.createDate = DateUtil.getTimeMillis();
        historyBean.updateDate = historyBean.createDate;
        // A match reuses the stored identity so that update targets the existing row, which means
        // repeating a search overwrites the row instead of adding a second one.
        List<PoiHistoryEvent> list = getSearchPoiByAddress(historyBean.uid, historyBean.address);
        if (list != null && list.size() > 0) {
            PoiHistoryEvent bean = list.get(0);
            historyBean.identity = bean.identity;
            return updateHistoryEntity(historyBean);
        } else {
            return insert(historyBean);
        }
    }

    public static long updateHistoryEntity(PoiHistoryEvent historyBean) {
        return update(historyBean);
    }

    public static List<PoiHistoryEvent> getSearchPoiByAddress(String uid, String address) {
        return getAll(PoiHistoryEvent.class, false, "uid=? and address=?", new String[]{uid, address}, null, null, "create_date DESC", "10");
    }

    public static List<PoiHistoryEvent> getSearchPoiList(String uid) {
        return getAll(PoiHistoryEvent.class, false, "uid=?", new String[]{uid}, null, null, "create_date DESC", "10");
    }

    public static void deleteAll() {
        // Clears the whole table for every uid, not just one user's history.
        RoadApplication.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(PoiHistoryEvent.class));
    }

}
