/*
 * Holds one friend's profile and location, taken from a JSON object or a Parcel, and turns it into
 * map marker views. The position comes from the latitude and longitude strings. It is parsed into
 * a LatLng only when getCurrLatLng or getPosition first asks for it. The icon builders take the
 * head image from Fresco's disk cache when it is there. Otherwise they start a fetch whose
 * callback redraws the icon on the Marker given to addMarker, so that marker must be attached
 * before the image arrives or the update is lost.
 */
package com.belroria.roadleader.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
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
import com.sd.bean.J_AudioMessage;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.map.ClusterItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONObject;

/**
 * getPosition is the ClusterItem hook, so the map clustering groups friends by the coordinates
 * parsed from their strings.
 */
public class FriendEntity implements Parcelable,ClusterItem {
    private String current_longitude;
    private String name;
    private String label;
    private String current_latitude;
    private String head_img;
    private String car_img;
    private String index_img;
    private String userid;
    private String zjb_id;
    private String locationinfo;
    private String dldd;
    private String dlsj;
    private String sex;

    public FriendEntity() {

    }

    /**
     * Each field uses optString, so a missing key gives an empty string rather than null or an
     * exception; dldd, dlsj and sex are not read here and stay null until their setters run.
     */
    public FriendEntity(JSONObject jsonObject) {
        car_img = jsonObject.optString("car_img");
        head_img = jsonObject.optString("head_img");
        index_img = jsonObject.optString("index_img");
        userid = jsonObject.optString("userid");
        zjb_id = jsonObject.optString("zjb_id");
        current_longitude = jsonObject.optString("current_longitude");
        name = jsonObject.optString("name");
        label = jsonObject.optString("label");
        current_latitude = jsonObject.optString("current_latitude");
        locationinfo = jsonObject.optString("locationinfo");


    }

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getIndex_img() {
        return index_img;
    }

    public void setIndex_img(String index_img) {
        this.index_img = index_img;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getZjb_id() {
        return zjb_id;
    }

    public void setZjb_id(String zjb_id) {
        this.zjb_id = zjb_id;
    }

    public String getCurrent_longitude() {
        return current_longitude;
    }

    public void setCurrent_longitude(String current_longitude) {
        this.current_longitude = current_longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCurrent_latitude() {
        return current_latitude;
    }

    public void setCurrent_latitude(String current_latitude) {
        this.current_latitude = current_latitude;
    }

    public String getLocationinfo() {
        return locationinfo;
    }

    public void setLocationinfo(String locationinfo) {
        this.locationinfo = locationinfo;
    }

    public String getDldd() {
        return dldd;
    }

    public void setDldd(String dldd) {
        this.dldd = dldd;
    }

    public String getDlsj() {
        return dlsj;
    }

    public void setDlsj(String dlsj) {
        this.dlsj = dlsj;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Two entities are equal when they are the same class and their userid strings match; every
     * other field, position included, is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FriendEntity friend = (FriendEntity) obj;
        if (!this.userid.equals(friend.userid)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten strings in a fixed order; createFromParcel reads them back in exactly that order,
     * so a field added here must go at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(car_img);
        dest.writeString(head_img);
        dest.writeString(index_img);
        dest.writeString(userid);
        dest.writeString(zjb_id);

        dest.writeString(current_longitude);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(current_latitude);
        dest.writeString(locationinfo);
    }

    /**
     * Rebuilds through the no-arg constructor and assigns fields directly; currLatLng and marker
     * are not carried, so the position is parsed again from the strings on first use.
     */
    public static final Creator<FriendEntity> CREATOR = new Creator<FriendEntity>() {
        @Override
        public FriendEntity createFromParcel(Parcel in) {
            FriendEntity friend = new FriendEntity();
            friend.car_img = in.readString();
            friend.head_img = in.readString();
            friend.index_img = in.readString();
            friend.userid = in.readString();
            friend.zjb_id = in.readString();

            friend.current_longitude = in.readString();
            friend.name = in.readString();
            friend.label = in.readString();
            friend.current_latitude = in.readString();
            friend.locationinfo = in.readString();
            return friend;
        }

        @Override
        public FriendEntity[] newArray(int size) {
            return new FriendEntity[size];
        }
    };


    public static final String TAG = "FriendEntity";

    /**
     * Cached position; stays null until set directly or filled from the coordinate strings by
     * getCurrLatLng.
     */
    private LatLng currLatLng;

    public void setCurrLatLng(LatLng currLatLng){
        this.currLatLng=currLatLng;
    }

    /**
     * Parses both strings with -1.0 as the fallback passed to NumberUtil.parseDouble and replaces
     * currLatLng only when neither result is -1; "31.2" and "121.5" give LatLng(31.2, 121.5),
     * while a -1 result for either leaves the previous value, possibly null, in place, and a real
     * coordinate of exactly -1 is skipped the same way.
     */
    public void setCurrLatLng(String currLat, String currLng) {
        Double currLatD = NumberUtil.parseDouble(currLat, -1.0);
        Double currLngD = NumberUtil.parseDouble(currLng, -1.0);
        if ((currLatD != -1) && (currLngD != -1)) {
            currLatLng = new LatLng(currLatD, currLngD);
        }
    }
    /**
     * Public marker type tag; MAP_MARKER_TYPE_USER_LOCATION (1) is the only value defined in this
     * class.
     */
    public int mapMarkerType;
    public static final int MAP_MARKER_TYPE_USER_LOCATION = 1;

    public View getIconView(Context context){
        // Passes 0 as the cluster count, so the count bubble is hidden.
        return  getIconView( context, 0);
    }
    /**
     * Builds the location marker icon; head_img serves both as the disk-cache key and as the URI
     * fetched on a miss.
     */
    public View getIconView(Context context, int clusterNum) {
        View vw = LayoutInflater.from(context).inflate(R.layout.view_mark_user_location, null);
        ImageView headView = (ImageView) vw.findViewById(R.id.iv_img);


        // On a hit the cached file is decoded at once, so the returned view already shows the
        // avatar; on a miss the view keeps the layout's default image and the async fetch updates
        // the marker later.
        boolean isCacheInDisk = Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(head_img));
        if(isCacheInDisk) {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(new SimpleCacheKey(head_img));
            File file = ((FileBinaryResource) resource).getFile();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            headView.setImageBitmap(bitmap);
        }else{
            getFrescoCacheBitmap(Uri.parse(head_img),context);
        }
        TextView clusterNumBubble= ((TextView) vw.findViewById(R.id.tv_bubble));
        // The bubble shows only for a cluster of two or more: clusterNum 5 shows "5", while 0 or 1
        // sets GONE so it takes no space.
        if (clusterNum>1) {
            clusterNumBubble.setVisibility(View.VISIBLE);
            clusterNumBubble.setText(String.valueOf(clusterNum));
        }else{
            clusterNumBubble.setVisibility(View.GONE);
        }
        return vw;
    }

    /**
     * Icon for a friend whose voice message is playing; voiceImageIndex picks one of three sound
     * frames, and any value outside 1 to 3 leaves the layout's default sound image.
     */
    public View getPlayingIconView(Context context, J_AudioMessage message, int voiceImageIndex) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_marker_friend_voice, null, false);
        CircleImageView headView = (CircleImageView) view.findViewById(R.id.marker_friend_head);
        // Same disk-cache lookup as getIconView; on a miss the fetch callback puts the plain
        // location layout on the marker, not this voice layout.
        boolean isCacheInDisk = Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(head_img));
        if(isCacheInDisk) {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(new SimpleCacheKey(head_img));
            File file = ((FileBinaryResource) resource).getFile();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            headView.setImageBitmap(bitmap);
        }else{
            getFrescoCacheBitmap(Uri.parse(head_img),context);
        }
        ImageView soundView = (ImageView) view.findViewById(R.id.marker_friend_sound);
        if (voiceImageIndex == 1) {
            soundView.setImageResource(R.drawable.img_sound_1);
        } else if (voiceImageIndex == 2) {
            soundView.setImageResource(R.drawable.img_sound_2);
        } else if (voiceImageIndex == 3) {
            soundView.setImageResource(R.drawable.img_sound_3);
        }
        return view;
    }

    /**
     * Fetches and decodes the image through the Fresco pipeline, with context as the caller
     * context; CallerThreadExecutor runs the subscriber on whichever thread delivers the result,
     * with no hop to another executor.
     */
    private void getFrescoCacheBitmap(Uri uri, final Context context) {
        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Inflates a fresh icon view for each result; the bitmap is applied and the marker
                // icon replaced only if addMarker has stored a marker, otherwise the result is
                // dropped.
                View vw = LayoutInflater.from(context).inflate(R.layout.view_mark_user_location, null);
                if(marker!=null){
                    ((ImageView) vw.findViewById(R.id.iv_img)).setImageBitmap(bitmap);
                    marker.setIcon(BitmapDescriptorFactory.fromView(vw));
                }
            }
            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Failure is only logged; the marker keeps its current icon.
                LogUtils.e(TAG, " onFailureImp");
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Stores the marker that async image results update; call it as soon as the marker is on the
     * map so no fetched image arrives before it.
     */
    public void addMarker(Marker marker) {
        this.marker = marker;
    }

    private Marker marker;

    public Marker getMarker() {
        return marker;
    }

    /**
     * Returns the cached LatLng, or parses it once from the coordinate strings when both pass
     * StringUtils.isValid; returns null when they do not, and can still return null if either
     * parse yields -1.
     */
    public LatLng getCurrLatLng() {
        if (currLatLng != null) {
            return currLatLng;
        } else if (StringUtils.isValid(current_latitude) && StringUtils.isValid(current_longitude)) {
            setCurrLatLng(current_latitude, current_longitude);
            return currLatLng;
        } else {
            return null;
        }
    }
    /**
     * Clustering position; same value and null case as getCurrLatLng.
     */
    @Override
    public LatLng getPosition() {
        return getCurrLatLng();
    }

}
