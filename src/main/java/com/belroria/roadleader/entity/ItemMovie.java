/*
 * Holds one map item (picture, video or track point) parsed from server JSON and builds the view
 * its map marker shows. The JSON constructor works out the position, a bearing and the distance
 * from the user's located city. getIconView then picks a layout from the marker type and selection
 * state. For resource markers it may start an asynchronous Fresco fetch that later replaces the
 * icon of the Marker stored with addMarker. Items travel between components as Parcelables and
 * sort and compare by oid alone.
 */
package com.belroria.roadleader.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ItemMovie implements Parcelable, Comparable<ItemMovie>{
    /**
     * Not static and written into the parcel, so it is restored along with the data fields.
     */
    private String TAG = ItemMovie.class.getSimpleName();

    public static final int RT_PIC = 1;
    public static final int RT_VIDEO = 2;

    public String u;//视频地址
    public String uid;
    public String uname; //用户昵称,车头马上更改成 oid
    public int st; // 统计的来源，1-行车记录仪  2-直播
    public int rt; //资源类型
    public String time;
    public float dis;
    public LatLng gps;
    public float fBearing; //当前gps点相对 gps_start 的顺时针角度 360°（正北为0）
    public String street;
    public int as;
    public int nPos;
    public String tu; //截图URL
    public String dateID;
    public String oid;

    /**
     * Set by addMarker. The async image callback updates this marker's icon only if it is already
     * set when the bitmap arrives.
     */
    private Marker marker;
    /**
     * Last decoded thumbnail, from the disk cache or the Fresco fetch. Both getIconView and the
     * fetch callback write it.
     */
    private Bitmap bitmap;

    public Marker getMarker() {
        return marker;
    }

    public void addMarker(Marker marker) {
        this.marker = marker;
    }

    public ItemMovie() {

    }

    /**
     * Maps JSON keys onto fields: "cid" into uid, "un" into uname, "rs" into street and "id" into
     * dateID. Absent keys leave empty strings or 0.
     */
    public ItemMovie(JSONObject json) {
        uid = json.optString("cid");
        oid = json.optString("oid");
        uname = json.optString("un");
        rt = json.optInt("rt");
        st = json.optInt("st");
        time = json.optString("t");
        street = json.optString("rs");
        as = json.optInt("as");
        tu = json.optString("tu");
        u = json.optString("u");
        dateID = json.optString("id");
        // Without a "gps" key, gps stays null and fBearing and dis stay 0.
        String g = json.optString("gps",null);
        if (g != null){
            gps = GPSHelper.getGPSLatLng(g, ",");
            // The bearing is computed only for items with a non-empty oid. It runs from the first
            // point parsed from the string to its last one.
            if(!StringUtils.isEmpty(oid)){
                LatLng gps_start = GPSHelper.getLastGPSLatLng(g, ",");
                fBearing = GPSHelper.getRag(gps, gps_start);
            }
            // Distance is measured from the user's located city point. When that is null, dis
            // keeps 0.
            LatLng locaLatLng = RoadApplication.getInstance().mUser
                    .getLocatedCityGPS();
            if (locaLatLng != null) {
                dis = GPSHelper.getDis(locaLatLng, gps);
            }
        }

    }

    /**
     * t is compared with the same values as the TYPE_ constants: 1 car, 2 traffic, 3 resource, 5
     * own track. Any other t, or t 1 unselected, returns the plain car layout untouched.
     * isSelected matters only for t 1 and 2.
     */
    public View getIconView(Context context,int t,boolean isSelected){
        View view = LayoutInflater.from(context).inflate( R.layout.view_mark_car,null);
        if(t == 2){//路牛热点
            if(isSelected){
                if(rt == RT_PIC){
                    ((ImageView) view.findViewById(R.id.iv_car)).setImageResource(R.drawable.mark_pm_image_sel);
                }else if(rt ==RT_VIDEO){
                    ((ImageView) view.findViewById(R.id.iv_car)).setImageResource(R.drawable.mark_pm_video_sel);
                }
            }else {
                // An unselected traffic marker switches to the traffic layout, showing a compass
                // direction from fBearing and the as value.
                view = LayoutInflater.from(context).inflate(R.layout.view_mark_traffic, null);
                ((TextView) view.findViewById(R.id.tv_direction)).setText(GPSHelper.getDirection(fBearing));
                String as_str = ""+as;
                // Values below 10 display as "<10". For example, as 7 shows "<10" on red, 15 shows
                // "15" on yellow, and 30 shows "30" on the layout's own background.
                if(as<10){
                    as_str = "<10";
                }
                ((TextView) view.findViewById(R.id.tv_is)).setText(as_str);
                if(as<12){
                    view.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.marker_bg_red);
                }else if(as<24){
                    view.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.marker_bg_yellow);
                }
            }

        }else if(t == 3||t == 5){
            view = LayoutInflater.from(context).inflate( R.layout.view_mark_res,null);
            Uri uri=Uri.parse(tu);
            // Looks up Fresco's main disk cache with a key built from the tu string. A hit decodes
            // the cached file at once, so the returned view already has the picture. A miss
            // returns the view without it and leaves the fetch to set the marker icon later.
            boolean isCacheInDisk =Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(tu));
            if (isCacheInDisk) {
                BinaryResource resource=ImagePipelineFactory.getInstance().getMainFileCache().getResource(new SimpleCacheKey(tu));
                if (resource!=null){
                    File cachedImage = ((FileBinaryResource) resource).getFile();
                    bitmap = BitmapFactory.decodeFile(cachedImage.getAbsolutePath());
                    ((ImageView) view.findViewById(R.id.iv_img)).setImageBitmap(bitmap);
                }else{
                    getFrescoCacheBitmap(uri,context);
                }
            }else{
                getFrescoCacheBitmap(uri,context);
            }

            // Video resources show a play badge over the thumbnail.
            if(rt == RT_VIDEO){
                view.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
            }
        }else if(t == 1 && isSelected){//行车模式
            ((ImageView) view.findViewById(R.id.iv_car)).setImageResource(R.drawable.ic_mark_car_pre);
        }
        return view;
    }

    /**
     * Fetches and decodes the image at uri. CallerThreadExecutor runs the callbacks on whichever
     * thread delivers the result. On success it stores the bitmap and, if a marker is attached,
     * sets a freshly built resource layout with the picture as the marker icon. Failures are only
     * logged.
     */
    private void getFrescoCacheBitmap(Uri uri, final Context context){
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @RequiresApi(api = 19)
            @Override
            public void onNewResultImpl(Bitmap b) {
                bitmap = b;
                // A new resource layout is inflated because this object keeps no reference to the
                // view returned by getIconView.
                View view_tmp = LayoutInflater.from(context).inflate( R.layout.view_mark_res,null);
                if(ItemMovie.this.marker != null){
                    ((ImageView) view_tmp.findViewById(R.id.iv_img)).setImageBitmap(bitmap);
                    if(rt == RT_VIDEO){
                        view_tmp.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                    }
                    ItemMovie.this.marker.setIcon(BitmapDescriptorFactory.fromView(view_tmp));
                }
            }
            @Override
            public void onFailureImpl(DataSource dataSource) {
                LogUtils.e(TAG," onFailureImp");
            }
        }, CallerThreadExecutor.getInstance());
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * The JSON constructor leaves this at 0; callers assign it with setDataType, and it is carried
     * through the parcel.
     */
    private int dataType;

    public static final int TYPE_CAR = 1;
    public static final int TYPE_TRAFFIC = 2;
    public static final int TYPE_RES = 3;
    public static final int TYPE_USER = 5;//自己轨迹



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TAG);
        dest.writeInt(this.dataType);
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        dest.writeString(this.oid);
        dest.writeInt(this.rt);
        dest.writeInt(this.st);
        dest.writeString(this.time);
        dest.writeParcelable(this.gps, flags);
        dest.writeString(this.street);
        dest.writeInt(this.as);
        dest.writeString(this.tu);
        dest.writeString(this.u);
        dest.writeFloat(this.dis);
        dest.writeFloat(this.fBearing);
        dest.writeInt(this.nPos);
        dest.writeString(this.dateID);
    }

    protected ItemMovie(Parcel in) {
        this.TAG = in.readString();
        this.dataType = in.readInt();
        this.uid = in.readString();
        this.uname = in.readString();
        this.oid = in.readString();
        this.rt = in.readInt();
        this.st = in.readInt();
        this.time = in.readString();
        // LatLng's class loader is passed so the nested Parcelable class can be resolved when
        // reading.
        this.gps = in.readParcelable(LatLng.class.getClassLoader());
        this.street = in.readString();
        this.as = in.readInt();
        this.tu= in.readString();
        this.u= in.readString();
        this.dis= in.readFloat();
        this.fBearing= in.readFloat();
        this.nPos = in.readInt();
        this.dateID = in.readString();
    }

    public static final Creator<ItemMovie> CREATOR = new Creator<ItemMovie>() {
        @Override
        public ItemMovie createFromParcel(Parcel source) {
            return new ItemMovie(source);
        }

        @Override
        public ItemMovie[] newArray(int size) {
            return new ItemMovie[size];
        }
    };

    /**
     * Compares the other item's oid against this one, giving descending oid order: an item with
     * oid "b" sorts before one with "a".
     */
    @Override
    public int compareTo(ItemMovie another) {
        return another.oid.compareTo(oid);
    }

    /**
     * Two items are equal when their oid strings match, whatever their other fields. The argument
     * is cast straight to ItemMovie.
     */
    @Override
    public boolean equals(Object obj) {
        ItemMovie other = (ItemMovie) obj;
        return other.oid.equals(oid);
    }

    @Override
    public String toString() {
        return "ItemMovie{" +
                "oid='" + oid + '\'' +
                ", time='" + time + '\'' +
                ", dataType='" + dataType + '\'' +
                '}';
    }
}
