/*
 * Lays out a flat list of friends as rows of five avatar slots in a RecyclerView, so each adapter
 * item is one row and a friend's list index is row * 5 + slot. The constructor derives one square
 * slot size from the screen width and uses it both to downsample images and to size layout params
 * that every row's image views share. onBindViewHolder walks the five friends of a row, hiding
 * slots past the end of the list, and showImage loads each avatar through Fresco. A slot click
 * goes to the holder, which maps the clicked layout back to a list index and reports it to the
 * OnItemClickListener.
 */
package com.sd.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;
import com.sd.util.J_CommonUtil;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

public class J_FriendGridAdapter extends UltimateViewAdapter<J_FriendGridAdapter.MyViewHodler> {
    List<J_Friend> mJ_friends = new ArrayList<J_Friend>();
    Context mContext;
    OnItemClickListener mOnItemClickListener;
    /**
     * Side length in pixels of one square slot: the screen width minus six 15 dp margins (one
     * before each of the five slots and one after the last), divided by five.
     */
    int mVer5_wh;
    int mParentMargin;
    ResizeOptions mResizeOptions;
    /**
     * One params instance is applied to all five image views of every created row, so changing it
     * resizes the avatars of every row that uses it.
     */
    FrameLayout.LayoutParams mLayoutParamsChild;
    LinearLayout.LayoutParams mLayoutParamsParent;

    public J_FriendGridAdapter(Context context) {
        mContext = context;
        mParentMargin = J_CommonUtil.dip2px(context, 15);
        // With a 1080 px screen and dip2px(15) returning 45, this is (1080 - 270) / 5 = 162;
        // integer division drops any remainder.
        mVer5_wh = (J_Config.get().getScreenWidth() - mParentMargin * 6) / 5;

        // decide the image size to show
        mResizeOptions = new ResizeOptions(mVer5_wh, mVer5_wh);

        // Avatars are 10 dp smaller than the slot on each axis: with 162 px slots and 10 dp = 30
        // px, they are 132 x 132.
        mLayoutParamsChild = new FrameLayout.LayoutParams(mVer5_wh - J_CommonUtil.dip2px(context, 10), mVer5_wh - J_CommonUtil.dip2px(context, 10));
        mLayoutParamsParent = new LinearLayout.LayoutParams(mVer5_wh, mVer5_wh);
        mLayoutParamsParent.topMargin = J_CommonUtil.dip2px(context, 15);
    }

    @Override
    public MyViewHodler getViewHolder(View view) {
        // The holder captures whatever listener is set at this moment; onBindViewHolder later
        // replaces it together with the row position.
        return new MyViewHodler(view, mOnItemClickListener);
    }

    /**
     * Keeps the caller's list reference and redraws; the row count is recomputed from its size in
     * getAdapterItemCount.
     */
    public void setJ_friends(List<J_Friend> j_interactives) {
        this.mJ_friends = j_interactives;
        notifyDataSetChanged();
    }

    /**
     * Only holders created or bound afterwards see the new listener; rows already bound keep the
     * old one until they are rebound.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.j_interactive_view_icon_vertical, parent, false);

        mLayoutParamsParent.leftMargin = mParentMargin;
        mLayoutParamsParent.rightMargin = 0;
        // bottomMargin is written onto the shared child params before they are applied below, so
        // every avatar gets a 15 dp gap beneath it.
        mLayoutParamsChild.bottomMargin = mParentMargin;
        v.findViewById(R.id.imageView1_1).setLayoutParams(mLayoutParamsChild);
        v.findViewById(R.id.imageView2_1).setLayoutParams(mLayoutParamsChild);
        v.findViewById(R.id.imageView3_1).setLayoutParams(mLayoutParamsChild);
        v.findViewById(R.id.imageView4_1).setLayoutParams(mLayoutParamsChild);
        v.findViewById(R.id.imageView5_1).setLayoutParams(mLayoutParamsChild);
        return new MyViewHodler(v, mOnItemClickListener);
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(MyViewHodler holder, int position) {
        // The row position maps to the first friend of that row, so row 2 starts at friend 10; the
        // guard returns before touching any view if the row has no friend at its start.
        int index = position * 5;
        if (position > getItemCount() || index >= mJ_friends.size())
            return;
        J_Friend friend = mJ_friends.get(index++);
        // Stores the row on the holder so its click handler can rebuild the flat list index.
        holder.setOnItemClickListener(mOnItemClickListener, position);
        showImage(holder.mSimpleDraweeView1, friend.getHead_img());
        // The second image of a slot appears only when the friend's zjb_id is non-empty; GONE
        // removes it from the layout.
        holder.mSimpleDraweeView1_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
        // Each later slot is filled only while friends remain: with 12 friends, row 2 fills slots
        // 1 and 2 from indexes 10 and 11 and sets slots 3 to 5 INVISIBLE, which keeps their space
        // so the shown avatars stay in their columns.
        if (index < mJ_friends.size()) {
            friend = mJ_friends.get(index++);
            holder.mView2.setVisibility(View.VISIBLE);
            showImage(holder.mSimpleDraweeView2_1, friend.getHead_img());
            holder.mSimpleDraweeView2_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
        } else holder.mView2.setVisibility(View.INVISIBLE);

        if (index < mJ_friends.size()) {
            friend = mJ_friends.get(index++);
            holder.mView3.setVisibility(View.VISIBLE);
            holder.mSimpleDraweeView3_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
            showImage(holder.mSimpleDraweeView3_1, friend.getHead_img());
        } else holder.mView3.setVisibility(View.INVISIBLE);

        if (index < mJ_friends.size()) {
            friend = mJ_friends.get(index++);
            holder.mView4.setVisibility(View.VISIBLE);
            holder.mSimpleDraweeView4_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
            showImage(holder.mSimpleDraweeView4_1, friend.getHead_img());
        } else holder.mView4.setVisibility(View.INVISIBLE);

        if (index < mJ_friends.size()) {
            friend = mJ_friends.get(index++);
            holder.mView5.setVisibility(View.VISIBLE);
            holder.mSimpleDraweeView5_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
            showImage(holder.mSimpleDraweeView5_1, friend.getHead_img());
        } else holder.mView5.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getAdapterItemCount() {
        // Ceiling of size / 5: 10 friends give 2 rows, 12 give 2 + 1 = 3, and an empty list gives
        // 0.
        return (mJ_friends.size() / 5) + (mJ_friends.size() % 5 == 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    class MyViewHodler extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener mOnItemClickListener;
        View mView1, mView2, mView3, mView4, mView5;
        SimpleDraweeView mSimpleDraweeView1;
        SimpleDraweeView mSimpleDraweeView2_1, mSimpleDraweeView3_1, mSimpleDraweeView4_1, mSimpleDraweeView5_1;
        SimpleDraweeView mSimpleDraweeView1_2, mSimpleDraweeView2_2, mSimpleDraweeView3_2, mSimpleDraweeView4_2, mSimpleDraweeView5_2;
        /**
         * Row index last stored by setOnItemClickListener; it is 0 until the holder is bound.
         */
        int mPositionScale = 0;

        public MyViewHodler(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            mView1 = itemView.findViewById(R.id.layout1);
            mView2 = itemView.findViewById(R.id.layout2);
            mView3 = itemView.findViewById(R.id.layout3);
            mView4 = itemView.findViewById(R.id.layout4);
            mView5 = itemView.findViewById(R.id.layout5);
            mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1_1);
            mSimpleDraweeView2_1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView2_1);
            mSimpleDraweeView3_1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView3_1);
            mSimpleDraweeView4_1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView4_1);
            mSimpleDraweeView5_1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView5_1);

            mSimpleDraweeView1_2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1_2);
            mSimpleDraweeView2_2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView2_2);
            mSimpleDraweeView3_2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView3_2);
            mSimpleDraweeView4_2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView4_2);
            mSimpleDraweeView5_2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView5_2);
            mOnItemClickListener = onItemClickListener;
            // All five layouts get this holder as their click listener only when layout1 is found
            // in the inflated view.
            if (mView1 != null) {
                mView1.setOnClickListener(this);
                mView2.setOnClickListener(this);
                mView3.setOnClickListener(this);
                mView4.setOnClickListener(this);
                mView5.setOnClickListener(this);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener, int position) {
            this.mOnItemClickListener = onItemClickListener;
            this.mPositionScale = position;
        }

        @Override
        public void onClick(View v) {
            // The id checks run in sequence, and a view that matches none of the five layouts
            // reports slot 0.
            int index = 0;
            if (v.getId() == R.id.layout1) {
                index = 0;
            }
            if (v.getId() == R.id.layout2) {
                index = 1;
            }
            if (v.getId() == R.id.layout3) {
                index = 2;
            }
            if (v.getId() == R.id.layout4) {
                index = 3;
            }
            if (v.getId() == R.id.layout5) {
                index = 4;
            }

            if (mOnItemClickListener != null) {
                // Rebuilds the flat list index: clicking layout3 in row 2 gives 2 * 5 + 2 = 12.
                mOnItemClickListener.onItemClick(v, mPositionScale * 5 + index);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    void showImage(SimpleDraweeView simpleDraweeView, String url) {
        // ResizeOptions asks Fresco to decode the image at about slot size instead of full
        // resolution, which keeps memory low for many small avatars.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(mResizeOptions).build();
        // Passing the view's current controller lets Fresco reuse it when a recycled row is
        // rebound.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>()).build();
        simpleDraweeView.setController(controller);
    }
}
