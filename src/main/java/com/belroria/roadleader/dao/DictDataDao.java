/*
 * Key–value storage on top of DictData rows, found by their dict_key column. getValue reads a
 * value and saveOrUpdate either changes the value of an existing key or inserts a new row. The
 * book value is stored under the current user's uid plus a fixed suffix. The PG value is stored
 * under the key the caller passes. The public methods do their work only when RoadApplication has
 * a current user.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.DictData;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;

public class DictDataDao extends AbstractDao {

    /**
     * Returns null for a null key or a missing row. If several rows share the key, the first one
     * found is used.
     */
    protected static String getValue(String key) {
        String value = null;
        if (key != null) {
            DictData object = AbstractDao.getObject(DictData.class,
                    "dict_key=?", new String[]{key});
            if (object != null)
                value = object.dictValue;
        }
        return value;
    }

    /**
     * 如果存在，对应key记录; 则修改dictValue; 否则创建
     *
     * @param newRecord
     */
    protected static void saveOrUpdate(DictData newRecord) {
        if (newRecord != null) {
            // The existing row is found by key. On a match it keeps its identity and creation
            // date, and only its value and update date change.
            DictData old = AbstractDao.getObject(DictData.class,
                    "dict_key=?", new String[]{newRecord.dictKey});
            long updateTime = DateUtil.getNowTime();
            if (old != null) {
                old.dictValue = newRecord.dictValue;
                old.updateDate = updateTime;
                AbstractDao.update(old);
            } else {
                newRecord.createDate = updateTime;
                newRecord.createDate = updateTime;
                // The new record must not have a positive identity, or insert throws.
                insert(newRecord);
            }
        }
    }

    public static void setBook(String dictValue) {
        User cu = RoadApplication.getInstance().mUser;
        if (cu != null) {
            DictData old = new DictData();

            // Each user gets their own key, so different users' book values do not overwrite each
            // other.
            old.dictKey = cu.getUid() + "_KEY_BOOK_ID";
            old.dictValue = dictValue;
            long updateTime = DateUtil.getNowTime();
            old.createDate = updateTime;
            old.updateDate = updateTime;

            saveOrUpdate(old);
        }
    }

    public static void setPG(String xxxId, int pg) {
        User cu = RoadApplication.getInstance().mUser;
        if (cu != null) {
            DictData old = new DictData();

            // Unlike the book key, this key is used as given, without the user's uid, even though
            // a user must be present.
            old.dictKey = xxxId;
            old.dictValue = pg + "";
            long updateTime = DateUtil.getNowTime();
            old.createDate = updateTime;
            old.updateDate = updateTime;

            saveOrUpdate(old);
        }
    }

    public static String getBook() {
        String id = "";
        User cu = RoadApplication.getInstance().mUser;
        // Returns "" when there is no user, and null when there is a user but nothing is stored
        // under the key.
        if (cu != null) {
            String key = cu.getUid() + "_KEY_BOOK_ID";
            id = getValue(key);
        }
        return id;
    }

    public static int getPG(String xxxId) {
        int value = 1;
        User cu = RoadApplication.getInstance().mUser;
        if (cu != null) {
            String dictValue = getValue(xxxId);

            // Returns 1 when there is no user, and passes 1 as the fallback to NumberUtil.parseInt
            // for a missing or unreadable value.
            value = NumberUtil.parseInt(dictValue, 1);
        }
        return value;
    }

}
