/*
 * Matches resource points onto a GPS track and splits a track into 0.01-degree grid cells for
 * subscription. resourceToMatchGpsPointNew walks the resource list and the track together with one
 * shared cursor, so both lists are expected in route order, and it posts its result to a Handler
 * from a worker thread. The two prepareDataForSubscribing methods run the same steps: floor each
 * point to a cell key, group consecutive points by key, drop one-point groups, then report each
 * cell's key with the smallest and largest heading inside it through a callback. getNavList trims
 * a point list so it starts at the point nearest a given position.
 */
package com.belroria.roadleader.nav.utils;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.bean.ItemPm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadSubscribeUtil {
    public static String TAG = "RoadSubscribeUtil";

    /**
     * 在后台线程中把资源点匹配到轨迹上，结果通过 handler 发送（what = 2000），本方法始终返回 null
     */
    public static List<ItemPm> resourceToMatchGpsPointNew(final Handler handler, final List<ItemPm> resourcePoints, final List<NaviLatLng> gpsPoints) {
        // Matching runs on a new thread so the caller is not blocked. resourcePoints and gpsPoints
        // are read from that thread after this method has returned, so the caller must leave them
        // unchanged until message 2000 arrives.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // m is the track index where the previous resource point matched. Each later
                // resource point searches only from there forward, so a resource lying before that
                // index along the track is never matched.
                int m = 0;
                List<ItemPm> resultArr = new ArrayList<>();
                for (int i = 0; i < resourcePoints.size(); i++) {
                    ItemPm itemSmallPM = resourcePoints.get(i);
                    LatLng resourcePoint = itemSmallPM.gps;
                    for (int j = m; j < gpsPoints.size(); j++) {
                        NaviLatLng s = gpsPoints.get(j);
                        LatLng linePointGps = new LatLng(s.getLatitude(), s.getLongitude());
                        // A track point within 25 m of the resource is a direct match, handled in
                        // the else branch. Otherwise the code tries projecting the resource onto
                        // the segment from point j to point j+1.
                        if (AMapUtils.calculateLineDistance(linePointGps, resourcePoint) >= 25.0) {
                            LatLng linePointNextGps = null;
                            if (j < gpsPoints.size() - 1) {
                                NaviLatLng temp = gpsPoints.get(j + 1);
                                linePointNextGps = new LatLng(temp.getLatitude(), temp.getLongitude());
                            }
                            // The last track point has no following segment, so the search for
                            // this resource ends without a match.
                            if (linePointNextGps == null) break;
                            double AtoB = AMapUtils.calculateLineDistance(linePointGps, linePointNextGps);
                            // Segments under 2 m are skipped, and the search moves to the next
                            // track point.
                            if (AtoB < 2.0) continue;
                            double slopeLine = calculateSlope(linePointGps, linePointNextGps);
                            // These lines find the foot of the perpendicular from the resource to
                            // the line through A and B, treating degrees as plane coordinates (x =
                            // longitude, y = latitude). With slope k, the normal through the
                            // resource has slope -1/k. Solving both line equations gives x = (yR -
                            // yA + k·xA + xR/k) / (k + 1/k), and the next line reads the latitude
                            // off the normal.
                            double longitude = (-1.0) * ((linePointGps.latitude - resourcePoint.latitude - (linePointGps.longitude * slopeLine + resourcePoint.longitude / slopeLine)) / (1.0 / slopeLine + slopeLine));
                            double latitude = resourcePoint.latitude - 1.0 / slopeLine * (longitude - resourcePoint.longitude);
                            LatLng insertPoint = new LatLng(latitude, longitude);
                            double distanceToLine = AMapUtils.calculateLineDistance(insertPoint, resourcePoint);
                            double insertToA = AMapUtils.calculateLineDistance(insertPoint, linePointGps);
                            double insertToB = AMapUtils.calculateLineDistance(insertPoint, linePointNextGps);
                            // The foot lies on the segment when its distances to A and B add up to
                            // AB within 5 m. For AB = 100, a foot 40 m from A gives 40 + 60 = 100
                            // and passes. A foot 10 m beyond B gives 110 + 10 = 120 and fails. It
                            // must also be within 25 m of the resource.
                            if (Math.abs(insertToA + insertToB - AtoB) <= 5.0 && distanceToLine <= 25.0) {
                                resultArr.add(itemSmallPM);
                                m = j;
                                break;
                            }
                        } else {
                            resultArr.add(itemSmallPM);
                            m = j;
                            break;
                        }
                    }
                }
                // The matched ItemPm list, in resource order, goes back as obj of a message with
                // what = 2000. It is delivered on the thread of the handler's Looper.
                Message message = new Message();
                message.what = 2000;
                message.obj = resultArr;
                handler.sendMessage(message);
            }
        });
        thread.start();
        return null;
    }

    /**
     * 计算线段斜率
     */
    private static double calculateSlope(LatLng point1, LatLng point2) {
        // Latitude change over longitude change, the y-over-x slope used by the projection in
        // resourceToMatchGpsPointNew.
        return (point2.latitude - point1.latitude) / (point2.longitude - point1.longitude);
    }

    /**
     * 准备数据，用来订阅轨迹信息
     *
     * @param gpsList  gps轨迹数组
     * @param callback
     */
    public static void prepareDataForSubscribingWithGpsArr(List<String> gpsList, MyCallback callback) {
        // Tracks of 10 points or fewer are rejected, and the callback gets status false with null
        // for every list.
        if (gpsList.size() <= 10) {
            callback.callback(false, null, null, null);
            return;
        }
        /**
         * 保存各网格块的名称
         */
        List<String> blockSymbolPoints = new ArrayList<>();
        /**
         * 二维数组，按网格分块gps点
         */
        List blocks = new ArrayList();
        double latitude, longitude;
        // Each entry is a "lat,lng" string. The first point's cell seeds blockSymbolPoints so the
        // grouping loop has a key to compare against from its first step. Flooring to two decimals
        // places a point in a 0.01-degree cell, so 31.2378,121.4719 gives the key 31.23_121.47.
        String[] firstTemp = gpsList.get(0).split(",");
        latitude = Double.valueOf(firstTemp[0]) * 100;
        latitude = Math.floor(latitude) / 100;
        longitude = Double.valueOf(firstTemp[1]) * 100;
        longitude = Math.floor(longitude) / 100;
        blockSymbolPoints.add(String.format(Locale.US, "%.2f_%.2f", latitude, longitude));

        String symbolPoint;
        String accurateGps;
        String[] gpsArr;
        List<String> tempArr = new ArrayList<>();
        // Consecutive points with the current key collect in tempArr. A new key closes tempArr
        // into blocks and starts a new group, so blocks and blockSymbolPoints pair up by index. A
        // route that leaves a cell and later returns gets a second group under the same key.
        for (int i = 0; i < gpsList.size(); i++) {
            String gpsString = gpsList.get(i);
            gpsArr = gpsString.split(",");
            LatLng latLng = new LatLng(Double.valueOf(gpsArr[0]), Double.valueOf(gpsArr[1]));
            latitude = Math.floor(latLng.latitude * 100) / 100;
            longitude = Math.floor(latLng.longitude * 100) / 100;
            symbolPoint = String.format(Locale.US, "%.2f_%.2f", latitude, longitude);
            // Locale.US keeps a dot as the decimal separator in both keys and points, whatever the
            // device locale.
            accurateGps = String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude);
            String last = null;
            int size = blockSymbolPoints.size();
            if (size >= 1) {
                last = blockSymbolPoints.get(size - 1);
            }
            if (last == null || last.equals(symbolPoint)) {
                tempArr.add(accurateGps);
                if (i == gpsList.size() - 1) {
                    blocks.add(tempArr);
                }
                continue;
            }
            blockSymbolPoints.add(symbolPoint);
            blocks.add(tempArr);
            tempArr = new ArrayList<>();
            tempArr.add(accurateGps);
        }

        // One-point groups are removed from both lists at the same index so the pairing holds; a
        // single point gives no step to take a heading from.
        for (int i = 0; i < blocks.size(); i++) {
            if (((List) blocks.get(i)).size() == 1) {
                blocks.remove(i);
                blockSymbolPoints.remove(i);
            }
        }
        String s;
        String e;
        String stringS[];
        String stringE[];
        LatLng coors;
        LatLng coore;
        double angle;
        List<LinkedHashMap> resultArr = new ArrayList<>();
        List<String> accurateGpsArr;
        for (int i = 0; i < blocks.size(); i++) {
            accurateGpsArr = (List<String>) blocks.get(i);
            // A group with one point yields no entry in resultArr.
            if (accurateGpsArr.size() == 1) {
                continue;
            }

            // The sentinels lie outside any heading, so the first counted step sets both. If every
            // step in a cell is skipped as too short, min_d and max_d are sent as 1000000.0 and
            // -1.0.
            double maxDirection = -1;
            double minDirection = 1000000;
            for (int j = 1; j < accurateGpsArr.size(); j++) {
                s = accurateGpsArr.get(j - 1);
                e = accurateGpsArr.get(j);
                stringS = s.split(",");
                stringE = e.split(",");
                coors = new LatLng(Double.valueOf(stringS[0]), Double.valueOf(stringS[1]));
                coore = new LatLng(Double.valueOf(stringE[0]), Double.valueOf(stringE[1]));

                // Steps under 0.00005 degrees on both axes (about 5 m of latitude) are ignored, so
                // near-stationary points add no heading.
                if (Math.abs(coore.latitude - coors.latitude) <= 0.00005 && Math.abs(coore.longitude - coors.longitude) <= 0.00005) {
                    continue;
                }
                // The value compared and reported is 360 minus GPSHelper.getRag(end, start), taken
                // for each step.
                angle = GPSHelper.getRag(coore, coors);
                angle = 360 - angle;

                if (angle >= maxDirection) {
                    maxDirection = angle;
                }
                if (angle <= minDirection) {
                    minDirection = angle;
                }
            }
            // Each cell entry keeps the order id, min_d, max_d, with headings rounded to one
            // decimal, for example min_d "87.3" and max_d "95.0".
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            linkedHashMap.put("id", blockSymbolPoints.get(i));
            linkedHashMap.put("min_d", String.format(Locale.US, "%.1f", minDirection));
            linkedHashMap.put("max_d", String.format(Locale.US, "%.1f", maxDirection));
            resultArr.add(linkedHashMap);
        }
        // blocks is passed as a raw list whose elements are the per-cell List<String> groups, even
        // though the parameter is typed List<String>.
        callback.callback(true, blocks, blockSymbolPoints, resultArr);
    }

    /**
     * Returns the tail of naviLatLngs that starts at the point with the smallest straight-line
     * distance to my_pos; a null my_pos copies the whole list. Only a strictly smaller distance
     * replaces the best, so ties keep the earlier index.
     */
    public static LinkedList<NaviLatLng> getNavList(List<NaviLatLng> naviLatLngs, LatLng my_pos) {

        /**
         *
         * 处理逻辑:
         *
         * 1. 找到坐标数组中GPS位置与自己位置最近的点
         * 2. 从此点开始
         *
         */

        int min_idx = -1;
        if (null == my_pos) {
            min_idx = 0;
        } else {

            float min_dis = Float.MAX_VALUE;
            for (int i = 0; i < naviLatLngs.size(); i++) {
                NaviLatLng naviLatLng = naviLatLngs.get(i);
                LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());

                float dis = AMapUtils.calculateLineDistance(my_pos, latLng);
                if (dis < min_dis) {
                    min_dis = dis;
                    min_idx = i;
                }
            }

            // An empty list leaves min_idx at -1; resetting it to 0 makes the copy loop return an
            // empty list.
            if (-1 == min_idx) {
                min_idx = 0;
            }
        }

        LinkedList<NaviLatLng> gpsList = new LinkedList();
        for (int i = min_idx; i < naviLatLngs.size(); i++) {
            gpsList.add(naviLatLngs.get(i));
        }

        return gpsList;
    }

    /**
     * Uses the same grid grouping as prepareDataForSubscribingWithGpsArr, but takes NaviLatLng
     * input, keeps LatLng cell keys and reports a JSONArray of id, min_d and max_d objects.
     */
    public static void prepareDataForSubscribingWithGpsJsonArray(List<NaviLatLng> naviLatLngs, JsonArrayCallback callback) {
        // Working on a copy leaves the caller's list untouched by the duplicate removal below.
        List<NaviLatLng> gpsList = new ArrayList<>();
        gpsList.addAll(naviLatLngs);

        // The 10-point minimum is checked before duplicates are removed.
        if (gpsList.size() <= 10) {
            callback.callback(false, null, null, null);
            return;
        } else {
            System.currentTimeMillis();

            // 健壮性, 删除数组中连续相同的坐标段
            for (int i = 1; i < gpsList.size(); i++) {
                NaviLatLng s = gpsList.get(i - 1);
                NaviLatLng e = gpsList.get(i);

                if (e.equals(s)) {
                    gpsList.remove(e);
                }
            }

            /**
             * 保存各网格块的名称
             */
            List<LatLng> blockSymbolPoints = new ArrayList<LatLng>();
            /**
             * 二维数组，按网格分块gps点
             */
            List blocks = new ArrayList();
            double latitude, longitude;
            NaviLatLng first = gpsList.get(0);
            latitude = first.getLatitude() * 100;
            latitude = Math.floor(latitude) / 100;
            longitude = first.getLongitude() * 100;
            longitude = Math.floor(longitude) / 100;
            // Keys here are LatLng values compared with LatLng.equals; the "%.2f_%.2f" string form
            // is built only when the JSON is written.
            blockSymbolPoints.add(new LatLng(latitude, longitude));
            LatLng symbolPoint, accurateGps;
            List<LatLng> tempArr = new ArrayList<>();
            for (int i = 0; i < gpsList.size(); i++) {
                NaviLatLng gps = gpsList.get(i);
                latitude = Math.floor(gps.getLatitude() * 100) / 100;
                longitude = Math.floor(gps.getLongitude() * 100) / 100;
                symbolPoint = new LatLng(latitude, longitude);
                accurateGps = new LatLng(gps.getLatitude(), gps.getLongitude());
                LatLng last = null;
                int size = blockSymbolPoints.size();
                if (size >= 1) {
                    last = blockSymbolPoints.get(size - 1);
                }
                if (last == null || last.equals(symbolPoint)) {
                    tempArr.add(accurateGps);
                    if (i == gpsList.size() - 1) {
                        blocks.add(tempArr);
                    }
                    continue;
                }
                blockSymbolPoints.add(symbolPoint);
                blocks.add(tempArr);
                tempArr = new ArrayList<>();
                tempArr.add(accurateGps);
            }

            for (int i = 0; i < blocks.size(); i++) {
                if (((List) blocks.get(i)).size() == 1) {
                    blocks.remove(i);
                    blockSymbolPoints.remove(i);
                }
            }


            JSONArray jsonArray = new JSONArray();

            List<LatLng> accurateGpsArr;
            for (int i = 0; i < blocks.size(); i++) {
                accurateGpsArr = (List<LatLng>) blocks.get(i);
                if (accurateGpsArr.size() == 1) {
                    continue;
                }

                double maxDirection = -1;
                double minDirection = 1000000;

                for (int j = 1; j < accurateGpsArr.size(); j++) {
                    LatLng LatLngS = accurateGpsArr.get(j - 1);
                    LatLng LatLngE = accurateGpsArr.get(j);

                    // The same 0.00005-degree threshold as the string version skips
                    // near-stationary steps.
                    if (Math.abs(LatLngE.latitude - LatLngS.latitude) <= 0.00005 && Math.abs(LatLngE.longitude - LatLngS.longitude) <= 0.00005) {
                        continue;
                    }
                    double angle = GPSHelper.getRag(LatLngE, LatLngS);
                    angle = 360 - angle;

                    if (angle >= maxDirection) {
                        maxDirection = angle;
                    }
                    if (angle <= minDirection) {
                        minDirection = angle;
                    }
                }
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put throws the checked JSONException; on failure the object is still
                // appended with whatever keys were already set.
                try {
                    LatLng latLng = blockSymbolPoints.get(i);
                    String data = String.format(Locale.US, "%.2f_%.2f", latLng.latitude, latLng.longitude);
                    jsonObject.put("id", data);
                    jsonObject.put("min_d", String.format(Locale.US, "%.1f", minDirection));
                    jsonObject.put("max_d", String.format(Locale.US, "%.1f", maxDirection));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            // symbolPoints here holds LatLng keys, not the strings that
            // prepareDataForSubscribingWithGpsArr sends.
            callback.callback(true, blocks, blockSymbolPoints, jsonArray);
        }
    }

    /**
     * 回调 用来保存上传轨迹
     */
    public interface MyCallback {
        /**
         * status is false with null lists for short input. Otherwise blocks holds the per-cell
         * point lists, symbolPoints the cell keys and resultArr the heading ranges in cell order.
         */
        void callback(boolean status, List<String> blocks, List symbolPoints, List<LinkedHashMap> resultArr);
    }

    public interface JsonArrayCallback {
        /**
         * Same contract as MyCallback, with the heading ranges as a JSONArray.
         */
        void callback(boolean status, List<String> blocks, List symbolPoints, JSONArray jsonArray);
    }
}
