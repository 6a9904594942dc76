/*
 * Binds a list of HighResEntity video entries to rows that show a Fresco preview image, a distance
 * and a location. One row, defaultSelection, has its cover hidden while every other row is
 * covered, and setSelectPosition moves that row. Taps on a row's play button or image post an
 * AdapterEvent on EventBus for a subscriber elsewhere to handle. The full-screen button opens
 * HighVideoPlayerActivity with the entry's cid.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.HighVideoPlayerActivity;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CutProcess;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class HighVideoAdapter extends BaseAdapter {

    private Context mContext;
    private List<HighResEntity> indexEntityList;
    /**
     * Position whose cover is hidden; it starts at 1, the second row, and only setSelectPosition
     * changes it.
     */
    private int defaultSelection = 1;//默认选中项

    public HighVideoAdapter(Context context, List<HighResEntity> indexEntityList) {
        this.mContext = context;
        this.indexEntityList = indexEntityList;
    }

    @Override
    public int getCount() {
        return indexEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled through the ViewHolder kept in the view's tag, so each value set below
        // must be set again for every position.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_list, null);
            viewHolder.iv_video = (SimpleDraweeView) convertView.findViewById(R.id.iv_video);
            viewHolder.iv_fullscreen = (ImageView) convertView.findViewById(R.id.iv_fullscreen);
            viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
            viewHolder.tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
            viewHolder.tv_error = (TextView) convertView.findViewById(R.id.tv_error);
            viewHolder.pb_loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final HighResEntity highIndexEntity = indexEntityList.get(position);

        String url = highIndexEntity.getU();
        CutProcess process = new CutProcess(5, 5, 10, 10);
        // Each bind builds a new Fresco request whose image passes through CutProcess before it is
        // shown.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(process).build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        viewHolder.iv_video.setController(controller);
        // A new hierarchy is built on every bind, which gives the loading animation and the
        // default video image.
        viewHolder.iv_video.setHierarchy(getHierarchy());

        // Concatenating with the empty string turns the distance into text for setText.
        viewHolder.tv_distance.setText("" + highIndexEntity.getDis());
        viewHolder.tv_speed.setVisibility(View.GONE);
        viewHolder.tv_site.setText(highIndexEntity.getLocation());
        // Because rows are recycled, both branches set the cover visibility, so a reused row does
        // not keep the previous position's state.
        if (defaultSelection == position) {
            viewHolder.iv_cover.setVisibility(View.GONE);
        } else {
            viewHolder.iv_cover.setVisibility(View.VISIBLE);
        }

        // The event captures this entity, its position and the row view as of this bind; play and
        // image taps post the same event.
        final AdapterEvent event = new AdapterEvent();
        event.setObject(highIndexEntity);
        event.setPosition(position);
        event.setView(convertView);
        viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(event);
            }
        });

        viewHolder.iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(event);
            }
        });

        viewHolder.iv_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen passes only the entry's cid to HighVideoPlayerActivity.
                Intent intent = new Intent(mContext, HighVideoPlayerActivity.class);
                intent.putExtra("cid", highIndexEntity.getCid());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Builds a new hierarchy on each call, with the animated loading drawable as progress image
     * and ic_video_default, centre-cropped, as both placeholder and failure image.
     */
    private GenericDraweeHierarchy getHierarchy() {
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        return hierarchy;
    }

    public void setSelectPosition(int position) {
        // Positions outside 0 to size minus 1 are ignored; a valid one redraws the list so that
        // only that row shows without its cover.
        if (position >= 0 && position < indexEntityList.size()) {
            defaultSelection = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        SimpleDraweeView iv_video;
        ImageView iv_fullscreen;
        ImageView iv_cover;

        ProgressBar pb_loading;
        ImageView iv_play;

        TextView tv_distance, tv_site, tv_error, tv_speed;


    }
}
