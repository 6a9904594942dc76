/*
 * Reads and writes city rows. Every read goes through forNextCursor, which copies seven named
 * columns into CityEntity objects. Lookups by name or code use a bound "=?" argument and keep only
 * the first match, returning "", null or 0 when there is none. includeCityRadius checks a map
 * point against each city's circle. A static CityEntity field, reached through setLocation and
 * getLocation, holds one city for all callers.
 */
package com.belroria.roadleader.dao;

import android.database.Cursor;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.db.PersistenceHelper;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.map.GPSHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * CityList相关逻辑
 *
 */
public class CityListDao extends AbstractDao {

    private static String TAG = CityListDao.class.getSimpleName();
    /**
     * This is static and public, so it is shared by every caller and can also be assigned
     * directly.
     */
    public static CityEntity cityEntity;

    /**
     * Goes through AbstractDao.insert, so the returned entity has its new identity set. The call
     * throws if the table is missing or the insert fails.
     */
    public static CityEntity addCity(int id, String code, String name, String gps, int radius, String dn) {
        CityEntity news = new CityEntity(id, code, name, gps, radius);
        news.dn = dn;
        insert(news);
        return news;
    }

    public static List<CityEntity> getCityList() {
        List<CityEntity> all = null;
        Cursor cursor = null;
        try {
            all = new ArrayList<CityEntity>();
            // The columns argument is null, so every column is returned, which forNextCursor needs
            // because it reads seven columns by name.
            cursor = RoadApplication.database.query("t_city", null, null, null, null, null, null);
            // The list is created before the query, so the method never returns null. On an
            // exception, callers get an empty or partial list.
            forNextCursor(all, cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return all;
    }

    /**
     * Reads rows from the first to the end but leaves the cursor open, so closing it is the
     * caller's job. An exception, such as a missing column, ends the loop and keeps the rows
     * already added.
     */
    private static void forNextCursor(List<CityEntity> all, Cursor cursor) {

        try {
            if (cursor != null && cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    CityEntity c = new CityEntity();

                    c.identity = cursor.getLong(cursor.getColumnIndex("identity"));
                    c.id = cursor.getInt(cursor.getColumnIndex("id"));
                    c.code = cursor.getString(cursor.getColumnIndex("code"));
                    c.name = cursor.getString(cursor.getColumnIndex("name"));
                    c.gps = cursor.getString(cursor.getColumnIndex("gps"));
                    c.radius = cursor.getInt(cursor.getColumnIndex("radius"));
                    c.dn = cursor.getString(cursor.getColumnIndex("dn"));

                    all.add(c);

                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * String.valueOf on a null name gives the text "null", so a null name looks for a city with
     * that literal name. Returns "" when nothing matches.
     */
    public static String getCityCode(String name) {
        String condition = "name=?";

        String selection = "SELECT * FROM t_city WHERE " + condition;

        // The cursor from rawQuery is closed once its rows are read.
        Cursor cursor = RoadApplication.database.rawQuery(selection, new String[]{String.valueOf(name)});
        List<CityEntity> all = new ArrayList<CityEntity>();
        forNextCursor(all, cursor);
        cursor.close();

        String code = "";
        if (all.size() > 0)
            code = all.get(0).code;

        return code;
    }

    /**
     * Returns "" when no city has that name, and returns null when the matching row's dn column is
     * null.
     */
    public static String getDn(String name) {
        String condition = "name=?";

        String selection = "SELECT * FROM t_city WHERE " + condition;

        Cursor cursor = RoadApplication.database.rawQuery(selection, new String[]{String.valueOf(name)});
        List<CityEntity> all = new ArrayList<CityEntity>();
        forNextCursor(all, cursor);
        cursor.close();

        String dn = "";
        if (all.size() > 0)
            dn = all.get(0).dn;

        return dn;
    }

    /**
     * Returns the whole first matching city, or null when none matches.
     */
    public static CityEntity getCityEntity(String name) {
        String condition = "name=?";

        String selection = "SELECT * FROM t_city WHERE " + condition;

        Cursor cursor = RoadApplication.database.rawQuery(selection, new String[]{String.valueOf(name)});
        List<CityEntity> all = new ArrayList<CityEntity>();
        forNextCursor(all, cursor);
        cursor.close();


        return all.size() > 0 ? all.get(0) : null;
    }

    /**
     * Looks up a city by its code and returns that city's name, or null when no row has the code.
     */
    public static String getCode(String code) {
        String condition = "code=?";

        String selection = "SELECT * FROM t_city WHERE " + condition;

        Cursor cursor = RoadApplication.database.rawQuery(selection, new String[]{String.valueOf(code)});
        List<CityEntity> all = new ArrayList<CityEntity>();
        forNextCursor(all, cursor);
        cursor.close();


        return all.size() > 0 ? all.get(0).name : null;
    }

    /**
     * Returns 0 when no city has that name.
     */
    public static int getCityRadius(String name) {
        String condition = "name=?";

        String selection = "SELECT * FROM t_city WHERE " + condition;

        Cursor cursor = RoadApplication.database.rawQuery(selection, new String[]{String.valueOf(name)});
        List<CityEntity> all = new ArrayList<CityEntity>();
        forNextCursor(all, cursor);
        cursor.close();

        int radius = 0;
        if (all.size() > 0)
            radius = all.get(0).radius;

        return radius;
    }

    // 清除城市数据
    public static void deleteAll() {
        // Removes every row but keeps the table.
        String sql = "DELETE FROM " + PersistenceHelper.getTableName(CityEntity.class);
        RoadApplication.database.execSQL(sql);
    }


    /**
     * Cities are tested in query order and the first one whose circle contains latLng is returned,
     * so where circles overlap the earlier row wins. The method returns null when there are no
     * cities or no circle contains the point.
     */
    public static CityEntity includeCityRadius(AMap aMap, LatLng latLng) {
        List<CityEntity> cityListEntities = CityListDao.getCityList();
        if (cityListEntities != null && cityListEntities.size() > 0) {
            for (int i = 0; i < cityListEntities.size(); i++) {
                CityEntity cityEntity = cityListEntities.get(i);
                // A fully transparent circle is added to the map only so its contains test can be
                // used, and it is removed from the map again right after that test.
                Circle mCircle = aMap.addCircle(new CircleOptions()
                        .center(GPSHelper.getGPSLatLng(cityEntity.gps, ","))
                        .radius(cityEntity.radius * 1000)
                        .strokeColor(Color.argb(0, 1, 1, 1)).fillColor(Color.argb(0, 1, 1, 1))
                        .strokeWidth(0));
                boolean inside = mCircle.contains(latLng);
                mCircle.remove();
                if (inside) {//在离当前位置设定城市半径内
                    return cityEntity;
                }
            }
        }
        return null;
    }

    public static CityEntity getLocation() {
        return cityEntity;
    }

    public static void setLocation(CityEntity cityEntity) {
        CityListDao.cityEntity = cityEntity;
    }

}
