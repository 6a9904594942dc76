/*
 * Keeps an in-memory shopping list of OneBuyGoods in a public static list. Add, remove, bulk
 * remove and replace all post a BaseEvent with event id 10342 on the default EventBus, so
 * subscribers can refresh; clearSelect and setAc change state without posting. Selection is a
 * per-item flag that the helpers read and clear.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.OneBuyGoods;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OneBuyGoodsDao {
    /**
     * Returns true only for a non-empty list in which every item is selected; an empty or null
     * list gives false.
     */
    public static boolean isAllSelect() {
        boolean isAll = false;
        if (list == null || list.size() == 0) return isAll;
        for (OneBuyGoods goods : list) {
            if (!goods.isSelect()) return isAll;
        }
        return true;
    }

    /**
     * Only resets the flags and posts no event, so subscribers are not told of the change.
     */
    public static void clearSelect() {
        if (list != null && list.size() != 0) {
            for (OneBuyGoods goods : list) {
                goods.setSelect(false);
            }
        }
    }

    /**
     * Selected items are gathered first and removed afterwards, so the list is not changed while
     * it is being looped over. An empty list returns before any event is posted.
     */
    public static void removeAllSelectGoods() {
        if (list == null || list.size() == 0) return;
        List<OneBuyGoods> goods = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OneBuyGoods tmp = list.get(i);
            if (tmp.isSelect()) {
                goods.add(tmp);
            }
        }
        list.removeAll(goods);
        BaseEvent event = new BaseEvent();
        event.setEventId(10342);
        EventBus.getDefault().post(event);

    }

    public static int getAc() {
        return ac;
    }

    public static void setAc(int ac) {
        OneBuyGoodsDao.ac = ac;
    }

    public static int count = 0;
    public static int ac = 0;

    public static List<OneBuyGoods> getList() {
        return list;
    }

    public static List<OneBuyGoods> list = new ArrayList<>();

    /**
     * The event is posted even when the item was not in the list.
     */
    public static void removeGood(OneBuyGoods goods) {
        if (list.contains(goods)) {
            list.remove(goods);
        }
        BaseEvent event = new BaseEvent();
        event.setEventId(10342);
        EventBus.getDefault().post(event);
    }

    /**
     * An item equal to one already held bumps the held item's num by 1, and the passed object is
     * discarded. A new item has its num forced to 1 before being added.
     */
    public static void addGood(OneBuyGoods goods) {
        if (list.contains(goods)) {
            OneBuyGoods exitsGood = list.get(list.indexOf(goods));
            exitsGood.setNum(exitsGood.getNum() + 1);
        } else {
            goods.setNum(1);
            list.add(goods);
        }
        BaseEvent event = new BaseEvent();
        event.setEventId(10342);
        EventBus.getDefault().post(event);

    }

    /**
     * Replaces the contents in place, so references obtained from getList stay valid.
     */
    public static void updateGoods(List<OneBuyGoods> oneBuyGoods) {
        list.clear();
        list.addAll(oneBuyGoods);
        BaseEvent event = new BaseEvent();
        event.setEventId(10342);
        EventBus.getDefault().post(event);
    }

    /**
     * Counts distinct entries, not the sum of their num values.
     */
    public static int getCount() {
        return list.size();
    }

}
