/*
 * Builds the cards of a cover-flow carousel, one per trip summary in the given list. Every element
 * is cast to ItemSmallCM when bound, so the list may hold nothing else. The screen width is read
 * once in the constructor and used to size each newly inflated card. getCoverFlowItem inflates a
 * card only when no recycled view is passed in, and caches its child views in a ViewHolder stored
 * as the view's tag. It then fills in speed, heading, a time description and the start and end
 * addresses. It shows the trip's first picture with its overlays, or a placeholder drawable with
 * those overlays hidden.
 */
package com.belroria.roadleader.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.ItemDetailPic;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.nav.view.FancyCoverFlowAdapter;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.TextViewDesc;

import java.util.LinkedList;
import java.util.List;

public class CarModeAdapter extends FancyCoverFlowAdapter {

    private List<?> lstData = null;
    private Context context;
    /**
     * Pixel width of the default display, captured once in the constructor and never updated
     * afterwards.
     */
    private int screen_width;

    /**
     * Takes an Activity because the display metrics come from its window manager. The list is kept
     * by reference, not copied.
     */
    public CarModeAdapter(Activity context, List<?> lstData) {
        this.context = context;
        this.lstData = lstData;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
    }

    @Override
    public int getCount() {
        return lstData.size();
    }

    @Override
    public Object getItem(int i) {
        return lstData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getCoverFlowItem(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new drawee hierarchy is built on every bind, including for recycled views. It is only
        // applied when the trip has at least one picture.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(context))
                .setFailureImage(R.drawable.ic_img_detail)
                .setPlaceholderImage(R.drawable.ic_img_detail)
                .build();
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_carmode, null);
            viewHolder.tv_start = (TextView) view.findViewById(R.id.textViewAddrStart);
            viewHolder.tv_stop = (TextView) view.findViewById(R.id.textViewAddrStop);
            viewHolder.tv_time = (TextViewDesc) view.findViewById(R.id.textViewTM);
            viewHolder.tv_speed = (TextView) view.findViewById(R.id.textViewASpeed);
            viewHolder.tv_unit = (TextView) view.findViewById(R.id.tv_unit);
            viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.direction = (TextView) view.findViewById(R.id.textViewDirection);
            viewHolder.rl_root = (LinearLayout) view.findViewById(R.id.rl_root);
            viewHolder.drawer_layout = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
            viewHolder.iv_top_icon = (ImageView) view.findViewById(R.id.iv_top_icon);
            viewHolder.layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);


            ViewGroup.LayoutParams layoutParams = viewHolder.rl_root.getLayoutParams();
            // Each card is narrower than the screen. For example, 1080 / 1.15 = 939.13, which the
            // cast truncates to 939 px.
            int width = (int) (screen_width / 1.15);
            layoutParams.width = width;
            viewHolder.rl_root.setLayoutParams(layoutParams);
            // The card's own params are replaced with cover-flow params copied from the resized
            // ones, so the carousel lays the card out at the reduced width.
            view.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutParams));

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        // A ClassCastException is thrown here if the list holds anything other than ItemSmallCM.
        ItemSmallCM itemSmallCM = (ItemSmallCM) lstData.get(i);

        // Only the first GPS sample's speed is shown. With no samples the speed text is not
        // touched.
        if (itemSmallCM.lstGPS.size() > 0)
            viewHolder.tv_speed.setText(GPSHelper.getSpeed(Double.valueOf(itemSmallCM.lstGPS.get(0).Speed)));

        // The int overload of setText treats its argument as a string resource id, so the helper's
        // result must name a string resource.
        viewHolder.direction.setText(GPSHelper.getDirectionByBearing(itemSmallCM.fBearing).intValue());

        // The end time is turned into a string by appending "" before it is passed on together
        // with the trip's GPS value and the user's located-city GPS.
        String strTime = GPSHelper.getDesc(itemSmallCM.etime + "",itemSmallCM.gps,RoadApplication.getInstance().mUser.getLocatedCityGPS());
        viewHolder.tv_time.setTextEx(strTime);

        // Null addresses leave the text views unchanged.
        if (itemSmallCM.startAddress != null) {
            viewHolder.tv_start.setText(itemSmallCM.startAddress);
        }
        if (itemSmallCM.endAddress != null) {
            viewHolder.tv_stop.setText(itemSmallCM.endAddress);
        }

        LinkedList<ItemDetailPic> itemDetailPics = itemSmallCM.itemDetailPics;
        // The first picture of the trip is the card image, shown with the loading, failure and
        // placeholder drawables.
        if (itemDetailPics.size()>0) {
            ItemDetailPic startItem = itemDetailPics.get(0);
            viewHolder.drawer_layout.setHierarchy(hierarchy);
            viewHolder.drawer_layout.setImageURI(Uri.parse(startItem.img_url));
            viewHolder.tv_num.setVisibility(View.VISIBLE);
            viewHolder.iv_top_icon.setVisibility(View.VISIBLE);
            viewHolder.layout_bottom.setVisibility(View.VISIBLE);
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            // The unit label reads "current speed" when pictures exist and "average speed"
            // otherwise.
            viewHolder.tv_unit.setText("当前车速");
        } else {
            // A res: URI with the drawable id as its path makes the drawee load the bundled detail
            // drawable as the image itself.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.ic_img_detail))
                    .build();
            viewHolder.drawer_layout.setImageURI(uri);
            viewHolder.tv_num.setVisibility(View.GONE);
            viewHolder.iv_top_icon.setVisibility(View.GONE);
            viewHolder.layout_bottom.setVisibility(View.GONE);
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.tv_unit.setText("平均车速");
        }

        return view;
    }


    /**
     * Holds the looked-up child views so that recycled cards skip findViewById.
     */
    static class ViewHolder {
        private TextView tv_start;
        private TextView tv_stop;
        private TextView tv_unit;
        private TextViewDesc tv_time;
        private TextView tv_speed;
        private TextView tv_num;
        private TextView direction;
        private LinearLayout rl_root;
        SimpleDraweeView drawer_layout;
        private ImageView iv_top_icon;
        private RelativeLayout layout_bottom;
    }
}
