/*
 * Binds ItemMovie entries, cast to ItemSmallCM, into car mode cards. Each card shows the speed
 * from the first GPS point, a direction from the bearing, a time and position description relative
 * to the user's located city, start and end addresses and the first detail picture. Cards with a
 * picture show the count, top icon, bottom bar and time with a current-speed label. Cards without
 * one hide those views and use an average-speed label. Item clicks go to the listener set through
 * setOnItemClickListener, along with the bound position.
 */
package com.belroria.roadleader.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.ItemDetailPic;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

import java.util.LinkedList;
import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarViewHolder> {

    private static final String TAG = NavSearchAdapter.class.getSimpleName();

    public static final int ITEM_NUM = 3;
    private int mFrom = 0;
    private int mTo;
    private Activity mContext;
    private List<ItemMovie> itemSmallCMList;
    /**
     * Null until setOnItemClickListener is called. Until then clicks are ignored.
     */
    private TrafficListAdapter.OnItemClickListener onItemClickListener;

    public CarListAdapter(Activity context, List<ItemMovie> list) {
        // The size is fixed here. The count is mTo - mFrom + 1, so 3 entries give 3 items and an
        // empty list gives 0.
        mTo = list.size() - 1;
        mContext = context;
        itemSmallCMList = list;
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent. CarViewHolder then adjusts the root width through its
        // existing params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_carmode, null);
        CarViewHolder viewHolder = new CarViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CarViewHolder holder, final int position) {
        // Every element must be an ItemSmallCM, or this cast throws ClassCastException.
        ItemSmallCM cm = (ItemSmallCM) itemSmallCMList.get(position);

        // Built on every bind but applied only when the entry has a picture.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setFailureImage(R.drawable.ic_img_detail)
                .setPlaceholderImage(R.drawable.ic_img_detail)
                .build();

        // With no GPS points the speed text is not set on this bind.
        if (cm.lstGPS.size() > 0) {
            holder.tv_speed.setText(GPSHelper.getSpeed(Double.valueOf(cm.lstGPS.get(0).Speed)));
        }

        holder.direction.setText(GPSHelper.getDirectionByBearing(cm.fBearing));
        // etime is turned into a string by concatenation before being passed in with the entry's
        // position and the user's located city.
        String desc = GPSHelper.getDesc(cm.etime + "", cm.gps, RoadApplication.getInstance().mUser.getLocatedCityGPS());

        holder.tv_time.setTextEx(desc);
        // A null address leaves that text view as it was.
        if (cm.startAddress != null)
            holder.tv_start.setText(cm.startAddress);
        if (cm.endAddress != null)
            holder.tv_stop.setText(cm.endAddress);

        LinkedList<ItemDetailPic> itemDetailPics = cm.itemDetailPics;
        // itemDetailPics must be non-null. Only its first picture is shown.
        if (itemDetailPics.size() > 0) {
            ItemDetailPic detailPic = itemDetailPics.get(0);
            holder.drawer_layout.setHierarchy(hierarchy);
            holder.drawer_layout.setImageURI(Uri.parse(detailPic.img_url));
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.iv_top_icon.setVisibility(View.VISIBLE);
            holder.layout_bottom.setVisibility(View.VISIBLE);
            // Both branches set the same four views and the label, so a recycled holder cannot
            // keep the other layout.
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_unit.setText("当前车速");
        } else {
            holder.tv_num.setVisibility(View.GONE);
            holder.iv_top_icon.setVisibility(View.GONE);
            holder.layout_bottom.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_unit.setText("平均车速");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reports the position captured when this holder was bound, together with the
                    // card's item view.
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    public void setOnItemClickListener(TrafficListAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mTo - mFrom + 1;
    }

    public static int getItemStdWidth() {
        // 70% of the screen width. For example, 1080 px gives 756.
        return (int) (RoadApplication.displayMetrics.widthPixels * 0.7);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }
}
