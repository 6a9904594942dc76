/*
 * Shows a list of gifts in a RecyclerView, one gift per item, each with its image and a two-line
 * label of name and money. setJGifts swaps in a new list and refreshes, onBindViewHolder reads the
 * gift at the item's position, and a tap on an item reaches the OnItemClickListener with that
 * position.
 */
package com.sd.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sd.bean.J_Gift;
import com.sd.config.J_Config;
import com.sd.util.J_CommonUtil;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播礼物RecycleAdapter
 */
public class J_LiveGiftAdapter extends RecyclerView.Adapter<J_LiveGiftAdapter.MyViewHodler> {
    /**
     * Held by reference; getItemCount and onBindViewHolder both read this list.
     */
    List<J_Gift> mJGifts = new ArrayList<>();
    ResizeOptions mResizeOptions;
    OnItemClickListener mOnItemClickListener;
    Context mContext;

    public J_LiveGiftAdapter(Context context) {
        super();
        mContext = context;
        initLayoutParams(context);
    }

    /**
     * Cell side is (screen width - six 15dp margins) / 5, for example (1080 - 270) / 5 = 162 if
     * 15dp is 45 pixels. The resulting resize options are read only by showImage.
     */
    void initLayoutParams(Context context) {
        int parentMargin = J_CommonUtil.dip2px(context, 15);
        int ver5_wh = (J_Config.get().getScreenWidth() - parentMargin * 6) / 5;
        mResizeOptions = new ResizeOptions(ver5_wh, ver5_wh);
    }

    public void setJGifts(List<J_Gift> JGifts) {
        mJGifts = JGifts;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(mContext).inflate(R.layout.j_live_gift, parent, false);
        // The holder copies the listener now, so setOnItemClickListener must be called before
        // holders are created for taps to be reported.
        return new MyViewHodler(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHodler holder, int position) {
        J_Gift gift = mJGifts.get(position);
        // setImageURI loads the gift image without mResizeOptions.
        holder.mSimpleDraweeView1.setImageURI(Uri.parse(gift.getUrl()));
        // Name and money go on separate lines; a null value appears as the text "null" through
        // string concatenation.
        holder.mTextView.setText(gift.getName() + "\n" + gift.getMoney());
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
        return mJGifts.size();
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
        OnItemClickListener mOnItemClickListener;

        public MyViewHodler(View itemView, OnItemClickListener listener) {
            super(itemView);
            mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
            mTextView = (TextView) itemView.findViewById(R.id.textView1);
            itemView.setOnClickListener(this);
            mOnItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position, and only when a listener was passed in at
            // creation.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getPosition());
        }
    }
}
