/*
 * Replays a recorded trip on the host activity's map by stepping a marker through the trip's GPS
 * points. onActivityCreated fills the summary views from the "item" argument, then starts
 * playBack, which adds a start marker and a moving marker and drives a Handler that re-posts
 * itself once per point. Each step colours the marker by speed, rotates its arrow towards the next
 * point and labels it with an estimated clock time. The tv_play button lowers the delay between
 * steps. After the last point the fragment posts an OutBackEvent, pops itself and removes both
 * markers; onDestroyView stops any pending step.
 */
package com.belroria.roadleader.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.OutBackEvent;
import com.belroria.roadleader.entity.GPSSpeed;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class FragmentPlayBack extends Fragment {

    private AMap aMap;
    private Marker playBackMarker, startMarker;
    private ItemSmallCM itemSmallCM;
    private Handler handler;
    private TextView tv_speed, tv_dis, tv_time, tv_red_dis, tv_red_time, tv_play, tv_orange_dis, tv_orange_time, tv_green_dis, tv_green_time;
    String TAG = "FragmentPlayBack";
    /**
     * Starts as the trip's jt value for the total-time label, then playBack replaces it with the
     * step delay in milliseconds (1000, 600 or 360).
     */
    private double time;
    /**
     * True while normal speed is active, so the next tap on tv_play turns fast mode on.
     */
    private boolean isFast = true;
    private FragmentManager fm;
    private LinkedList<GPSSpeed> gpsSpeeds;
    /**
     * Share of the trip duration given to each GPS point, used to compute each point's clock
     * label.
     */
    private long space_time;
    private long startTime;
    /**
     * Milliseconds taken off each step delay; 0 in normal mode.
     */
    private long fast_time;
    /**
     * Index of the next point to show; shared by playBack and the handler.
     */
    private int i = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The markers are drawn on the activity's own map view, so the host layout must contain
        // R.id.map.
        this.aMap = ((TextureMapView) getActivity().findViewById(R.id.map)).getMap();
        View view = inflater.inflate(R.layout.fragment_playback, null);
        tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        tv_dis = (TextView) view.findViewById(R.id.tv_count_mileage);
        tv_time = (TextView) view.findViewById(R.id.tv_count_time);
        tv_red_dis = (TextView) view.findViewById(R.id.tv_red_dis);
        tv_red_time = (TextView) view.findViewById(R.id.tv_red_time);
        tv_orange_dis = (TextView) view.findViewById(R.id.tv_orange_dis);
        tv_orange_time = (TextView) view.findViewById(R.id.tv_orange_time);
        tv_green_dis = (TextView) view.findViewById(R.id.tv_green_dis);
        tv_green_time = (TextView) view.findViewById(R.id.tv_green_time);
        tv_play = (TextView) view.findViewById(R.id.tv_play);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fm = getFragmentManager();
        itemSmallCM = getArguments().getParcelable("item");
        gpsSpeeds = itemSmallCM.lstGPS;
        // Integer division over the point count: for example a 600 s trip with 120 points gives 5
        // per point. lstGPS must be non-empty, since this division and getFirst() in playBack both
        // depend on it.
        space_time = (itemSmallCM.etime - itemSmallCM.stime) / itemSmallCM.lstGPS.size();
        // stime is scaled by 1000 to build the base time that DateUtil.getHM adds offsets to.
        startTime = itemSmallCM.stime * 1000L;

        time = itemSmallCM.jt;
        tv_dis.setText(itemSmallCM.tl + "");
        tv_speed.setText(itemSmallCM.avs + "");
        tv_time.setText(Math.round(time) + "");
        tv_green_dis.setText(itemSmallCM.greenDis + "");
        tv_orange_dis.setText(itemSmallCM.blueDis + "");
        tv_red_dis.setText(itemSmallCM.redDis + "");
        // Keeps one decimal with a dot separator so parseDouble can read the result back: 12.34
        // becomes "12.3" and shows as 12.3, while 7.0 becomes "7" and shows as 7.0.
        DecimalFormat decimalFormat = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
        tv_green_time.setText(Double.parseDouble(decimalFormat.format(itemSmallCM.greenTime)) + "");
        tv_orange_time.setText(Double.parseDouble(decimalFormat.format(itemSmallCM.blueTime)) + "");
        tv_red_time.setText(Double.parseDouble(decimalFormat.format(itemSmallCM.redTime)) + "");

        // Playback works on a new list holding the same points, so gpsSpeeds itself is never
        // changed by it.
        playBack(new LinkedList<>(gpsSpeeds));
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable img;
                String str;
                if (isFast) {
                    img = getResources().getDrawable(R.drawable.btn_play);
                    str = "正常回放";
                    // Matches the delays that playBack sets, giving 1000-500, 600-300 and 360-180
                    // ms per step in fast mode.
                    if (time == 1000) {
                        fast_time = 500;
                    } else if (time == 600) {
                        fast_time = 300;
                    } else {
                        fast_time = 180;
                    }
                } else {
                    img = getResources().getDrawable(R.drawable.btn_fast_play);
                    str = "快速回放";
                    fast_time = 0;
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_play.setCompoundDrawables(null, img, null, null);
                tv_play.setText(str);
                isFast = !isFast;
            }
        });
    }

    /**
     * 轨迹回放
     */
    private void playBack(final LinkedList<GPSSpeed> gpsSpeeds) {
        // Resetting the index lets playback restart from the first point.
        i = 0;

        View backView = LayoutInflater.from(getActivity()).inflate(R.layout.view_marker_back, null);
        playBackMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.8f)
                .icon(BitmapDescriptorFactory.fromView(backView))
                .draggable(true));
        startMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.8f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start))
                .position(gpsSpeeds.getFirst().GPS)
                .draggable(true));
        // Short trips step more slowly: up to 10 points use 1 s per point, up to 20 use 0.6 s, and
        // longer trips use 0.36 s.
        if (gpsSpeeds.size() <= 10) {
            time = 1d;
        } else if (gpsSpeeds.size() <= 20) {
            time = 0.6;
        } else {
            time = 0.36;
        }
        time = time * 1000;
        handler = new Handler() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once clearMarker has nulled the marker, a late message does nothing and does not
                // reschedule, which ends the loop.
                if (playBackMarker != null) {
                    // Reaching size() ends playback; no further message is sent from this branch.
                    if (i >= gpsSpeeds.size()) {//如果车在最后一个点，退出回放
                        EventBus.getDefault().post(new OutBackEvent());
                        // popBackStack can throw IllegalStateException if the fragment state is
                        // already saved; the error is ignored so the markers are still cleared.
                        try {
                            fm.popBackStack();
                        } catch (IllegalStateException e) {
                        }
                        clearMarker();
                    } else {
                        playBackMarker.setPosition(gpsSpeeds.get(i).GPS);
                        // The last point only moves the marker, because the icon's heading needs
                        // point i + 1.
                        if (i < gpsSpeeds.size() - 1) {
                            View backView = LayoutInflater.from(getActivity()).inflate(R.layout.view_marker_back, null);
                            int drawable;
                            // Speed bands: below 20 is red, 20 up to 40 is orange, and 40 or more
                            // is green.
                            if (gpsSpeeds.get(i).Speed < 20) {
                                drawable = R.drawable.marker_trip_red;

                            } else if (gpsSpeeds.get(i).Speed < 40) {
                                drawable = R.drawable.marker_trip_orange;

                            } else {
                                drawable = R.drawable.marker_trip_green;
                            }
                            backView.findViewById(R.id.layout_bg).setBackgroundResource(drawable);
                            // This tv_time belongs to the freshly inflated marker view, not to the
                            // fragment's total-time field.
                            TextView tv_time = (TextView) backView.findViewById(R.id.tv_time);
                            ImageView imageMark = (ImageView) backView.findViewById(R.id.imageMark);
                            TextView textViewSpeed = (TextView) backView.findViewById(R.id.textViewSpeed);
                            // For example, with space_time 5, point 3 shows startTime plus an
                            // offset of 15.
                            tv_time.setText(DateUtil.getHM(startTime, space_time * i));
                            // The arrow is turned only when the rounded speed is above 1, so a
                            // stationary vehicle keeps the default rotation.
                            if (Math.round(gpsSpeeds.get(i).Speed) > 1) {
                                imageMark.setRotation((float) (180 - GPSHelper.getRag(gpsSpeeds.get(i + 1).GPS, gpsSpeeds.get(i).GPS)));
                            }
                            textViewSpeed.setText(NumberUtil.convertDoubleToStr(gpsSpeeds.get(i).Speed));
                            playBackMarker.setIcon(BitmapDescriptorFactory.fromView(backView));
                            playBackMarker.setToTop();
                        }
                        i++;
                        // For example, a 360 ms step in fast mode (fast_time 180) reschedules
                        // after 180 ms.
                        sendEmptyMessageDelayed(0, (long) (time) - fast_time);
                    }
                }
            }
        };
        // The first message shows point 0 at once.
        handler.sendEmptyMessage(0);
    }

    /**
     * 清除回放标识，开始标识
     */
    void clearMarker() {
        // Each marker is removed, destroyed and nulled, so a second call, such as after playback
        // ends and then in onDestroyView, does nothing.
        if (playBackMarker != null) {
            playBackMarker.remove();
            playBackMarker.destroy();
            playBackMarker = null;
        }
        if (startMarker != null) {
            startMarker.remove();
            startMarker.destroy();
            startMarker = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearMarker();
        // Dropping pending step messages stops the handler from touching the map after the view is
        // gone.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }
}
