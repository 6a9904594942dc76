/*
 * Backs a list of traffic video rows. It holds a list of PicVideoEntity items and grows it from
 * paged loads without repeating entries that share a time value. Each row shows a thumbnail,
 * distance, street and speed. One row at a time, chosen through setSelectPosition, has its cover
 * image hidden while every other row shows it. Taps on the play icon or the video area post an
 * AdapterEvent carrying the row's url, position and view to the default EventBus, leaving playback
 * to its subscribers. The fullscreen icon opens PlayerActivity with the url instead.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.PlayerActivity;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.entity.PicVideoEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoAdapter extends BaseAdapter {
    private List<PicVideoEntity> trafficVideoList;
    private Context mContext;
    /**
     * Position whose cover is hidden; it starts at 1, so the second row is uncovered until
     * setSelectPosition changes it.
     */
    private int defaultSelection = 1;

    public VideoAdapter(List<PicVideoEntity> trafficVideoList, Context mContext) {
        this.trafficVideoList = trafficVideoList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return trafficVideoList != null ? trafficVideoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set; an index outside the list still throws from
        // List.get.
        return trafficVideoList != null ? trafficVideoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 加载最新数据
    public void reloadData(List<PicVideoEntity> trafficVideos) {
        // Swaps the list reference outright, so later addData calls append to this list; no redraw
        // is triggered here.
        trafficVideoList = trafficVideos;
    }

    // 加载更多数据
    public List<PicVideoEntity> addData(List<PicVideoEntity> trafficVideos) {
        // Null or empty input leaves the list unchanged and returns it, which may itself still be
        // null.
        if (trafficVideos == null || trafficVideos.size() <= 0) {
            return trafficVideoList;
        }
        if (trafficVideoList == null) {
            trafficVideoList = new ArrayList<PicVideoEntity>();
        }
        // Removes, in place from the caller's list, every incoming entry whose time equals that of
        // an entry already held; held times A, B and incoming B, C leave only C to append. Repeats
        // within the incoming list itself are not compared.
        for (int i = 0; i < trafficVideoList.size(); i++) {
            String dataId = trafficVideoList.get(i).getTime();
            for (int j = 0; j < trafficVideos.size(); j++) {
                if (trafficVideos.get(j).getTime().equals(dataId)) {
                    trafficVideos.remove(j);
                    // Steps back so the element that shifted into slot j after the removal is
                    // checked too.
                    j--;
                }
            }
        }
        // Appends what survived and returns the adapter's own list, not a copy.
        trafficVideoList.addAll(trafficVideos);
        return trafficVideoList;
    }

    // 获进入列表的 第几条
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // First use of a row inflates the layout and caches its child views in a ViewHolder kept
        // as the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_list, null);
            viewHolder.videoView = (RelativeLayout) convertView.findViewById(R.id.rl_videoView);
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
        final PicVideoEntity trafficVideo = trafficVideoList.get(position);
        // A fresh hierarchy is built on every bind: the default video image, cropped to centre,
        // shows while loading or on failure, and the loaded thumbnail is stretched to fill the
        // view.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .build();
        viewHolder.iv_video.setHierarchy(hierarchy);
        viewHolder.iv_video.setImageURI(Uri.parse(trafficVideo.getTurl()));
        final String url = trafficVideo.getUrl();
        // Concatenating with an empty string turns the distance into a String before it reaches
        // setText; speed gets a km/h suffix.
        viewHolder.tv_distance.setText(trafficVideo.getDis() + "");
        viewHolder.tv_site.setText(trafficVideo.getResstreet());
        viewHolder.tv_speed.setText(trafficVideo.getIspeed() + "km/h");
        // Only the selected position shows its video area uncovered.
        if (defaultSelection == position) {
            viewHolder.iv_cover.setVisibility(View.GONE);
        } else {
            viewHolder.iv_cover.setVisibility(View.VISIBLE);
        }
        // A new event is made on each bind, so a recycled view posts the url and position of the
        // row it now shows rather than those of an earlier one.
        final AdapterEvent event = new AdapterEvent();
        event.setObject(url);
        event.setPosition(position);
        event.setView(convertView);
        viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(event);
            }
        });
        viewHolder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(event);
            }
        });
        // Fullscreen skips the event bus and starts the player directly, passing the url under the
        // extra key "url".
        viewHolder.iv_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlayerActivity.class);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    public void setSelectPosition(int position) {
        // Out-of-range positions are ignored; a valid one redraws every row so the old and new
        // selections swap covers. The list must not be null here, since its size is read.
        if (position >= 0 && position < trafficVideoList.size()) {
            defaultSelection = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views so rebinding avoids repeated findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout videoView;
        SimpleDraweeView iv_video;
        ImageView iv_play;
        ImageView iv_fullscreen;
        TextView tv_distance;
        TextView tv_site;
        TextView tv_speed;
        TextView tv_error;
        ProgressBar pb_loading;
        ImageView iv_cover;
    }
}
