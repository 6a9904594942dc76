/*
 * Shows a list of friends in a RecyclerView in one of three layouts. The layout is chosen at
 * construction and never changes afterward. VERTICAL_5 packs five friends into each row.
 * HORIZONTAL shows one friend per item with a head image and a car image read from assets.
 * HORIZONTAL_LIVE shows one friend per item with a badge that appears only when getZjb_id is
 * non-empty. initLayoutParams computes square sizes from the screen width once, onCreateViewHolder
 * applies them, and getItemCount, onBindViewHolder and the holder's click handler all read the
 * mode to agree on how adapter positions map to friends.
 */
package com.sd.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动RecycleAdapter
 */
public class J_InteractiveRecycleAdapter extends RecyclerView.Adapter<J_InteractiveRecycleAdapter.MyViewHodler> {
    /**
     * Mode values for the two-argument constructor; the mode switches handle only these three.
     */
    public static final int VERTICAL_5 = 0x01;
    public static final int HORIZONTAL = 0x02;
    public static final int HORIZONTAL_LIVE = 0x03;
    /**
     * Held by reference: setJ_friends swaps in a new list, and getItemCount and onBindViewHolder
     * read whatever list is current.
     */
    List<J_Friend> mJ_friends = new ArrayList<>();
    ResizeOptions mResizeOptions;
    OnItemClickListener mOnItemClickListener;
    /**
     * mParentMargin is 15dp in pixels. mVer5_wh is the side of one square cell when five cells and
     * six margins fill the screen width.
     */
    int mParentMargin, mVer5_wh;
    /**
     * Each LayoutParams object is created once and assigned to many views, so a margin set on it
     * applies to every view that uses it.
     */
    android.widget.FrameLayout.LayoutParams mLayoutParamsChild;
    LinearLayout.LayoutParams mLayoutParamsParent;
    Context mContext;
    /**
     * HORIZONTAL when the one-argument constructor is used.
     */
    int mDefaultMode = HORIZONTAL;
    FrameLayout.LayoutParams mLayoutParamsChild_2;

    public J_InteractiveRecycleAdapter(Context context) {
        super();
        mContext = context;
        initLayoutParams(context);
    }

    public J_InteractiveRecycleAdapter(Context context, int mode) {
        super();
        mContext = context;
        mDefaultMode = mode;
        initLayoutParams(context);
    }

    /**
     * Worked example on a 1080-pixel-wide screen, if dip2px(15) gives 45 and dip2px(10) gives 30.
     * mVer5_wh = (1080 - 270) / 5 = 162, and the child avatar is 162 - 30 = 132 square. The
     * HORIZONTAL_LIVE avatar uses (1080 - 270) / 6 = 135, minus 30 = 105. Integer division drops
     * any remainder.
     */
    void initLayoutParams(Context context) {
        mParentMargin = J_CommonUtil.dip2px(context, 15);
        mVer5_wh = (J_Config.get().getScreenWidth() - mParentMargin * 6) / 5;
        // Every image loaded through showImage is requested at this cell size, whatever size its
        // view has.
        mResizeOptions = new ResizeOptions(mVer5_wh, mVer5_wh);
        mLayoutParamsChild = new android.widget.FrameLayout.LayoutParams(mVer5_wh - J_CommonUtil.dip2px(context, 10), mVer5_wh - J_CommonUtil.dip2px(context, 10));
        int wh = (J_Config.get().getScreenWidth() - mParentMargin * 6) / 6;
        mLayoutParamsChild_2 = new android.widget.FrameLayout.LayoutParams(wh - J_CommonUtil.dip2px(context, 10), wh - J_CommonUtil.dip2px(context, 10));
        mLayoutParamsParent = new LinearLayout.LayoutParams(mVer5_wh, mVer5_wh);
        mLayoutParamsParent.topMargin = J_CommonUtil.dip2px(context, 15);
    }

    /**
     * notifyDataSetChanged rebinds every visible item, which in VERTICAL_5 also regroups the
     * friends into rows of five.
     */
    public void setJ_friends(List<J_Friend> j_friends) {
        mJ_friends = j_friends;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        View layout = null;
        switch (mDefaultMode) {
            // Five cells per row: each avatar gets the shared child size plus a 15dp bottom
            // margin.
            case VERTICAL_5:
                view = LayoutInflater.from(mContext).inflate(R.layout.j_interactive_view_icon_vertical, parent, false);
                mLayoutParamsParent.leftMargin = mParentMargin;
                mLayoutParamsParent.rightMargin = 0;
                mLayoutParamsChild.bottomMargin = mParentMargin;
                layout = view.findViewById(R.id.imageView1_1);
                layout.setLayoutParams(mLayoutParamsChild);
                layout = view.findViewById(R.id.imageView2_1);
                layout.setLayoutParams(mLayoutParamsChild);
                layout = view.findViewById(R.id.imageView3_1);
                layout.setLayoutParams(mLayoutParamsChild);
                layout = view.findViewById(R.id.imageView4_1);
                layout.setLayoutParams(mLayoutParamsChild);
                layout = view.findViewById(R.id.imageView5_1);
                layout.setLayoutParams(mLayoutParamsChild);
                break;
            // One friend per item: the whole item takes the shared parent params (cell square,
            // 15dp top and left margin), and its avatar takes the smaller child size.
            case HORIZONTAL:
                mLayoutParamsParent.leftMargin = mParentMargin;
                view = LayoutInflater.from(mContext).inflate(R.layout.j_interactive_view_icon, parent, false);
                view.setLayoutParams(mLayoutParamsParent);
                view.findViewById(R.id.imageView1).setLayoutParams(mLayoutParamsChild);
                break;
            // Uses the one-sixth size, so smaller avatars sit 15dp apart.
            case HORIZONTAL_LIVE:
                mLayoutParamsChild_2.leftMargin = mParentMargin;
                view = LayoutInflater.from(mContext).inflate(R.layout.j_interactive_view_icon_horizontal_live, parent, false);
                view.findViewById(R.id.imageView1).setLayoutParams(mLayoutParamsChild_2);
                break;
        }

        // The holder copies the current listener, so in the horizontal modes a listener set later
        // reaches only holders created after that.
        return new MyViewHodler(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHodler holder, int position) {
        switch (mDefaultMode) {
            case VERTICAL_5:
                // Row position maps to friends position*5 through position*5+4. The first slot
                // needs no bounds check, because getItemCount counts only rows holding at least
                // one friend. For example, with 12 friends, row 2 fills slots 1 and 2 with friends
                // 10 and 11 and hides slots 3 to 5.
                int position_t = position * 5;
                J_Friend friend;
                friend = mJ_friends.get(position_t++);
                // Records the row index so the holder's onClick can turn a slot into an index in
                // the whole list.
                holder.setOnItemClickListener(mOnItemClickListener, position);
                showImage(holder.mSimpleDraweeView1, friend.getHead_img());
                // The second image of each cell is shown only for friends with a non-empty
                // getZjb_id.
                holder.mSimpleDraweeView1_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
                // A slot past the end of the list is set INVISIBLE rather than GONE, which keeps
                // its space so filled cells stay in their columns. The same check repeats for
                // slots 3 to 5, and position_t advances only when a friend is read.
                if (position_t < mJ_friends.size()) {
                    friend = mJ_friends.get(position_t++);
                    holder.mView2.setVisibility(View.VISIBLE);
                    showImage(holder.mSimpleDraweeView2_1, friend.getHead_img());
                    holder.mSimpleDraweeView2_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
                } else
                    holder.mView2.setVisibility(View.INVISIBLE);
                if (position_t < mJ_friends.size()) {
                    friend = mJ_friends.get(position_t++);
                    holder.mView3.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView3_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
                    showImage(holder.mSimpleDraweeView3_1, friend.getHead_img());
                } else
                    holder.mView3.setVisibility(View.INVISIBLE);
                if (position_t < mJ_friends.size()) {
                    friend = mJ_friends.get(position_t++);
                    holder.mView4.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView4_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
                    showImage(holder.mSimpleDraweeView4_1, friend.getHead_img());
                } else
                    holder.mView4.setVisibility(View.INVISIBLE);
                if (position_t < mJ_friends.size()) {
                    friend = mJ_friends.get(position_t++);
                    holder.mView5.setVisibility(View.VISIBLE);
                    holder.mSimpleDraweeView5_2.setVisibility(TextUtils.isEmpty(friend.getZjb_id()) ? View.GONE : View.VISIBLE);
                    showImage(holder.mSimpleDraweeView5_1, friend.getHead_img());
                } else
                    holder.mView5.setVisibility(View.INVISIBLE);
                break;
            case HORIZONTAL:
                friend = mJ_friends.get(position);
                showImage(holder.mSimpleDraweeView1, friend.getHead_img());
                Bitmap bitmap = null;
                try {
                    // The car image is read from app assets using getCar_img. Any exception is
                    // printed and binding goes on with the avatar already requested.
                    bitmap = J_AssetUtil.get().getImageFromAsset(friend.getCar_img());
                    holder.mSimpleDraweeView2.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HORIZONTAL_LIVE:
                friend = mJ_friends.get(position);
                showImage(holder.mSimpleDraweeView1, friend.getHead_img());
                // Badge shown only when getZjb_id is non-empty.
                holder.mSimpleDraweeView2.setVisibility(!TextUtils.isEmpty(friend.getZjb_id()) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Loads url into draweeView through Fresco, decoding at mResizeOptions. Passing the view's
     * current controller lets the builder reuse it instead of building a new one on each rebind.
     * The listener is the base class with no overrides.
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
        switch (mDefaultMode) {
            case VERTICAL_5:
                // Rounds up: 10 friends give 2 rows, 12 give 2 + 1 = 3, and an empty list gives 0.
                return mJ_friends.size() / 5 + (mJ_friends.size() % 5 == 0 ? 0 : 1);
            case HORIZONTAL_LIVE:
            case HORIZONTAL:
                return mJ_friends.size();
        }
        // Reached only for a mode value other than the three constants.
        return mJ_friends.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * onItemClick serves the horizontal modes with the item position. onItemChildClick serves
     * VERTICAL_5 with the row position and the friend's list index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * childPosition is the friend's index in the whole list, not in the row.
         */
        void onItemChildClick(View view, int position, int childPosition);
    }

    /**
     * Inner, not static, so it can read the adapter's mode. It looks up only the views the current
     * mode's layout has and leaves the other fields null.
     */
    class MyViewHodler extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView mSimpleDraweeView2;
        SimpleDraweeView mSimpleDraweeView1;
        SimpleDraweeView mSimpleDraweeView1_2, mSimpleDraweeView2_2, mSimpleDraweeView3_2, mSimpleDraweeView4_2, mSimpleDraweeView5_2;
        SimpleDraweeView mSimpleDraweeView2_1, mSimpleDraweeView3_1, mSimpleDraweeView4_1, mSimpleDraweeView5_1;
        OnItemClickListener mOnItemClickListener;
        /**
         * Row index stored at bind time in VERTICAL_5; it stays 0 in the other modes.
         */
        int mPositionScale = 0;
        View mView1, mView2, mView3, mView4, mView5;

        public MyViewHodler(View itemView, OnItemClickListener listener) {
            super(itemView);
            switch (mDefaultMode) {
                case VERTICAL_5:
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
                    mOnItemClickListener = listener;
                    // All five cells route taps to onClick, which tells them apart by view id.
                    mView1.setOnClickListener(this);
                    mView2.setOnClickListener(this);
                    mView3.setOnClickListener(this);
                    mView4.setOnClickListener(this);
                    mView5.setOnClickListener(this);
                    break;
                case HORIZONTAL:
                    mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
                    mSimpleDraweeView2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView2);
                    // The horizontal modes make the whole item the click target instead.
                    itemView.setOnClickListener(this);
                    mOnItemClickListener = listener;
                    break;
                case HORIZONTAL_LIVE:
                    mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
                    mSimpleDraweeView2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView2);
                    itemView.setOnClickListener(this);
                    mOnItemClickListener = listener;
                    break;
            }
        }

        /**
         * Called on every VERTICAL_5 bind, so the holder's listener and row index follow both
         * rebinding and listener changes.
         */
        public void setOnItemClickListener(OnItemClickListener listener, int position) {
            mOnItemClickListener = listener;
            mPositionScale = position;
        }

        @Override
        public void onClick(View v) {
            int position = 0;
            // Maps the tapped cell's id to slot 0 to 4. In the horizontal modes no id matches, so
            // the slot stays 0 and is not used.
            if (v.getId() == R.id.layout1)
                position = 0;
            if (v.getId() == R.id.layout2)
                position = 1;
            if (v.getId() == R.id.layout3)
                position = 2;
            if (v.getId() == R.id.layout4)
                position = 3;
            if (v.getId() == R.id.layout5)
                position = 4;
            if (mOnItemClickListener != null) {
                switch (mDefaultMode) {
                    case HORIZONTAL:
                    case HORIZONTAL_LIVE:
                        mOnItemClickListener.onItemClick(v, getPosition());
                        break;
                    case VERTICAL_5:
                        // Friend index = row * 5 + slot; for example, row 2, slot 1 gives 11.
                        mOnItemClickListener.onItemChildClick(v, getPosition(), mPositionScale * 5 + position);
                        break;
                }
            }
        }
    }
}
