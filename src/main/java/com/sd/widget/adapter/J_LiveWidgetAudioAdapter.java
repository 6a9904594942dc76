/*
 * Shows live-room voice messages as a chat-style list, where messages sent by the signed-in user
 * use the right-side layout and all others the left-side one. Each item shows the sender's avatar
 * and the message length as mm:ss. While the message plays, the item also runs an animation. The
 * user is read once from the hosting activity at construction, and getItemViewType compares each
 * sender id against that user to pick the layout that onCreateViewHolder inflates. Avatar taps go
 * to OnIconClickLister and whole-item taps go to OnItemClickListener, each with the item's
 * position.
 */
package com.sd.widget.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_CommonUtil;
import com.belroria.rooodad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 直播语音RecycleAdapter
 */
public class J_LiveWidgetAudioAdapter extends RecyclerView.Adapter<J_LiveWidgetAudioAdapter.MyViewHodler> {
    List<J_AudioMessage> mJAudioMessages = new ArrayList<>();
    J_Usr mJ_usr;
    ResizeOptions mResizeOptions;
    OnItemClickListener mOnItemClickListener;
    OnIconClickLister mOnIconClickLister;
    Context mContext;

    public J_LiveWidgetAudioAdapter(Context context) {
        super();
        mContext = context;
        initLayoutParams(context);
        // The context must be a J_BaseAppCompatFragmentActivity, or this cast throws
        // ClassCastException. The user is captured only here.
        mJ_usr = ((J_BaseAppCompatFragmentActivity)mContext).Usr();
    }

    @Override
    public int getItemViewType(int position) {
        if(mJ_usr != null) {
            return mJAudioMessages.get(position).getFriend().getId().equals(mJ_usr.getId()) ? 0 : 1;
        }
        return 1;
    }

    void initLayoutParams(Context context) {
        int parentMargin = J_CommonUtil.dip2px(context, 15);
        // Same cell-size formula as the other adapters: (screen width - six 15dp margins) / 5,
        // used only by showImage.
        int ver5_wh = (J_Config.get().getScreenWidth() - parentMargin * 6) / 5;
        mResizeOptions = new ResizeOptions(ver5_wh, ver5_wh);
    }

    /**
     * Rebinding all items also re-evaluates each item's view type against the stored user.
     */
    public void setJAudioMessages(List<J_AudioMessage> JAudioMessages) {
        mJAudioMessages = JAudioMessages;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(mContext).inflate(viewType == 1 ? R.layout.j_audio_view_icon : R.layout.j_audio_view_icon_right, parent, false);
        return new MyViewHodler(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(final MyViewHodler holder, final int position) {

        J_AudioMessage audioMessage = mJAudioMessages.get(position);
        J_Friend friend = mJAudioMessages.get(position).getFriend();
        showImage(holder.mSimpleDraweeView1, friend.getHead_img());
        SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
        // the duration is formatted as a time of day, so the local offset must not shift it
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // getTime() is taken as seconds and turned into milliseconds; for example, 75 gives 01:15.
        // Hours are not shown, so 3725 seconds displays 02:05.
        holder.mTextView.setText(durationFormat.format(audioMessage.getTime() * 1000));
        // The indicator's drawable must be an AnimationDrawable. Holders are recycled, so stopping
        // the animation for non-playing messages keeps it from carrying over into a reused item.
        AnimationDrawable drawable = ((AnimationDrawable) holder.mImageView.getDrawable());
        if (audioMessage.isPlaying()) {
            holder.mImageView.setVisibility(View.VISIBLE);
            drawable.start();
        } else {
            holder.mImageView.setVisibility(View.GONE);
            drawable.stop();
        }
        // Each bind replaces the avatar's listener with one that reports the position captured at
        // bind time. mOnIconClickLister is read at tap time, so it can be set at any point.
        holder.mSimpleDraweeView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnIconClickLister != null) {
                    mOnIconClickLister.onIconClick(v, position);
                }
            }
        });
    }

    public void setOnIconClickLister(OnIconClickLister onIconClickLister) {
        this.mOnIconClickLister = onIconClickLister;
    }

    public interface OnIconClickLister {
        void onIconClick(View view, int position);
    }

    /**
     * Loads url at mResizeOptions and reuses the view's current controller.
     */
    void showImage(SimpleDraweeView draweeView, String url) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(mResizeOptions)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>());
        DraweeController controller = controllerBuilder.build();
        draweeView.setController(controller);
    }

    @Override
    public int getItemCount() {
        return mJAudioMessages.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class MyViewHodler extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView mSimpleDraweeView1;
        TextView mTextView;
        ImageView mImageView;
        OnItemClickListener mOnItemClickListener;

        public MyViewHodler(View itemView, OnItemClickListener listener) {
            super(itemView);
            mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
            mTextView = (TextView) itemView.findViewById(R.id.textView1);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            // Whole-item taps use the listener copied here at creation, unlike avatar taps, which
            // read the adapter's field when tapped.
            itemView.setOnClickListener(this);
            mOnItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getPosition());
        }
    }
}
