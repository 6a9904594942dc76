/*
 * Models one highway traffic event or roadside facility parsed from a JSON object. It also keeps
 * app-wide static slots for the current highway, its event lists, its live-camera list, its
 * capture list and the event being viewed. fromJson sets the type code and small icon from the
 * first keyword found in the et text; Box.box then parses the nested extra data, which can
 * re-classify the event as traffic control. Getters reshape stored text for display, and the
 * distance to the user is recomputed from the app's user location on every call, which also drives
 * sorting. getIconView builds a marker view per type, and the Parcelable pair writes and reads
 * fields in one fixed order.
 */
package com.belroria.roadleader.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 高速公路路况事件实体类
 */

public class HighEventEntity extends BaseEntity implements Parcelable, Comparable<HighEventEntity> {
    private static final String TAG = HighEventEntity.class.getSimpleName();
    public static final int TYPE_TRAFFIC_ACCIDENT = 0;//交通事故
    public static final int TYPE_TRAFFIC_CONTROL = 1;//交通管制
    public static final int TYPE_ROAD_REPAIR = 2;//道路清障
    public static final int TYPE_ROAD_CONSTRUCTION = 3;//养护施工
    public static final int TYPE_ROAD_CONGESTION = 4;//道路拥堵
    public static final int TYPE_SERVICE = 5;//服务区
    public static final int TYPE_TOLL_STATION = 6;//收费站
    public static final int TYPE_DEFAULT = 7;//其他类型
    /**
     * These two values are a separate code set from the per-event type constants above. TYPE_EVENT
     * has the same number as TYPE_TRAFFIC_CONTROL, so a bare int does not show which set it came
     * from.
     */
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_STATION = 2;
    /**
     * Box.getD1_c and Box.getD2_c compare against and return this same literal inline when a
     * status is empty or already normal.
     */
    public static final String STATUS_TOLL_STATION = "正常通行";//正常通行状态
    /**
     * This list starts empty, while highEventEntityList and the other static slots stay null until
     * their setter runs. All of them are shared app-wide through the static accessors below, and
     * the last setter call wins.
     */
    public static List<HighEventEntity> allHighEventList = new ArrayList<>();//所有高速路况事件集（包含服务区，收费站）
    public static List<HighEventEntity> highEventEntityList;//路况事件集
    private static HighLiveEntity highLiveEntity;//直播列表实体类
    private static HighSpeedEntity highSpeedEntity;//当前高速信息
    public static HighEventEntity highEventEntity;//当前查看路况事件
    private static ArrayList<RoadEntity> roadEntities;//当前高速的路况取证列表
    private String et;//事件名称
    private String rc;//高速公路名（GXXX或EXXX）
    private String rn;//高速公路全名
    private String pn;//事件在高速公路上的位置（xx.xxx）
    private String dn;//最近的收费站名
    private String pt;
    private String t;//事件描述
    private String c;//提醒描述
    private String g;//事件位置（"1.000,1.000"）
    private String eid;//事件id
    /**
     * Parsed with optDouble, so it is NaN when the key is missing or not numeric.
     */
    private double pn2;
    private String occurTime;//事件发生时间
    private Box box;//附加信息
    /**
     * Overwritten on each getLatLng call and left out of the parcel.
     */
    private LatLng latLng;//当前用户位置
    /**
     * getDis does not read this field; it computes the distance again on every call.
     */
    private float dis;//当前距离此位置距离
    private int type;//路况事件类型
    private String adminType;//路况事件类型（包含控制）
    private int typeResId;//路况事件类型图标
    /**
     * Not written by writeToParcel, so it is null on an instance rebuilt from a Parcel.
     */
    private Marker marker;//地图marker(非持久类数据)

    public HighEventEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. latLng, dis and marker are not
     * in the parcel and keep their defaults. Box comes back through Java serialization, not as a
     * Parcelable.
     */
    protected HighEventEntity(Parcel in) {
        et = in.readString();
        rc = in.readString();
        rn = in.readString();
        pn = in.readString();
        dn = in.readString();
        pt = in.readString();
        t = in.readString();
        c = in.readString();
        g = in.readString();
        eid = in.readString();
        pn2 = in.readDouble();
        occurTime = in.readString();
        type = in.readInt();
        adminType = in.readString();
        typeResId = in.readInt();
        box = (Box) in.readSerializable();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<HighEventEntity> CREATOR = new Creator<HighEventEntity>() {
        @Override
        public HighEventEntity createFromParcel(Parcel in) {
            return new HighEventEntity(in);
        }

        @Override
        public HighEventEntity[] newArray(int size) {
            return new HighEventEntity[size];
        }
    };

    /**
     * Builds an entity from one event object. The type and icon are set first from et, then the
     * plain fields are copied, then the box's a_type may override the type.
     */
    public static HighEventEntity fromJson(JSONObject jsonObject) {
        HighEventEntity highEventEntity = new HighEventEntity();
        String eventType = jsonObject.optString("et");
        // The checks run in this order and the first keyword found in et wins, so an et that holds
        // two keywords gets the earlier type.
        if (eventType.contains("交通事故")) {
            highEventEntity.type = TYPE_TRAFFIC_ACCIDENT;
            highEventEntity.typeResId = R.drawable.ic_traffic_accident_small;
        } else if (eventType.contains("交通管制")) {
            highEventEntity.type = TYPE_TRAFFIC_CONTROL;
            highEventEntity.typeResId = R.drawable.ic_limit;
        } else if (eventType.contains("道路清障")) {
            highEventEntity.type = TYPE_ROAD_REPAIR;
            highEventEntity.typeResId = R.drawable.ic_vehicle;
        } else if (eventType.contains("养护施工")) {
            highEventEntity.type = TYPE_ROAD_CONSTRUCTION;
            highEventEntity.typeResId = R.drawable.ic_road_construction;
        } else if (eventType.contains("道路拥堵")) {
            highEventEntity.type = TYPE_ROAD_CONGESTION;
            highEventEntity.typeResId = R.drawable.ic_traffic_jam;
        } else if (eventType.contains("服务区")) {
            highEventEntity.type = TYPE_SERVICE;
            highEventEntity.typeResId = R.drawable.ic_service_small;
        } else if (eventType.contains("收费站")) {
            highEventEntity.type = TYPE_TOLL_STATION;
            highEventEntity.typeResId = R.drawable.ic_toll_station_small;
        } else {
            highEventEntity.type = TYPE_DEFAULT;
            highEventEntity.typeResId = R.drawable.ic_toll_station_small;
        }
        highEventEntity.et = eventType;
        // optString gives an empty string for a missing key, so these fields are non-null right
        // after parsing.
        highEventEntity.rc = jsonObject.optString("rc");
        highEventEntity.rn = jsonObject.optString("rn");
        highEventEntity.pn = jsonObject.optString("pn");
        highEventEntity.dn = jsonObject.optString("dn");
        highEventEntity.pt = jsonObject.optString("pt");
        highEventEntity.t = jsonObject.optString("t");
        highEventEntity.c = jsonObject.optString("c");
        highEventEntity.g = jsonObject.optString("g");
        highEventEntity.eid = jsonObject.optString("eid");
        highEventEntity.pn2 = jsonObject.optDouble("pn2");
        highEventEntity.occurTime = jsonObject.optString("occurTime");
        highEventEntity.adminType = jsonObject.optString("adminType");
        // Box.box always returns an instance, and it returns an empty one when the box object is
        // absent.
        highEventEntity.box = Box.box(jsonObject.optJSONObject("box"));
        // Runs after the keyword mapping so that an a_type equal to either listed value overrides
        // whatever type and icon et produced.
        if (highEventEntity.box != null && StringUtils.isValid(highEventEntity.box.a_type) &&
                (highEventEntity.box.a_type.equals("限行") || highEventEntity.box.a_type.equals("临时关闭"))) {
            highEventEntity.type = TYPE_TRAFFIC_CONTROL;//限行和临时关闭归类到交通管制
            highEventEntity.typeResId = R.drawable.ic_limit;
        }
        return highEventEntity;
    }

    /**
     * The static getters and setters for the highway, live list and capture list only store and
     * return references; nothing here copies or clears them.
     */
    public static HighSpeedEntity getHighSpeedEntity() {
        return highSpeedEntity;
    }

    public static void setHighSpeedEntity(HighSpeedEntity highSpeedEntity) {
        HighEventEntity.highSpeedEntity = highSpeedEntity;
    }

    public static HighLiveEntity getHighLiveEntity() {
        return highLiveEntity;
    }

    public static void setHighLiveEntity(HighLiveEntity highLiveEntity) {
        HighEventEntity.highLiveEntity = highLiveEntity;
    }

    public static void setHighCapture(ArrayList<RoadEntity> roadEntities) {
        HighEventEntity.roadEntities = roadEntities;
    }

    public static ArrayList<RoadEntity> getHighCapture() {
        return roadEntities;
    }

    public Box getBox() {
        return box;
    }

    public void setBox(Box box) {
        this.box = box;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    /**
     * Formats the stored pile position as Kxx+yyy. Example: "12.345" gives "K12+345", and "12"
     * gives "K12+000". The digits after the dot are used as they stand, so "12.5" gives "K12+5".
     * pn must be non-null.
     */
    public String getPn() {
        String s = "";
        if (pn.contains(".")) {
            int dotIndex = pn.indexOf(".");
            s = "K" + pn.substring(0, dotIndex) + "+" + pn.substring(dotIndex + 1);
        } else {
            s = "K" + pn + "+000";
        }
        return s;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getT() {
        // Strips a leading road code, then a leading full road name, and writes the result back
        // into t. Parceling and toString that run afterwards therefore see the shorter text, and a
        // later call strips again. Example: t = rc + rn + rest returns rest. t, rc and rn must be
        // non-null.
        if (t.startsWith(rc)) t = t.substring(rc.length());
        if (t.startsWith(rn)) t = t.substring(rn.length());
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public double getPn2() {
        return pn2;
    }

    public void setPn2(double pn2) {
        this.pn2 = pn2;
    }

    public LatLng getLatLng() {
        // Falls back in three steps: the located city GPS, then the last GPS string, then the
        // user's initial position. The first non-null result is kept.
        latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (latLng == null) {
            // The stored last GPS is parsed as a comma-separated pair, the same separator getDis
            // uses for g.
            latLng = GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(), ",");
        }
        if (latLng == null) {
            latLng = RoadApplication.getInstance().mUser.getInitLatLon();
        }
        return latLng;
    }

    public float getDis() {
        // Distance from the current user position to this event's g coordinates. getLatLng runs on
        // each call, so the value changes as the user moves.
        return GPSHelper.getDis(getLatLng(), GPSHelper.getGPSLatLng(getG(), ","));
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    public String getOccurTime() {
        String time = occurTime;
        // Cuts from two characters before the first colon up to the last colon. Example:
        // "yyyy-MM-dd HH:mm:ss" has its first colon at index 13, which gives substring(11, 16) =
        // "HH:mm". With only one colon the result is the two hour digits. Text with no colon, or
        // empty or null text, is returned unchanged.
        if (StringUtils.isValid(time) && time.contains(":"))
            time = occurTime.substring(occurTime.indexOf(":") - 2, occurTime.lastIndexOf(":"));
        return time;
    }

    public String getStartTime() {
        return occurTime;
    }

    public String getOccurDate() {
        String date = occurTime;
        // Keeps the first 10 characters when the text is longer. For "yyyy-MM-dd HH:mm:ss" that
        // leaves "yyyy-MM-dd". Shorter, empty or null text is returned unchanged.
        if (StringUtils.isValid(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        return date;
    }

    public String getKeepDate() {
        // Elapsed time from pt to now, with pt converted by DateUtil, then formatted for display.
        Long keepTime = DateUtil.getNowTime() - DateUtil.getLong(pt);
        return DateUtil.formatCarLocuStopTime(keepTime);
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdminType() {
        return adminType;
    }

    public void setAdminType(String adminType) {
        this.adminType = adminType;
    }

    public int getTypeResId() {
        return typeResId;
    }

    public void setTypeResId(int typeResId) {
        this.typeResId = typeResId;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public static List<HighEventEntity> getAllHighEventList() {
        return allHighEventList;
    }

    public static void setAllHighEventList(List<HighEventEntity> allHighEventList) {
        HighEventEntity.allHighEventList = allHighEventList;
    }

    public static List<HighEventEntity> getHighEventEntityList() {
        return highEventEntityList;
    }

    public static void setHighEventEntityList(List<HighEventEntity> highEventEntityList) {
        HighEventEntity.highEventEntityList = highEventEntityList;
    }

    public static void setCurHighEventEntity(HighEventEntity highEventEntity) {
        HighEventEntity.highEventEntity = highEventEntity;
    }

    public static HighEventEntity getCurHighEventEntity() {
        return highEventEntity;
    }

    /**
     * Inflates a new marker view on each call. It shows the big drawable when click is true and
     * the normal one otherwise. The icon follows the dataType argument, not this entity's type.
     * Any value outside the eight type constants returns the layout with its own default image.
     */
    public View getIconView(Context context, int dataType, boolean click) {
        View vw_one_way_entrance = LayoutInflater.from(context).inflate(R.layout.view_mark_high, null);
        ImageView iv_main_one_way_entrance;
        switch (dataType) {
            case TYPE_TRAFFIC_ACCIDENT:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_traffic_accident_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_traffic_accident);
                }
                break;
            case TYPE_TRAFFIC_CONTROL:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_toll_station_one_way_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_toll_station_one_way);
                }
                break;
            case TYPE_ROAD_REPAIR:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_wrecker_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_wrecker);
                }
                break;
            case TYPE_ROAD_CONSTRUCTION:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_construction_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_construction);
                }
                break;
            case TYPE_ROAD_CONGESTION:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_congestion_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_congestion);
                }
                break;
            case TYPE_SERVICE:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_service_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_service);
                }
                break;
            case TYPE_TOLL_STATION:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_toll_station_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_toll_station);
                }
                break;
            case TYPE_DEFAULT:
                if (click) {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_default_big);
                } else {
                    iv_main_one_way_entrance = (ImageView) vw_one_way_entrance.findViewById(R.id.iv_mark);
                    iv_main_one_way_entrance.setImageResource(R.drawable.ic_default);
                }
                break;
            default:
                break;
        }
        return vw_one_way_entrance;
    }

    /**
     * Returns a new list of the entries whose type equals dataType, in input order. Null or empty
     * input gives an empty list, never null.
     */
    public static List<HighEventEntity> getEventList(List<HighEventEntity> highEventEntities, int dataType) {
        List<HighEventEntity> highEvents = new ArrayList<>();
        if (highEventEntities != null && highEventEntities.size() > 0) {
            for (int i = 0; i < highEventEntities.size(); i++) {
                HighEventEntity highEventEntity = highEventEntities.get(i);
                if (highEventEntity.getType() == dataType) {
                    highEvents.add(highEventEntity);
                }
            }
        }
        return highEvents;
    }

    /**
     * Keeps entries whose et contains type as a substring, so a keyword matches any longer et that
     * includes it. Unlike the int version, the list and each entry's et must be non-null.
     */
    public static List<HighEventEntity> getEventList(List<HighEventEntity> highEventEntities, String type) {
        List<HighEventEntity> highEvents = new ArrayList<>();
        for (int i = 0; i < highEventEntities.size(); i++) {
            HighEventEntity highEventEntity = highEventEntities.get(i);
            if (highEventEntity.getEt().contains(type)) {
                highEvents.add(highEventEntity);
            }
        }
        return highEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field. A new field has to be
        // added at the same position in both places, or every later read shifts.
        dest.writeString(et);
        dest.writeString(rc);
        dest.writeString(rn);
        dest.writeString(pn);
        dest.writeString(dn);
        dest.writeString(pt);
        dest.writeString(t);
        dest.writeString(c);
        dest.writeString(g);
        dest.writeString(eid);
        dest.writeDouble(pn2);
        dest.writeString(occurTime);
        dest.writeInt(type);
        dest.writeString(adminType);
        dest.writeInt(typeResId);
        dest.writeSerializable(box);
    }

    @Override
    public int compareTo(HighEventEntity o) {
        // Sorts by ascending distance to the user. Each comparison recomputes both distances from
        // the current location, so the order reflects the positions at the moment of sorting.
        return Float.compare(this.getDis(), o.getDis());
    }

    @Override
    public String toString() {
        String result = "";
        // Box contents are added only when box is set. marker is printed here even though the
        // parcel does not carry it.
        if (box != null) {
            result = "HighEventEntity{" +
                    "et='" + et + '\'' +
                    ", rc='" + rc + '\'' +
                    ", rn='" + rn + '\'' +
                    ", pn=" + pn +
                    ", dn='" + dn + '\'' +
                    ", pt='" + pt + '\'' +
                    ", t='" + t + '\'' +
                    ", c='" + c + '\'' +
                    ", g='" + g + '\'' +
                    ", eid='" + eid + '\'' +
                    ", pn2=" + pn2 +
                    ", occurTime='" + occurTime + '\'' +
                    ", box=" + box.toString() +
                    ", type=" + type +
                    ", adminType='" + adminType + '\'' +
                    ", marker=" + marker +
                    ", typeResId=" + typeResId +
                    '}';
        } else {
            result = "HighEventEntity{" +
                    "et='" + et + '\'' +
                    ", rc='" + rc + '\'' +
                    ", rn='" + rn + '\'' +
                    ", pn=" + pn +
                    ", dn='" + dn + '\'' +
                    ", pt='" + pt + '\'' +
                    ", t='" + t + '\'' +
                    ", c='" + c + '\'' +
                    ", g='" + g + '\'' +
                    ", eid='" + eid + '\'' +
                    ", pn2=" + pn2 +
                    ", occurTime='" + occurTime + '\'' +
                    ", type=" + type +
                    ", adminType='" + adminType + '\'' +
                    ", marker=" + marker +
                    ", typeResId=" + typeResId +
                    '}';
        }
        return result;
    }

    /**
     * Extra per-event details parsed from the nested box object. It is Serializable so that
     * writeToParcel can store it in one call.
     */
    public static class Box implements Serializable {
        private boolean isEtc;
        private String saTel;//服务区电话
        private double startPileNo;//起始桩号
        private double endPileNo;//终结桩号
        private int jamDist;//拥堵长度(单位?)
        private int maxJamDist;//最大拥堵长度（单位？）
        private int jamSpeed;//拥堵速度
        private int minJamSpeed;//最小拥堵速度(单位？)
        private String startTime;//事件开始时间
        private int longTime;//服务区事件持续时间
        private int travelTime;//拥堵事件持续时间
        private String a_type;//事件类型
        private String pt;
        private String d1_c;//上游拥堵
        private String d2;
        private String d2_c;//下游拥堵
        private String d1;

        /**
         * Never returns null. With a null JSONObject every field keeps its Java default: false, 0
         * or null strings. Otherwise missing keys become false, 0, NaN for the two doubles, or
         * empty strings.
         */
        public static Box box(JSONObject jsonObject) {
            Box box = new Box();
            if (jsonObject != null) {
                box.isEtc = jsonObject.optBoolean("isEtc");
                box.saTel = jsonObject.optString("saTel");
                box.startPileNo = jsonObject.optDouble("startPileNo");
                box.endPileNo = jsonObject.optDouble("endPileNo");
                box.jamDist = jsonObject.optInt("jamDist");
                box.maxJamDist = jsonObject.optInt("maxJamDist");
                box.jamSpeed = jsonObject.optInt("jamSpeed");
                box.minJamSpeed = jsonObject.optInt("minJamSpeed");
                box.startTime = jsonObject.optString("startTime");
                box.longTime = jsonObject.optInt("longTime");
                box.travelTime = jsonObject.optInt("travelTime");
                box.a_type = jsonObject.optString("a_type");
                box.pt = jsonObject.optString("pt");
                box.d1_c = jsonObject.optString("d1_c");
                box.d2 = jsonObject.optString("d2");
                box.d2_c = jsonObject.optString("d2_c");
                box.d1 = jsonObject.optString("d1");
            }
            return box;
        }

        public boolean isEtc() {
            return isEtc;
        }

        public void setEtc(boolean etc) {
            isEtc = etc;
        }

        public String getSaTel() {
            return saTel;
        }

        public void setSaTel(String saTel) {
            this.saTel = saTel;
        }

        public double getStartPileNo() {
            return startPileNo;
        }

        public void setStartPileNo(double startPileNo) {
            this.startPileNo = startPileNo;
        }

        public double getEndPileNo() {
            return endPileNo;
        }

        public void setEndPileNo(double endPileNo) {
            this.endPileNo = endPileNo;
        }

        public int getJamDist() {
            return jamDist;
        }

        public void setJamDist(int jamDist) {
            this.jamDist = jamDist;
        }

        public int getMaxJamDist() {
            return maxJamDist;
        }

        public void setMaxJamDist(int maxJamDist) {
            this.maxJamDist = maxJamDist;
        }

        public int getJamSpeed() {
            return jamSpeed;
        }

        public void setJamSpeed(int jamSpeed) {
            this.jamSpeed = jamSpeed;
        }

        public int getMinJamSpeed() {
            return minJamSpeed;
        }

        public void setMinJamSpeed(int minJamSpeed) {
            this.minJamSpeed = minJamSpeed;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getLongTime() {
            // Returns the stored value times 1000, so 90 gives 90000. setLongTime and toString use
            // the raw value.
            return longTime*1000;
        }

        public String getKeepDate() {
            // Same computation as the outer getKeepDate, but it measures from this box's own pt.
            Long keepTime = DateUtil.getNowTime() - DateUtil.getLong(pt);
            return DateUtil.formatCarLocuStopTime(keepTime);
        }

        public void setLongTime(int longTime) {
            this.longTime = longTime;
        }

        public int getTravelTime() {
            // Scaled by 1000 on read, like getLongTime; the field keeps the raw number.
            return travelTime*1000;
        }

        public void setTravelTime(int travelTime) {
            this.travelTime = travelTime;
        }

        public String getA_type() {
            return a_type;
        }

        public void setA_type(String a_type) {
            this.a_type = a_type;
        }

        public String getPt() {
            return pt;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }

        public String getD1_c(String rc) {
            String d1_c;
            // An empty status or one that is already normal both return the normal-traffic
            // literal. Anything else loses a leading road code and then a leading d1, and the
            // trimmed text is stored back into the field.
            if (StringUtils.isEmpty(this.d1_c) || this.d1_c.equals("正常通行")) {
                d1_c = "正常通行";
            } else {
                // Example: d1_c = rc + d1 + rest leaves rest, and a later call strips only what
                // still matches. rc and d1 must be non-null here.
                if (this.d1_c.startsWith(rc)) this.d1_c = this.d1_c.substring(rc.length());
                if (this.d1_c.startsWith(d1)) this.d1_c = this.d1_c.substring(d1.length());
                d1_c = this.d1_c;
            }
            return d1_c;
        }

        public String getD1_c() {
            return d1_c;
        }

        public void setD1_c(String d1_c) {
            this.d1_c = d1_c;
        }

        public String getD2() {
            return d2;
        }

        public void setD2(String d2) {
            this.d2 = d2;
        }

        public String getD2_c(String rc) {
            String d2_c;
            // Mirrors getD1_c(rc), trimming a leading road code and then a leading d2 from the
            // downstream status and storing the result back into the field.
            if (StringUtils.isEmpty(this.d2_c) || this.d2_c.equals("正常通行")) {
                d2_c = "正常通行";
            } else {
                if (this.d2_c.startsWith(rc)) this.d2_c = this.d2_c.substring(rc.length());
                if (this.d2_c.startsWith(d2)) this.d2_c = this.d2_c.substring(d2.length());
                d2_c = this.d2_c;
            }
            return d2_c;
        }

        public String getD2_c() {
            return d2_c;
        }

        public void setD2_c(String d2_c) {
            this.d2_c = d2_c;
        }

        public String getD1() {
            return d1;
        }

        public void setD1(String d1) {
            this.d1 = d1;
        }

        @Override
        public String toString() {
            // Prints longTime and travelTime unscaled, unlike their getters.
            return "Box{" +
                    "isEtc=" + isEtc +
                    ", saTel='" + saTel + '\'' +
                    ", startPileNo=" + startPileNo +
                    ", endPileNo=" + endPileNo +
                    ", jamDist=" + jamDist +
                    ", maxJamDist=" + maxJamDist +
                    ", jamSpeed=" + jamSpeed +
                    ", minJamSpeed=" + minJamSpeed +
                    ", startTime='" + startTime + '\'' +
                    ", longTime=" + longTime +
                    ", travelTime=" + travelTime +
                    ", a_type='" + a_type + '\'' +
                    ", pt='" + pt + '\'' +
                    ", d1_c='" + d1_c + '\'' +
                    ", d2='" + d2 + '\'' +
                    ", d2_c='" + d2_c + '\'' +
                    ", d1='" + d1 + '\'' +
                    '}';
        }
    }

}
