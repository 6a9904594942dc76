/*
 * A process-wide singleton that runs AMap geocoding (name to point), reverse geocoding (point to
 * address) and keyword POI searches asynchronously, and hands results to whichever receivers were
 * last set through setOnGeocodeSearchListenerResult and setOnPoiSearchListenerResult. getInstance
 * must run first, because it creates the one shared GeocodeSearch whose listener every geocode
 * call replaces before querying. Keyword searches record their query in query2, and the handlers
 * drop any response whose query no longer equals it, so only the newest search reaches the
 * receiver. The single-result keyword path also stores the first hit's city name and code in the
 * static curCity fields.
 */
package com.belroria.roadleader.map;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.bean.PoiDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址编码
 */
public class GeocodeUtil implements PoiSearch.OnPoiSearchListener {
    private String TAG = GeocodeUtil.class.getSimpleName();
    /**
     * The singleton and the shared GeocodeSearch are created together, only on the first
     * getInstance call. The application context is used so that the search object does not hold on
     * to an activity.
     */
    private static GeocodeUtil mGeocoder;
    private static GeocodeSearch geocoderSearch;
    /**
     * Written only by MyOnPoiSearchListener, when a keyword search returns at least one item and a
     * geocode receiver is registered.
     */
    public static String curCity="", curCityCode="";//最近一次搜索的city
    /**
     * Created lazily once and reused, so every geocode call without its own listener goes through
     * the same instance.
     */
    private MyGeocodeListener mListener;

    public static GeocodeUtil getInstance(Context context){
        if (mGeocoder==null){
            mGeocoder = new GeocodeUtil();
            geocoderSearch = new GeocodeSearch(context.getApplicationContext());
        }
        return mGeocoder;
    }

    private MyGeocodeListener getListener(){
        if (mListener==null)
            mListener = new MyGeocodeListener();
        return mListener;
    }

    public void setOnGeocodeSearchListenerResult(OnGeocodeSearchListenerResult onGeocodeSearchListenerResult) {
        // Only one receiver is held, and setting a new one replaces the previous one for both
        // geocode and POI-keyword results.
        mOnGeocodeSearchListenerResult = onGeocodeSearchListenerResult;
    }

    public void getLatlonListener(String name){
        geocoderSearch.setOnGeocodeSearchListener(getListener());
        // The same text is passed as both the location name and the city for the query.
        GeocodeQuery query = new GeocodeQuery(name, name);
        geocoderSearch.getFromLocationNameAsyn(query);
    }
    public void getLatlonListener(String name,String city){
        geocoderSearch.setOnGeocodeSearchListener(getListener());
        GeocodeQuery query = new GeocodeQuery(name, city);
        geocoderSearch.getFromLocationNameAsyn(query);
    }
    /**
     * A supplied listener receives the raw AMap result directly and bypasses
     * OnGeocodeSearchListenerResult. It stays attached to the shared search until another call
     * sets a listener.
     */
    public void getAddressListener(LatLonPoint latLonPoint, GeocodeSearch.OnGeocodeSearchListener listener){
        if (listener!=null){
            geocoderSearch.setOnGeocodeSearchListener(listener);
        }else{
            geocoderSearch.setOnGeocodeSearchListener(getListener());
        }
        // Looks up the address within 200 meters of the point, treating the input as AMap
        // coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
    public void getAddressListener(LatLonPoint latLonPoint){
        geocoderSearch.setOnGeocodeSearchListener(getListener());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private OnGeocodeSearchListenerResult mOnGeocodeSearchListenerResult;
    private class MyGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Only results with rCode 1000 are forwarded, together with the queried point from the
            // result itself. Other codes produce no callback.
            if (rCode == 1000 && result != null ) {
                if ( mOnGeocodeSearchListenerResult != null )
                    mOnGeocodeSearchListenerResult.getRegeocodeAddress(result.getRegeocodeAddress(), result.getRegeocodeQuery().getPoint());
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            if (rCode == 1000) {
                if (result != null && result.getGeocodeAddressList() != null
                        && result.getGeocodeAddressList().size() > 0) {
                    // Only the first geocode match is reported. A failed or empty result produces
                    // no callback at all.
                    GeocodeAddress address = result.getGeocodeAddressList().get(0);
                    LatLonPoint latlon = address.getLatLonPoint();
                    if ( mOnGeocodeSearchListenerResult != null )
                        mOnGeocodeSearchListenerResult.getLatLonPoint(latlon);

                }
            }
        }
    }

    /**
     * Receives results from both directions: reverse geocoding calls getRegeocodeAddress, while
     * forward geocoding and both keyword searches call getLatLonPoint.
     */
    public interface OnGeocodeSearchListenerResult {
        void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint);
        void getLatLonPoint(LatLonPoint latLonPoint);
    }




    /**** 搜索 ***/
    /*********** poi搜索 **********/
    private OnPoiSearchListenerResult onPoiSearchListenerResult;

    public void setOnPoiSearchListenerResult(OnPoiSearchListenerResult onPoiSearchListenerResult) {
        this.onPoiSearchListenerResult = onPoiSearchListenerResult;
    }

    /**
     * Fetches one page, given by pageIndex and pageSize, and maps every item on it into a
     * PoiDetailBean. No rCode check is made, so any non-null result is mapped, and a result with
     * no items still delivers an empty list.
     */
    public void getPOISearchLatlonListener(Context context, String key, String cityname, int pageIndex,int pageSize){
        PoiSearch.Query queryList = new PoiSearch.Query(key, "", cityname);
        queryList.setPageSize(pageSize);
        queryList.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(context, queryList);
        poiSearch.searchPOIAsyn();
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                List<PoiDetailBean> poiList = new ArrayList<>();
                if (poiResult!=null){
                    ArrayList<PoiItem> resultList = poiResult.getPois();
                    for (int j = 0; resultList!=null&&j < resultList.size(); j++) {
                        PoiDetailBean bean = new PoiDetailBean();
                        bean.setAddress(resultList.get(j).getTitle());
                        bean.setCity(resultList.get(j).getCityName());
                        bean.setCityCode(resultList.get(j).getCityCode());
                        bean.setLongitude(resultList.get(j).getLatLonPoint().getLongitude());
                        bean.setLatitude(resultList.get(j).getLatLonPoint().getLatitude());
                        // The detail text is the city name, area name and snippet joined without
                        // separators.
                        bean.setAddressDetail(resultList.get(j).getCityName() + resultList.get(j).getAdName() + resultList.get(j).getSnippet());
                        User user = RoadApplication.getInstance().mUser;
                        if (user.getLocatedCityGPS()!=null){
                            // The distance is the straight line in kilometers from the user's
                            // located-city position. It is left unset when that position is null.
                            float distanceKm = AMapUtils.calculateLineDistance(user.getLocatedCityGPS(), new LatLng(bean.getLatitude(),bean.getLongitude()))/1000;
                            bean.setDistance(distanceKm);
                        }

                        poiList.add(bean);
                    }
                    // The receiver is called directly, so setOnPoiSearchListenerResult must have
                    // been called before the result arrives.
                    onPoiSearchListenerResult.getPoiList(poiList);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
    }
    /**
     * Holds the most recent single-result keyword query. Both
     * getPOISearchLatlonListener(Context,String,String) and getLatlonListener(Context,...)
     * overwrite it, and the handlers compare responses against it.
     */
    private PoiSearch.Query query2;
    /**
     * Returns at most the first 10 hits, from page 0. With no city, the search covers the whole
     * country, and results go through MyOnPoiSearchListener.
     */
    public void getPOISearchLatlonListener(Context context, String key, String cityname){
        PoiSearch.Query query = new PoiSearch.Query(key, "", cityname);//cityname不指定则默认全国
        query2 = query;
        query2.setPageSize(10);
        query2.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(context, query2);
        poiSearch.setOnPoiSearchListener(getMyOnPoiSearchListener());
        poiSearch.searchPOIAsyn();
    }

    private MyOnPoiSearchListener myOnPoiSearchListener;
    /**
     * Created lazily once and reused for every call of the three-argument
     * getPOISearchLatlonListener.
     */
    private MyOnPoiSearchListener getMyOnPoiSearchListener(){
        if (myOnPoiSearchListener==null)
            myOnPoiSearchListener = new MyOnPoiSearchListener();
        return myOnPoiSearchListener;
    }
    private class MyOnPoiSearchListener implements PoiSearch.OnPoiSearchListener {
        @Override
        public void onPoiSearched(PoiResult poiResult, int rCode) {
            if (rCode == 1000) {// 搜索poi的结果
                if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                    // Drops a response from an earlier call once a newer search has replaced
                    // query2.
                    if (poiResult.getQuery().equals(query2)) {// 是否是同一条
                        GeocodeUtil.this.poiResult = poiResult;
                        // 取得搜索到的poiitems有多少页
                        poiResult.getPageCount();// 总页数
                        List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                        poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息

                        if (poiItems != null && poiItems.size() > 0) {
                            PoiItem poiItem = poiItems.get(0);
                            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                            if ( mOnGeocodeSearchListenerResult != null ) {
                                // The city fields are updated only when a receiver is registered,
                                // so without a receiver curCity keeps its previous value.
                                curCity = poiItem.getCityName();
                                curCityCode = poiItem.getCityCode();
                                mOnGeocodeSearchListenerResult.getLatLonPoint(latLonPoint);
                            }
                        }else{
                            // An empty hit list reports null, so receivers of getLatLonPoint must
                            // handle a null point.
                            if ( mOnGeocodeSearchListenerResult != null )
                                mOnGeocodeSearchListenerResult.getLatLonPoint(null);
                        }
                    }
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    }

    /**
     * Holds the last matched keyword result. It is written by MyOnPoiSearchListener, by the
     * anonymous listener in getLatlon and by onPoiSearched.
     */
    private PoiResult poiResult ;
    /**
     * Same query setup as getPOISearchLatlonListener, but results go to this class's own
     * onPoiSearched. That handler neither updates curCity nor reports null when there are no hits.
     */
    public void getLatlonListener(Context context, String key, String cityname){
        PoiSearch.Query query = new PoiSearch.Query(key, "", cityname);//cityname不指定则默认全国
        query2 = query;
        query2.setPageSize(10);
        query2.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(context, query2);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Uses a local query instead of query2, so other searches cannot make this response be
     * dropped. A matched response is stored in poiResult, and neither receiver interface is
     * called.
     */
    public void getLatlon(Context context, String key, String cityname){
        PoiSearch.Query query = new PoiSearch.Query(key, "", cityname);//cityname不指定则默认全国
        query.setPageSize(10);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == 1000) {// 搜索poi的结果
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            poiResult = result;
                            // 取得搜索到的poiitems有多少页
                            poiResult.getPageCount();// 总页数
                            List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息

                            if (poiItems != null && poiItems.size() > 0) {
                                PoiItem poiItem = poiItems.get(0);
                                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        poiSearch.searchPOIAsyn();

    }

    /**
     * Handles results for getLatlonListener(Context,...). It forwards the first hit's point only
     * on rCode 1000 with a query equal to query2, and stays silent when there are no hits.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {// 搜索poi的结果
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query2)) {// 是否是同一条
                    poiResult = result;
                    // 取得搜索到的poiitems有多少页
                    poiResult.getPageCount();// 总页数
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息

                    if (poiItems != null && poiItems.size() > 0) {
                        PoiItem poiItem = poiItems.get(0);
                        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                        if ( mOnGeocodeSearchListenerResult != null )
                            mOnGeocodeSearchListenerResult.getLatLonPoint(latLonPoint);
                    }
                }
            }
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * Receives the full mapped page from the paged getPOISearchLatlonListener, including an empty
     * list when the page has no items.
     */
    public interface OnPoiSearchListenerResult {
        void getPoiList(List<PoiDetailBean> poiList);
    }


}
