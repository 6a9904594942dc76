/*
 * Builds the pages of a looping header carousel, where each news item shows either an image with a
 * title or an inline video. Every page is inflated fresh with all sections hidden, and then only
 * the sections for the item's type are shown. Clicking an image page opens the news list or
 * forwards the item to a registered listener. The adapter listens to the video view's status. Some
 * statuses pause the carousel's auto-play and others resume it, and a video is stopped when its
 * page is destroyed or when the host calls stopVideoView or destroyVideoView.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.NewsListActivity;
import com.belroria.roadleader.entity.ViewpagerNewsEntity;
import com.belroria.roadleader.utils.StorageUtil;
import com.belroria.roadleader.view.CustomVideoView;

import java.util.List;

/**
 * 首页头条viewPage(头条)
 */

public class IndexHeadViewPagerAdapter extends LoopPagerAdapter implements CustomVideoView.OnPlayingStatusListener
{
    private Context mContext;
    private List<ViewpagerNewsEntity.MsgBean> mEntities;
    /**
     * Holds the video view from the most recent type "0" page built. destroyItem, the status
     * callback and the two public video methods all act on this single reference.
     */
    private CustomVideoView customVideoView;
    private OnHeadViewPagerClickListener mOnHeadViewPagerClickListener;

    /**
     * Kept so the carousel's auto-play can be paused and resumed from the video status callback.
     */
    private RollPagerView viewPager;


    public IndexHeadViewPagerAdapter(Context context, RollPagerView viewPager, List<ViewpagerNewsEntity.MsgBean> entities)
    {
        super(viewPager);
        this.viewPager = viewPager;
        mContext = context;
        mEntities = entities;
    }

    @Override
    public View getView(ViewGroup container, final int position)
    {
        // Every section is hidden first so that a page shows only the parts its type turns on
        // below; a type other than "0" or "1" yields a page with everything hidden.
        View item = LayoutInflater.from(mContext).inflate(R.layout.viewpager_index_head, null, false);
        LinearLayout view_introductionLayout = (LinearLayout) item.findViewById(R.id.ll_des);
        view_introductionLayout.setVisibility(View.GONE);
        ImageView view_newsImage = (ImageView) item.findViewById(R.id.newsImage);
        view_newsImage.setVisibility(View.GONE);
        TextView indexHead_title = (TextView) item.findViewById(R.id.indexHead_title);
        indexHead_title.setVisibility(View.GONE);


        TextView indexHead_video_text = (TextView) item.findViewById(R.id.indexHead_video_text);
        indexHead_video_text.setVisibility(View.GONE);
        CustomVideoView video = (CustomVideoView) item.findViewById(R.id.video);
        video.setVisibility(View.GONE);


        final ViewpagerNewsEntity.MsgBean entity = mEntities.get(position);
        if ("1".equals(entity.getType()))
        {
            view_introductionLayout.setVisibility(View.VISIBLE);
            view_newsImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(entity.getImgurl()).into(view_newsImage);
            indexHead_title.setVisibility(View.VISIBLE);
            indexHead_title.setText(entity.getTitle());
            view_newsImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An item without an fmid opens the news list screen directly; otherwise the
                    // click is handed to the listener, and nothing happens if none is set.
                    if (TextUtils.isEmpty(entity.getFmid()))
                    {
                        mContext.startActivity(new Intent(mContext, NewsListActivity.class));
                    } else
                    {
                        if (mOnHeadViewPagerClickListener != null)
                        {
                            mOnHeadViewPagerClickListener.onHeadViewPagerClick(position, entity);
                        }
                    }
                }
            });
        } else if ("0".equals(entity.getType()))
        {
            // Video page: it shows the text and title overlay, and the video view becomes the
            // adapter's tracked customVideoView.
            view_introductionLayout.setVisibility(View.VISIBLE);
            indexHead_video_text.setVisibility(View.VISIBLE);
            indexHead_title.setVisibility(View.VISIBLE);
            indexHead_title.setText(entity.getTitle());
            video.setVisibility(View.VISIBLE);
            customVideoView = video;
            customVideoView.setVideoImage();
            // The video path is set only when StorageUtil.storeVideoFile reports true; the file is
            // read from the app's private files directory.
            if (StorageUtil.storeVideoFile(mContext))
            {
                customVideoView.setVideoPath(mContext.getFilesDir().getAbsolutePath() + "/luba.mp4");
            }
            customVideoView.setOnPlayingStatusListener(this);
        }
        return item;
    }

    @Override
    public int getRealCount()
    {
        return mEntities.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The looping pager passes positions beyond the list size, so they are folded back to list
        // indexes; with 3 items, position 7 maps to index 1.
        int p = position % getRealCount();
        if ("0".equals(mEntities.get(p).getType()))
        {
            // Only a video in status 3 or 4 is stopped when its page leaves.
            if (customVideoView.getSTAT() == 3 || customVideoView.getSTAT() == 4)
            {
                customVideoView.stop();
            }
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public void onPlayingStatusChange(int status)
    {
        // Status 3 pauses auto-scroll, status 4 restores the video image and resumes, and statuses
        // 5 and 6 only resume; other values change nothing.
        switch (status)
        {
            case 3:
                viewPager.pause();
                break;
            case 4:
                customVideoView.setVideoImage();
                viewPager.resume();
                break;
            case 5:
            case 6:
                viewPager.resume();
                break;
        }
    }

    //活动结束，销毁VideoView
    public void destroyVideoView()
    {
        // The guard covers carousels that never built a video page.
        if (customVideoView != null)
        {
            customVideoView.onDestroy();
        }
    }

    //停止播放视频
    public void stopVideoView()
    {
        // Stops only when a video page exists and is currently playing.
        if (customVideoView != null && customVideoView.isPlaying())
        {
            customVideoView.stop();
        }
    }

    public void setOnHeadViewPagerClickListener(OnHeadViewPagerClickListener onHeadViewPagerClickListener)
    {
        mOnHeadViewPagerClickListener = onHeadViewPagerClickListener;
    }

    public interface OnHeadViewPagerClickListener
    {
        void onHeadViewPagerClick(int position, ViewpagerNewsEntity.MsgBean entity);
    }

}
