/*
 * RecyclerView adapter for traffic items (ItemMovie). Each row shows a Fresco image with a loading
 * animation, a play icon when rt is 2, the speed, the time and the street. The item count comes
 * from the inclusive range mFrom..mTo, which is fixed from the list size in the constructor.
 * Clicks are passed to an optional OnItemClickListener together with the bound position.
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
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

import java.util.List;

public class TrafficListAdapter extends RecyclerView.Adapter<TrafficViewHolder> {
    private static final String TAG = NavSearchAdapter.class.getSimpleName();
    public static final int ITEM_NUM = 3;
    /**
     * mFrom and mTo bound an inclusive range of indexes; getItemCount returns its length.
     */
    private int mFrom = 0;
    private int mTo;
    private Activity mContext;
    private List<ItemMovie> itemMovieList;
    private OnItemClickListener onItemClickListener;

    public TrafficListAdapter(Activity mContext, List<ItemMovie> itemMovieList) {
        // mTo is set only here, so items added to or removed from the list later do not change the
        // count. Example: 5 items give mTo 4 and a count of 5, and an empty list gives mTo -1 and
        // a count of 0.
        this.mTo = itemMovieList.size() - 1;
        this.mContext=mContext;
        this.itemMovieList = itemMovieList;
    }

    @Override
    public TrafficViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_traffic_list, null);
        TrafficViewHolder holder = new TrafficViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final TrafficViewHolder holder, final int position) {
        ItemMovie itemMovie = itemMovieList.get(position);

        // A new hierarchy is built on every bind. It shows an animated loading drawable while the
        // image is fetched, and ic_img_detail both as the placeholder and when loading fails.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setFailureImage(R.drawable.ic_img_detail)
                .setPlaceholderImage(R.drawable.ic_img_detail)
                .build();
        holder.drawer_layout.setHierarchy(hierarchy);
        holder.drawer_layout.setImageURI(Uri.parse(itemMovie.tu));


        // Visibility is set in both branches because holders are recycled; an rt of 2 is the only
        // value that shows the play icon.
        if (itemMovie.rt == 2) {
            holder.iv_play.setVisibility(View.VISIBLE);
        } else {
            holder.iv_play.setVisibility(View.GONE);
        }
        String speed = itemMovie.as + "";
        // Speeds below 10 are shown as "<10". For example, an as of 7 shows "<10" and an as of 35
        // shows "35".
        if (itemMovie.as < 10) {
            speed = "<10";
        }
        holder.tv_speed.setText(speed);
        // DateUtil turns the item's time into a long, which getStringHS then formats for the time
        // label.
        long time = DateUtil.getLong(itemMovie.time);
        holder.tv_time.setText(DateUtil.getStringHS(time));

        holder.tv_address.setText(itemMovie.street);

        // The position is captured when the row is bound. The listener field is read at click
        // time, so a listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {

                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mTo - mFrom + 1;
    }

    /**
     * Returns 70% of the screen width, truncated to an int; for example, a width of 1080 pixels
     * gives 756.
     */
    public static int getItemStdWidth() {
        return (int) (RoadApplication.displayMetrics.widthPixels * 0.7);
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }
}
