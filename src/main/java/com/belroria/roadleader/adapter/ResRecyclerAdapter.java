/*
 * Binds ResEntity items, each either a CarResEntity or treated as a HighResEntity, into
 * RecyclerView rows with one highlighted row. Car entries show speed, street, distance and a play
 * icon unless their type is 1, and their thumbnail loads straight from its URI. Other entries show
 * a location, a distance in km and an image passed through CutProcess. Tapping a row calls the
 * listener, resets the previously selected background and moves the highlight. The highlighted row
 * gets a transparent background and is remembered in selectView and selectPosition.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CarResEntity;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.ResEntity;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CutProcess;

import java.util.List;

/**
 * RecyclerView的适配器
 */
public class ResRecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder>{
    /**
     * Static and overwritten by every constructor; getItemStdWidth reads it, so an adapter must be
     * built first.
     */
    public  static DisplayMetrics displayMetrics;
    public static final int ITEM_NUM = 3;
    private int mHighlight = -1;
    private Context mContext = null;
    private int mFrom = 0;
    private int mTo;
    private OnItemClickListener mOnItemClickListener;
    private View selectView;
    private int selectPosition;
    private String TAG = ResRecyclerAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<? extends ResEntity> list;
    /**
     * The item count is fixed here: mTo is the last index at construction, so later changes to the
     * list do not change getItemCount. The first highlight is position 1 when there are at least
     * two items, otherwise 0. An empty list gives mTo = -1 and a count of 0.
     */
    public ResRecyclerAdapter(Context context, List<? extends ResEntity> list) {
        mTo = list.size() - 1;
        if (mTo > 0)
            mHighlight = 1;
        else
            mHighlight = 0;
        mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        displayMetrics = context.getResources().getDisplayMetrics();
    }


    /**
     * item  点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_res, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        ResEntity resEntity = list.get(position);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setFailureImage(R.drawable.load_logo).build();
        holder.drawer_layout.setHierarchy(hierarchy);
        // Anything that is not a CarResEntity is cast to HighResEntity.
        if (list.get(position) instanceof CarResEntity) {
            CarResEntity carResEntity = (CarResEntity) resEntity;
            holder.tv_as.setText(carResEntity.getAs() + "km/h");
            holder.tv_address.setText(carResEntity.getRs());
            holder.tv_distance.setText(carResEntity.getDis());
            String url = carResEntity.getTu();
            // Type 1 hides the play icon; every other type shows it.
            if (carResEntity.getType() == 1) {
                holder.iv_play.setVisibility(View.GONE);
            } else {
                holder.iv_play.setVisibility(View.VISIBLE);
            }
            holder.drawer_layout.setImageURI(Uri.parse(url));
        } else {
            HighResEntity highResEntity = (HighResEntity) resEntity;
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_as.setVisibility(View.GONE);
            String url = resEntity.getU();
            holder.tv_address.setText(highResEntity.getLocation());
            holder.tv_distance.setText(highResEntity.getDis() + "km");
            CutProcess cutProcess = new CutProcess(5, 5, 10, 10);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(cutProcess)
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .build();
            holder.drawer_layout.setController(controller);
        }
        // The listener keeps the position given at bind time.
        holder.rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.rl_view, position);
                }
                // When a different row is tapped, the old highlighted row's background is set back
                // to the normal colour directly, without rebinding it.
                if (selectView != null && selectPosition != position) {
                    selectView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_4b_white));
                }
                highlightItem(position);
            }
        });
        // The bound highlighted row becomes the new selectView, so the next tap can reset it.
        if (isSelected(position)) {
            holder.rl_bg.setBackgroundColor(0x00000000);
            selectView = holder.rl_bg;
            selectPosition = position;
        } else {
            holder.rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_4b_white));
        }
    }

    /**
     * Moves the highlight and rebinds the new position and its two neighbours. For position 4 that
     * is rows 3, 4 and 5.
     */
    public void highlightItem(int position) {
        mHighlight = position;
        for (int i = position - 1; i <= position + 1; i++) {
            notifyItemChanged(i);
        }
    }

    public boolean isSelected(int position) {
        return mHighlight == position;
    }

    @Override
    public int getItemCount() {
        // With mFrom at 0 this is the list size at construction.
        return mTo - mFrom + 1;
    }

    /**
     * 道路列表item 标准宽度
     */
    public static int getItemStdWidth(){
        // For example, a 1080-pixel-wide display gives 1080 / 3 = 360. Unlike ItemViewHolder, no
        // 5-pixel margin is taken off.
        return  displayMetrics.widthPixels/ITEM_NUM;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
