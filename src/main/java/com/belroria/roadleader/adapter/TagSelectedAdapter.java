/*
 * Shows selected tags in a FlowLayout. When isShowFirst is true, an extra first cell from
 * item_tags_first comes before them and shifts every tag one position along, so getCount, getItem
 * and getView all allow for that offset. A click on the first cell is passed to onClickListener. A
 * click on a tag's delete icon reports that tag's index in tags, with the offset removed, to the
 * delete listener and then rebuilds the views. The adapter itself does not change tags.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.DensityUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;

public class TagSelectedAdapter extends com.zhy.view.flowlayout.TagAdapter {

    private Context context;

    private List<String> tags;
    /**
     * Stays false when the two-argument constructor is used, and then no offset applies.
     */
    private boolean isShowFirst;

    public TagSelectedAdapter(Context context, List<String> tags) {
        super(tags);
        this.context = context;
        this.tags = tags;

    }

    public TagSelectedAdapter(boolean isShowFirst, Context context, List<String> tags) {
        super(tags);
        this.context = context;
        this.tags = tags;
        this.isShowFirst = isShowFirst;

    }
    /**
     * Replaces the list that getCount, getItem and getView read; the superclass keeps the list
     * given to the constructor.
     */
    public void setTags(List<String> tags)
    {
        this.tags = tags;
        notifyDataChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty; e.g. 3 tags with isShowFirst give 4 cells, and a null list
        // with isShowFirst gives just the first cell.
        int size = tags == null ? 0 : tags.size();
        return !isShowFirst?size:size+1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 with isShowFirst gives an empty placeholder, and other positions map back by
        // one; e.g. position 2 gives tags.get(1).
        return isShowFirst&&position==0 ? "" : isShowFirst? tags.get(position - 1):tags.get(position);
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {
        View convertView ;
        if (isShowFirst&&position==0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tags_first, null);
            convertView.findViewById(R.id.tv_tag_first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null!=onClickListener){
                        onClickListener.onClick(view);
                    }

                }
            });

        }else {
             convertView = LayoutInflater.from(context).inflate(R.layout.item_tags_selected, null);
        }


        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 2.5f), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 2.5f));
        convertView.setLayoutParams(lp);

        if (!(isShowFirst&&position==0)) {
            TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            // The same offset as getItem; the first cell skips this block because its layout has
            // no tag text or delete icon to bind.
            tv_tag.setText(tags.get(isShowFirst?position -1:position));
            convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        // position is captured when the view is built, so the reported index is
                        // the tag's index as of that build.
                        mItemClickListener.onItemClick(view, isShowFirst?position -1:position);
                    }
                    // Runs after the listener, so the rebuilt views reflect whatever tags holds
                    // once the listener returns.
                    notifyDataChanged();
                }
            });
        }
        return convertView;
    }

    private View.OnClickListener onClickListener;
    private OnItemClickListener mItemClickListener;

    public void setOnFirstTagClickListener(View.OnClickListener onClickListener){
          this.onClickListener = onClickListener;
    }
    public void setOnItemDeleteListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
