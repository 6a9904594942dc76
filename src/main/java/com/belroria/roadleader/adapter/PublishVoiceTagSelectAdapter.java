/*
 * Feeds tag views to a FlowLayout, optionally with an extra lead cell at position 0 whose tap goes
 * to the listener from setOnFirstTagClickListener. When that cell is on, adapter positions run one
 * ahead of list indices, so the count, getItem, the label text and the delete callback all shift
 * by one. Each tag cell has a delete icon that reports the list index to the OnItemClickListener
 * and then refreshes the layout. The adapter itself never removes a tag.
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
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class PublishVoiceTagSelectAdapter extends TagAdapter{
    private Context context;
    private List<String> tags;
    /**
     * When true, position 0 is the extra lead cell rather than a tag.
     */
    private boolean isShowFirst;
    private View.OnClickListener onClickListener;
    private OnItemClickListener mItemClickListener;

    public PublishVoiceTagSelectAdapter(Context context, List<String> datas) {
        super(datas);
        this.context = context;
        this.tags = datas;
    }

    public PublishVoiceTagSelectAdapter(boolean isShowFirst, Context context, List<String> datas) {
        super(datas);
        this.context = context;
        this.tags = datas;
        this.isShowFirst = isShowFirst;

    }

    /**
     * The stored list is replaced here; the count and getItem read the same list.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        int count = tags == null ? 0 : tags.size();
        // For example, two tags with the lead cell on give a count of 3.
        return isShowFirst ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        // The lead cell's item is an empty string; with tags "a","b" and the lead cell on,
        // position 2 maps to index 1, which is "b".
        return position == 0 && isShowFirst ? "" : (isShowFirst ? tags.get(position - 1) : tags.get(position));
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {
        View convertView;
        if (isShowFirst && position == 0) {
            // A new view is inflated on every call, so no listener carries over from an earlier
            // binding.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_tag_first, null);
            convertView.findViewById(R.id.tv_tag_first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_tag_select, null);
        }
        //设置间距
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 4dp on the left and right and 2.5dp on the top and bottom, so neighbouring tags sit 8dp
        // apart across and 5dp apart down.
        lp.setMargins(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 2.5F), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 2.5F));
        convertView.setLayoutParams(lp);

        // Only tag cells have the label and delete icon; the lead layout is not searched for them.
        if (!(isShowFirst && position == 0)) {
            TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            tv_tag.setText(tags.get(isShowFirst ? position - 1 : position));
            convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The position is captured when the view is built, so the reported index
                        // is the one the tag had at that time.
                        mItemClickListener.onItemClick(v, isShowFirst ? position - 1 : position);
                    }
                    // The refresh runs even when no listener is set, and it rebuilds every cell.
                    notifyDataChanged();
                }
            });
        }
        return convertView;
    }

    public void setOnFirstTagClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The callback receives the list index, not the adapter position.
     */
    public void setOnItemDeleteListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
