/*
 * Binds one friend per RecyclerView card: a cover image and an avatar loaded through J_ImageUtil,
 * an image from assets, the name, a status marker, age and sign text, up to six route labels and a
 * follow button. J_CardAdapterHelper is told about every card that is created and bound. Taps on
 * the buttons and on the cover don't act directly; they post Handler messages that carry the
 * J_Friend, and the follow button also swipes the card up through the MyItemTouchHelper given to
 * setItemTouchHelper. getSpannable and the isAddAge field pass state to each other during a bind,
 * so the age text is built before the sign text.
 */
package com.sd.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_DialogUtil;
import com.sd.util.J_ImageUtil;
import com.sd.widget.J_FlowLayout;
import com.sd.widget.J_InteractiveWidget;
import com.sd.widget.recycleView.J_CardAdapterHelper;
import com.sd.widget.recycleView.MyItemTouchHelper;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

public class J_InteractiveDetailRecycleAdapter extends RecyclerView.Adapter<J_InteractiveDetailRecycleAdapter.MyViewHodler> {
    List<J_Friend> mJ_friends = new ArrayList<J_Friend>();
    private J_CardAdapterHelper mCardAdapterHelper = new J_CardAdapterHelper();
    Context mContext;
    J_InteractiveRecycleAdapter.OnItemClickListener mOnItemClickListener;
    ResizeOptions mResizeOptions1, mResizeOptions2;
    Handler mHandler;
    /**
     * Used when the follow button is tapped, to swipe the card away; it is read at click time.
     */
    MyItemTouchHelper mItemTouchHelper;
    /**
     * Set by getSpannable when the age is non-empty, then read and cleared in onBindViewHolder
     * right after, so it only carries state within one bind.
     */
    boolean isAddAge = false;

    public void setItemTouchHelper(MyItemTouchHelper itemTouchHelper) {
        this.mItemTouchHelper = itemTouchHelper;
    }

    public J_InteractiveDetailRecycleAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // The cover decodes at the screen width minus 120 dp by half that height: on a 1080 px
        // screen where 120 dp is 360 px, that is 720 x 360.
        int ver3_wh = J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(context, 120);
        mResizeOptions2 = new ResizeOptions(ver3_wh, ver3_wh / 2);

        // The avatar decodes as a square of the j_icon_wh dimension.
        int icon_wh = context.getResources().getDimensionPixelOffset(R.dimen.j_icon_wh);
        mResizeOptions1 = new ResizeOptions(icon_wh, icon_wh);
    }

    public void setJ_friends(List<J_Friend> j_interactives) {
        this.mJ_friends = j_interactives;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.j_interactive_item_info, parent, false);
        // Lets the card helper adjust the new card against its parent before the holder is built.
        mCardAdapterHelper.onCreateViewHolder(parent, view);
        return new MyViewHodler(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(final MyViewHodler holder, final int position) {
        // The helper gets both the position and the total count, so it can treat each card by
        // where it sits in the list.
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        final J_Friend friend = mJ_friends.get(position);
        J_ImageUtil.showImage(holder.mSimpleDraweeView1, friend.getIndex_img(), mResizeOptions2);
        J_ImageUtil.showImage(holder.mSimpleDraweeView2, friend.getHead_img(), mResizeOptions1);
        try {
            // A failed asset lookup is caught and printed so that the rest of the card still
            // binds.
            holder.mSimpleDraweeView3.setImageBitmap(J_AssetUtil.get().getImageFromAsset(friend.getCar_img()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.mTextView1.setText(friend.getName());
        // 状态1显示标识, 2隐藏
        switch (friend.getStatus()) {
            // Only statuses 1 and 2 change the marker; any other value leaves whatever visibility
            // the recycled view last had.
            case 1:
                holder.mImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.mImageView.setVisibility(View.INVISIBLE);
                break;
        }

        // The friend, which is the payload of the Handler messages below, carries its adapter
        // position as its tag.
        friend.setTag(position);
        // getSpannable runs first because it sets isAddAge, which the next branch reads.
        holder.mTextView2.setText(getSpannable(friend.getAge(), "", 0.8f));
        // With a known age, the sign follows the literal age-unit prefix; otherwise only a space
        // separates it from the placeholder text. Clearing the flag keeps it from reaching the
        // next bind.
        if (isAddAge) {
            holder.mTextView2_1.setText("岁 " + friend.getSign());
            isAddAge = false;
        } else
            holder.mTextView2_1.setText(" " + friend.getSign());


        // 常跑路线
        holder.mJ_flowLayout.removeAllViews();
        // index counts only the labels actually added, so empty entries neither use up a colour
        // nor count toward the cap of six: for entries "a", "", "b", a gets the first background
        // and b the second.
        int index = 0;
        for (String str : friend.getFrequentlist()) {
            if (TextUtils.isEmpty(str)) continue;
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.j_view_lable, null);
            textView.setText(str);
            // Backgrounds cycle through the four mDrawables entries, so the fifth label reuses the
            // first colour.
            Drawable drawable = mContext.getResources().getDrawable(mDrawables[index % 4]);
            textView.setBackgroundDrawable(drawable);
            holder.mJ_flowLayout.addView(textView);
            index++;
            if (index >= 6)
                break;
        }
        // An is_gz of "1" selects the pressed icon set; a sex of "2" picks the woman-named
        // drawables and any other value the man-named ones.
        boolean isGz = friend.getIs_gz().equals("1");
        if (isGz)
            holder.mImageButton1.setImageResource(friend.getSex().equals(String.valueOf(2)) ? R.mipmap.j_guanzhu_woman_press : R.mipmap.j_guanzhu_man_press);
        else
            holder.mImageButton1.setImageResource(friend.getSex().equals(String.valueOf(2)) ? R.mipmap.j_ju_guanzh_women_normal : R.mipmap.j_lv_guanzhu_man_normal);

        holder.mImageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads is_gz at click time rather than reusing isGz, so a follow state changed
                // after binding is still honoured. CANCLE_LIKE is sent when already following, LIKE
                // otherwise.
                int what = friend.getIs_gz().equals("1") ? J_InteractiveWidget.CANCLE_LIKE : J_InteractiveWidget.LIKE;
                mHandler.obtainMessage(what, friend).sendToTarget();
                // The card is swiped up only after the message is posted; setItemTouchHelper needs
                // to have been called before this tap.
                mItemTouchHelper.swipe(holder, MyItemTouchHelper.UP);
            }
        });

        holder.mImageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message button hands the friend to the Handler and leaves the card in place.
                mHandler.obtainMessage(J_InteractiveWidget.MESSAGE, friend).sendToTarget();
            }
        });

        holder.mSimpleDraweeView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.obtainMessage(J_InteractiveWidget.ALBUM, friend).sendToTarget();
            }
        });

        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other taps, this button shows a dialog directly without going through
                // the Handler.
                J_DialogUtil.get().showJBDialog(mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mJ_friends.size();
    }

    public void setOnItemClickListener(final J_InteractiveRecycleAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class MyViewHodler extends RecyclerView.ViewHolder implements View.OnClickListener {

        J_InteractiveRecycleAdapter.OnItemClickListener mOnItemClickListener;
        SimpleDraweeView mSimpleDraweeView1, mSimpleDraweeView2, mSimpleDraweeView3;
        ImageButton mImageButton1, mImageButton2;
        TextView mTextView1, mTextView2, mTextView2_1;
        ImageView mImageView;
        Button mButton;
        J_FlowLayout mJ_flowLayout;

        /**
         * Looks up the card's views once per holder, so binding doesn't repeat findViewById.
         */
        public MyViewHodler(View itemView, J_InteractiveRecycleAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);
            mSimpleDraweeView1 = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
            mSimpleDraweeView2 = (SimpleDraweeView) itemView.findViewById(R.id.imageView2);
            mSimpleDraweeView3 = (SimpleDraweeView) itemView.findViewById(R.id.imageView3);
            mImageView = (ImageView) itemView.findViewById(R.id.imageViewWx);
            mTextView1 = (TextView) itemView.findViewById(R.id.textView1);
            mTextView2 = (TextView) itemView.findViewById(R.id.textView2);
            mTextView2_1 = (TextView) itemView.findViewById(R.id.textView2_1);
            mButton = (Button) itemView.findViewById(R.id.button1);

            mImageButton1 = (ImageButton) itemView.findViewById(R.id.imageButton1);
            mImageButton2 = (ImageButton) itemView.findViewById(R.id.imageButton2);
            mJ_flowLayout = (J_FlowLayout) itemView.findViewById(R.id.flowlayout);
            itemView.setOnClickListener(this);
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Puts str at full size, then str2 scaled by sub. When str is empty, the j_unknow placeholder
     * is appended after the first range has been measured, so it lands in the second range and is
     * scaled as well, to 80% with the 0.8 passed in. For an age of "25", "25" stays at full size.
     */
    public Spannable getSpannable(String str, String str2, float sub) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(str);
        int start = 0;
        int end = spannable.length();
        spannable.setSpan(new RelativeSizeSpan(1f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This side effect tells onBindViewHolder that a real age was written, which changes how
        // the sign text is prefixed.
        if (!TextUtils.isEmpty(str))
            isAddAge = true;
        else
            spannable.append(mContext.getString(R.string.j_unknow));

        spannable.append(str2);
        start = end;
        end = spannable.length();
        spannable.setSpan(new RelativeSizeSpan(sub), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Four label backgrounds, picked in order by index % 4 in the route label loop.
     */
    int[] mDrawables = {R.drawable.j_lable_round_coner_blue_bg, R.drawable.j_lable_round_coner_red_bg, R.drawable.j_lable_round_coner_red_bg2, R.drawable.j_lable_round_coner_red_bg3};
}
