/*
 * Holds a planned route's totals (taxi cost, length, traffic lights, time, congested lengths), a
 * per-road status list and the spoken texts, and moves them between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, because Parcel values carry no names. getRoadInfo turns the totals plus blockRoad into the
 * roadInfo sentence and stores it rather than returning it.
 */
package com.belroria.roadleader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划文件
 */
public class NaviRouteBean implements Parcelable {
    private float taxiCost;  //规划路径上的打车费用
    private float distance;  //规划的路径长度
    private int traffic_lights; //路径上设置的红绿灯数量
    private float time;      //规划路径所需要的时间
    public float block;       //路径拥堵的长度
    public float grid_block;  //路径严重拥堵长度
    public String roadInfo;   //播放的路径信息（中文描述）
    public String audio;   //播放的路径信息（语音内容）
    private List<NaviPathBean> routes = new ArrayList<>();
    public List<String> blockRoad = new ArrayList<>();

    public NaviRouteBean() {
    }

    /**
     * Reads in write order: taxiCost, distance, traffic_lights, block, grid_block, roadInfo, time,
     * audio, then routes; moving a line on one side without the other shifts every later value
     * into the wrong field.
     */
    protected NaviRouteBean(Parcel in) {
        this.taxiCost = in.readFloat();
        this.distance = in.readFloat();
        this.traffic_lights = in.readInt();
        this.block = in.readFloat();
        this.grid_block = in.readFloat();
        this.roadInfo = in.readString();
        this.time = in.readFloat();
        // routes gets a fresh list because readList adds into the list it is handed.
        this.routes = new ArrayList<>();
        this.audio = in.readString();
        in.readList(this.routes, NaviPathBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<NaviRouteBean> CREATOR = new Parcelable.Creator<NaviRouteBean>() {
        @Override
        public NaviRouteBean createFromParcel(Parcel source) {
            return new NaviRouteBean(source);
        }

        @Override
        public NaviRouteBean[] newArray(int size) {
            return new NaviRouteBean[size];
        }
    };

    /**
     * 规划的打车费用
     */
    public float getTaxiCost() {
        return taxiCost;
    }

    public void setTaxiCost(float taxiCost) {
        this.taxiCost = taxiCost;
    }

    //规划的总路程
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * 信号灯数量
     */
    public int getTraffic_lights() {
        return traffic_lights;
    }

    public void setTraffic_lights(int traffic_lights) {
        this.traffic_lights = traffic_lights;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public List<NaviPathBean> getRoutes() {
        return routes;
    }

    /**
     * Builds the spoken road report and stores it in roadInfo.
     * RoadApplication.getDesNavAddressEntity() must already hold a destination. Lengths are
     * divided by 1000 before NumberUtil.floatOne and labelled as kilometres, so a distance of
     * 12500 is passed as 12.5; block and grid_block are handled the same way, and time goes
     * through DateUtil.getHM.
     */
    public void getRoadInfo(boolean isEnd) {
        StringBuilder builder = new StringBuilder();
        builder.append("下面播报路况信息：").
                append("距离").append(RoadApplication.getDesNavAddressEntity().getAddress()).append(String.format("%s公里", NumberUtil.floatOne(getDistance() / 1000))).
                append("，预计用时").append(DateUtil.getHM(getTime())).append(",红绿灯").append(String.format("%d个", getTraffic_lights())).
                append(",拥堵路段:").append(String.format("%s公里", NumberUtil.floatOne(block / 1000))).
                append(",严重拥堵路段:").append(String.format("%s公里", NumberUtil.floatOne(grid_block / 1000)));
        if (blockRoad.size() > 0) {
            builder.append(",其中,");
            // Cases fall through: size 3 appends entries 2, 1 and 0, size 2 appends 1 and 0, so
            // names come out last-first. With more than three entries no case matches, and only
            // the lead-in and closing words are added.
            switch (blockRoad.size()) {
                case 3:
                    builder.append(blockRoad.get(2)).append(",");
                case 2:
                    builder.append(blockRoad.get(1)).append(",");
                case 1:
                    builder.append(blockRoad.get(0));
                    break;
            }
            builder.append(" 道路拥堵");
        }
        roadInfo =builder.toString();
        // The closing sentence is added only to the final report, after the rest of roadInfo is
        // built.
        if (isEnd)
            roadInfo= roadInfo + ",本次路况定制结束，感谢您的使用";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these nine values are written; blockRoad is not, so an object rebuilt from a Parcel
        // starts with an empty blockRoad list.
        dest.writeFloat(this.taxiCost);
        dest.writeFloat(this.distance);
        dest.writeInt(this.traffic_lights);
        dest.writeFloat(this.block);
        dest.writeFloat(this.grid_block);
        dest.writeString(this.roadInfo);
        dest.writeFloat(this.time);
        dest.writeString(this.audio);
        // writeList needs each NaviPathBean to be writable by Parcel. NaviPathBean is
        // Serializable, so its entries are written as serialized objects.
        dest.writeList(this.routes);
    }

    //位置路口的状态描述
    public static class NaviPathBean implements Serializable {
        public static final int STATUS_GREEN = 1;
        public static final int STATUS_YELLOW = 2;
        public static final int STATUS_RED = 3;
        public String roadName; //道路名称
        public int status; //道路经过的情况
        public float distance;
    }

}
