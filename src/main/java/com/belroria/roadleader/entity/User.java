/*
 * Keeps the app-wide state of one user session: where the device was located, which city was
 * chosen, map view settings, a few live-stream flags, cached home and company places, and a
 * per-city camera index. Several city, code and coordinate getters resolve a fallback chain,
 * selection first or location first depending on the getter, and end at a built-in default city
 * name, code "TNA" or initial coordinate. The last GPS and city are saved through
 * SharedPreferencesUtils. Home and company places are saved there too, under keys suffixed with
 * the current account id. The Parcelable part carries only the location, map and last-session
 * fields, in a fixed order that both sides must keep.
 */
package com.belroria.roadleader.entity;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.J_CustomeApplication;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.MapEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.SharedPreferencesUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User implements Parcelable{

    /**
     * Filled only by initCityCameraData, which groups cameras by entity.getC(). It is null until
     * that first call, which is why the lookup methods guard against it.
     */
    private Map<String,List<CityCamEntity>> cameraDataMap;
    private List<MapEntity> mapEntityList;
    private String TAG = User.class.getSimpleName();
    //登录接口返回的uid
    private String uid= "";

    /**
     * Prefers the id of the J_Usr object the custom application holds under the J_Usr class name.
     * With no application, no such entry, or an entry of another type, it falls back to the uid
     * field. Because the place keys below append this value, a different result means a different
     * set of stored places.
     */
    public String getUid() {
        J_CustomeApplication custome = J_CustomeApplication.get();
        if(custome != null){
            Object usr = custome.get(J_Usr.class.getName());
            if(usr!=null){
                if(usr instanceof J_Usr){
                    return ((J_Usr) usr).getId();
                }
            }
        }
        return uid;
    }

    /**
     * Same lookup as getUid, but returns the J_Usr object itself, or null in each of those three
     * cases.
     */
    public J_Usr getJ_Usr() {
        J_CustomeApplication custome = J_CustomeApplication.get();
        if(custome != null){
            Object usr = custome.get(J_Usr.class.getName());
            if(usr!=null){
                if(usr instanceof J_Usr){
                    return  (J_Usr) usr;

                }
            }
        }
        return null;
    }

    /**
     * True only when both names are non-null and differ; a null on either side counts as no
     * change. It reads the raw selectedCity field, so the fallbacks of getSelectedCity do not
     * apply here.
     */
    public boolean isChangeCity(String nowCity) {
        if (nowCity != null && selectedCity != null && !selectedCity.equals(nowCity)) return true;
        return false;
    }

    private final LatLng initLatLon = new LatLng(36.6666030459,117.0478122068);
    private final String initCityCode="TNA";
    private final String initCityName="济南市";

    private Circle circle;

    private FMBean fmBean;
    /**
     * 自己的地图缩放tags状态【0：都不 1：流量 2：前摄 3：后摄】**/
    private int fm_canvideo;
    /**
     * 对方地图缩放tags状态【1：声音 2：流量 】**/
    private int fm_type;

    public int getFm_canaudio() {
        return fm_canaudio;
    }

    public void setFm_canaudio(int fm_canaudio) {
        this.fm_canaudio = fm_canaudio;
    }

    /**主播等于 1   非主播0   **/
    private int fm_canaudio;

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public LatLng getInitLatLon() {
        return initLatLon;
    }

    public String getInitCityCode() {
        return initCityCode;
    }

    public String getInitCityName() {
        return initCityName;
    }

    private String street;
    private String district;//区
    private String number;
    private String locatedCity;
    private String locatedCityCode;
    /**上次登录的gps**/
    private String lastGps;
    /**上次登录的所在地**/
    private String lastCity;

    private LatLng locatedCityGPS;
    private String locatedAddress;
    private String selectedCity;
    private String selectedCityCode;
    private LatLng selectCityGPS;
    private int selectCityRadius;

    public int getSelectCityRadius() {
        return selectCityRadius;
    }

    public void setSelectCityRadius(int selectCityRadius) {
        this.selectCityRadius = selectCityRadius;
    }

    private String locatedProvince="";

    private boolean isLogin = false;
    private float mapZoom = 14;
    private LatLng centerLatLng;

    public int getFm_type() {
        return fm_type;
    }

    public void setFm_type(int fm_type) {
        this.fm_type = fm_type;
    }

    public int getFm_canvideo() {
        return fm_canvideo;
    }

    public void setFm_canvideo(int fm_canvideo) {
        this.fm_canvideo = fm_canvideo;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    private boolean isAnchor = false;
    /**
     * Restores the last GPS and city from the preference keys "gps" and "city", each null when
     * never saved. A value of another type under those keys would make the String cast throw
     * ClassCastException.
     */
    public User(Application context) {
        lastGps = (String) SharedPreferencesUtils.getParam(context,"gps",null);
        lastCity = (String) SharedPreferencesUtils.getParam(context,"city",null);
    }

    public String getLastGps() {
        return lastGps;
    }

    public String getLastCity() {
        return lastCity;
    }

    /**
     * Converts the LatLng to text with GPSHelper and saves it under "gps", so a User later built
     * by the constructor starts with it.
     */
    public void setLastGps(LatLng gps,Context context) {
        this.lastGps =GPSHelper.getGPSString(gps);
        SharedPreferencesUtils.setParam(context,"gps",this.lastGps);
    }

    /**
     * Saves under "city", the key the constructor reads back.
     */
    public void setLastCity(String city,Context context) {
        this.lastCity = city;
        SharedPreferencesUtils.setParam(context,"city",this.lastCity);
    }

    public String getLocatedCity() {
        return locatedCity;
    }

    /**
     * Tries location first, then selection, then the default name; getSelectedCity uses the
     * opposite order. Example: with located "A" and selected "B", getCity gives "A" and
     * getSelectedCity gives "B".
     */
    public String getCity() {
        if (locatedCity != null) return locatedCity;
        else if (selectedCity != null) return selectedCity;
        return "济南市";
    }

    public void setLocatedCity(String locatedCity) {
        this.locatedCity = locatedCity;
    }

    public String getLocatedCityCode() {
        if (locatedCityCode == null) return "TNA";
        return locatedCityCode;
    }

    public void setLocatedCityCode(String locatedCityCode) {
        this.locatedCityCode = locatedCityCode;
    }

    public LatLng getLocatedCityGPS() {
        return locatedCityGPS;
    }

    public void setLocatedCityGPS(LatLng locatedCityGPS) {
        this.locatedCityGPS = locatedCityGPS;
    }

    public String getLocatedProvince() {
        return locatedProvince;
    }

    public void setLocatedProvince(String locatedProvince) {
        this.locatedProvince = locatedProvince;
    }

    public String getLocatedAddress() {
        return locatedAddress;
    }

    public void setLocatedAddress(String locatedAddress) {
        this.locatedAddress = locatedAddress;
    }

    public String getSelectedCity() {
        if (selectedCity == null) {
            return locatedCity != null ? locatedCity : "济南市";
        }
        return selectedCity;
    }

    /**
     * Unlike its neighbours it has no default. With both fields null it returns null; with only a
     * located city it returns that city.
     */
    public String getNowCity() {
        return selectedCity == null && locatedCity != null ? locatedCity : selectedCity;
    }

    /**
     * Also overwrites searchAddress, so selecting a city replaces any address set through
     * setSearchAddress.
     */
    public void setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;

        searchAddress=selectedCity;
    }

    /**
     * Chain: the selected code, else the located code, else "TNA". It reads the raw located field,
     * but ends at the same default as getLocatedCityCode.
     */
    public String getSelectedCityCode() {
        if(selectedCityCode==null&&locatedCityCode!=null)
            return locatedCityCode;
        if(selectedCityCode==null&&locatedCityCode==null)
            return "TNA";
        return selectedCityCode;
    }

    public void setSelectedCityCode(String selectedCityCode) {
        this.selectedCityCode = selectedCityCode;
    }

    /**
     * Same chain for the position: selected, then located, then initLatLon, so the result is never
     * null.
     */
    public LatLng getSelectCityGPS() {
        if (selectCityGPS == null && locatedCityGPS != null)
            return locatedCityGPS;
        else if (selectCityGPS == null && locatedCityGPS == null)
            return initLatLon;
        return selectCityGPS;
    }

    /**
     * Parses the comma-separated text twice, once for each field, so both selectCityGPS and
     * searchGps take this position.
     */
    public void setSelectCityGPS(String selectCityGPS) {
        this.selectCityGPS = GPSHelper.getGPSLatLng(selectCityGPS,",");
        this.searchGps= GPSHelper.getGPSLatLng(selectCityGPS,",");
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public LatLng getCenterLatLng() {
        return centerLatLng == null ? initLatLon : centerLatLng;
    }

    public void setCenterLatLng(LatLng centerLatLng) {
        this.centerLatLng = centerLatLng;
    }

    /**
     * No setter exists in this class; the parcel constructor is the only place isLogin is
     * assigned. A User built from an Application therefore always reports false.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public float getMapZoom() {
        return mapZoom;
    }

    public void setMapZoom(float mapZoom) {
        this.mapZoom = mapZoom;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added on one side must be added at
     * the same position on the other, or every later read gets the wrong value. Fields not read
     * here keep their initializers or Java defaults.
     */
    protected User(Parcel in) {
        locatedCity = in.readString();
        locatedCityCode = in.readString();
        locatedCityGPS = in.readParcelable(LatLng.class.getClassLoader());
        locatedAddress = in.readString();
        selectedCity = in.readString();
        selectedCityCode = in.readString();
        selectCityGPS = in.readParcelable(LatLng.class.getClassLoader());
        selectCityRadius = in.readInt();
        // must match the length written in writeToParcel
        boolean[] tmp = new boolean[1];
        in.readBooleanArray(tmp);
        isLogin = tmp[0];
        centerLatLng = in.readParcelable(LatLng.class.getClassLoader());
        mapZoom = in.readFloat();
        lastCity= in.readString();
        lastGps = in.readString();
    }

    /**
     * Required by Parcelable: createFromParcel rebuilds a User from a Parcel, and newArray
     * allocates typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private String searchAddress;
    private String homeLatlng;
    private String companyLatlng;
    private String homeAddress;
    private String companyAddress;

    public String getSearchAddress() {
        return searchAddress;
    }

    public void setSearchAddress(String searchAddress) {
        this.searchAddress = searchAddress;
    }

    private LatLng searchGps;

    public LatLng getSearchGps() {
        return searchGps;
    }

    public void setSearchGps(LatLng searchGps) {
        this.searchGps = searchGps;
    }

    private float freshRadius;//停留区域实时车流刷新范围

    public float getFreshRadius() {
        // Clamps on read and stores the clamped value. After setFreshRadius(12000), this returns
        // 8000 and the field then holds 8000. Values at or below 8000, negatives included, pass
        // through unchanged.
        if (freshRadius>8000){
            freshRadius=8000;
        }
        return freshRadius;
    }

    public void setFreshRadius(float freshRadius) {
        this.freshRadius = freshRadius;
    }

    private String selectHighCode;//用户当前选择的高速CODE

    public String getSelectHighCode() {
        return selectHighCode;
    }

    public void setSelectHighCode(String selectHighCode) {
        this.selectHighCode = selectHighCode;
    }

    private String selectHigh;//用户当前选择的高速

    public String getSelectHigh() {
        return selectHigh;
    }

    public void setSelectHigh(String selectHigh) {
        this.selectHigh = selectHigh;
    }

    private String province;//省
    private int proId;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProId() {
        return proId;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }

    private String placesUid;//the account whose home/company places are cached

    /**
     * Forgets the cached home/company places when another account has signed in since they were
     * cached, so the getters read that account's own.
     */
    private void keepPlacesOf(String uid) {
        // TextUtils.equals treats two nulls as equal; the chained assignment clears all four
        // cached places at once.
        if (!TextUtils.equals(uid, placesUid)) {
            placesUid = uid;
            homeLatlng = companyLatlng = homeAddress = companyAddress = null;
        }
    }

    /**
     * Lazy: preferences are read only while the cached value is empty. The key suffix is the
     * signed-in account's id, as getUid() returns it.
     */
    public String getCompanyLatlng(Context context) {
        keepPlacesOf(getUid());
        if (StringUtils.isEmpty(companyLatlng)) {
            companyLatlng = (String) SharedPreferencesUtils.getParam(context, "company_latlng" + getUid(), null);
        }
        return companyLatlng;
    }

    /**
     * Writes under the current account's key but leaves placesUid alone. If the account has
     * changed, the next getter clears the cache and rereads this same key, so it still returns
     * what was saved here.
     */
    public void setCompanyLatlng(String companyLatlng, Context context) {
        this.companyLatlng = companyLatlng;
        SharedPreferencesUtils.setParam(context, "company_latlng" + getUid(), companyLatlng);
    }

    /**
     * Same lazy, per-account read as getCompanyLatlng, under the "company" key prefix.
     */
    public String getCompanyAddress(Context context) {
        keepPlacesOf(getUid());
        if (StringUtils.isEmpty(companyAddress)) {
            companyAddress = (String) SharedPreferencesUtils.getParam(context, "company" + getUid(), null);
        }
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress, Context context) {
        this.companyAddress = companyAddress;
        SharedPreferencesUtils.setParam(context, "company" + getUid(), companyAddress);
    }

    public String getHomeLatlng(Context context) {
        keepPlacesOf(getUid());
        if (StringUtils.isEmpty(homeLatlng)) {
            homeLatlng = (String) SharedPreferencesUtils.getParam(context, "home_latlng" + getUid(), null);
        }
        return homeLatlng;
    }

    public void setHomeLatlng(String homeLatlng, Context context) {
        this.homeLatlng = homeLatlng;
        SharedPreferencesUtils.setParam(context, "home_latlng" + getUid(), homeLatlng);
    }

    public String getHomeAddress(Context context) {
        keepPlacesOf(getUid());
        if (StringUtils.isEmpty(homeAddress)) {
            homeAddress = (String) SharedPreferencesUtils.getParam(context, "home" + getUid(), null);
        }
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress, Context context) {
        this.homeAddress = homeAddress;
        SharedPreferencesUtils.setParam(context, "home" + getUid(), homeAddress);
    }

    /**
     * Writes getter results, not raw fields, so fallbacks become stored values. Example: with
     * selectedCity null and locatedCity "A", the copy read back has selectedCity "A". Null city
     * codes come back resolved, and a null selected or center position comes back as a coordinate.
     * Thirteen values are written, and every other field is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLocatedCity());
        dest.writeString(getLocatedCityCode());
        dest.writeParcelable(getLocatedCityGPS(), 0);
        dest.writeString(getLocatedAddress());
        dest.writeString(getSelectedCity());
        dest.writeString(getSelectedCityCode());
        dest.writeParcelable(getSelectCityGPS(), 0);
        dest.writeInt(getSelectCityRadius());
        dest.writeBooleanArray(new boolean[]{isLogin});
        dest.writeParcelable(getCenterLatLng(), 0);
        dest.writeFloat(getMapZoom());
        dest.writeString(getLastCity());
        dest.writeString(getLastGps());
    }

    @Override
    public String toString() {
        return "User{" +
                "locatedCity='" + locatedCity + '\'' +
                ", locatedCityCode='" + locatedCityCode + '\'' +
                ", locatedCityGPS=" + locatedCityGPS +
                ", locatedAddress='" + locatedAddress + '\'' +
                ", selectedCity='" + selectedCity + '\'' +
                ", selectedCityCode='" + selectedCityCode + '\'' +
                ", selectCityGPS=" + selectCityGPS +
                ", selectCityRadius=" + selectCityRadius +
                ", centerLatLng=" + centerLatLng +
                ", lastGps='" + lastGps + '\'' +
                ", lastCity='" + lastCity + '\'' +
                '}';
    }
    /**
     * Replaces the whole index on each call, discarding earlier data. Cameras are grouped by
     * getC() into lists that keep input order, null entries are skipped and duplicates are kept. A
     * null input list leaves an empty map, not a null one.
     */
    public void initCityCameraData(List<CityCamEntity> cameraEntityList) {
        cameraDataMap =new HashMap<>();
        if(cameraEntityList != null){
            for (CityCamEntity entity : cameraEntityList) {
                if(entity != null){
                    List<CityCamEntity> camEntityList = cameraDataMap.get(entity.getC());
                    if(camEntityList == null){
                        camEntityList = new ArrayList<>();
                        cameraDataMap.put(entity.getC(),camEntityList);
                    }
                    camEntityList.add(entity);
                }
            }
        }
    }
    /**
     * 功能：获取指定城市，指定来源的摄像头
     * 参数：[cityCode, type]
     * 返回值：java.util.List<com.belroria.roadleader.entity.CityCamEntity>
     * */
    public List<CityCamEntity> getCameraList(String cityCode, int type) {
        // Returns a new list each time and never null. It is empty when the index is unset, when
        // the city has no entry, or when no camera's from equals type.
        List<CityCamEntity> resultEntityList = new ArrayList<>();
        if(cameraDataMap != null){
            List<CityCamEntity> camEntityList = cameraDataMap.get(cityCode);
            if(camEntityList != null){
                for (CityCamEntity entity : camEntityList) {
                    if(entity != null){
                        if(entity.from == type){
                            resultEntityList.add(entity);
                        }
                    }
                }
            }
        }
        return resultEntityList;
    }

    /**
     * 功能：获取已选中城市，指定来源的摄像头
     * 参数：[type]
     * 返回值：java.util.List<com.belroria.roadleader.entity.CityCamEntity>
     * */
    public List<CityCamEntity> getSelectedCityCameraList(int type) {
        // Uses getSelectedCityCode, so an unset selection falls back to the located city or "TNA".
        return getCameraList(getSelectedCityCode(), type);
    }

    /**
     * 功能：获取所有城市，指定来源的摄像头
     * 参数：[type]
     * 返回值：java.util.List<com.belroria.roadleader.entity.CityCamEntity>
     * */
    public List<CityCamEntity> getAllCityCameraList(int type) {
        // Concatenates matches from every city. City order follows HashMap iteration, not the
        // order given to initCityCameraData, while cameras within a city keep their order.
        List<CityCamEntity> resultEntityList = new ArrayList<>();
        if(cameraDataMap != null){
            Set<String> cityCodeSet = cameraDataMap.keySet();
            for (String cityCode : cityCodeSet) {
                List<CityCamEntity> camEntityList = cameraDataMap.get(cityCode);
                if(camEntityList != null){
                    for (CityCamEntity entity : camEntityList) {
                        if(entity != null){
                            if(entity.from == type){
                                resultEntityList.add(entity);
                            }
                        }
                    }
                }
            }
        }
        return resultEntityList;
    }

    public FMBean getFmBean() {
        return fmBean;
    }

    public void setFmBean(FMBean fmBean) {
        this.fmBean = fmBean;
    }

    public List<MapEntity> getMapEntityList() {
        // Returns the stored list itself when one is set, so changes to it persist; otherwise it
        // returns a fresh empty list, and changes to that are not kept.
        List<MapEntity> list = new ArrayList<>();
        if(mapEntityList!=null){
            list=mapEntityList;
        }
        return list;
    }

    public void setMapEntityList(List<MapEntity> mapEntityList) {
        this.mapEntityList = mapEntityList;
    }
}
