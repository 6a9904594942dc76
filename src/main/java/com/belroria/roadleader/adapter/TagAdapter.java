/*
 * Feeds a list of strings into a FlowLayout, inflating a new item_tag view for every position with
 * 4dp horizontal and 2.5dp vertical margins and the tag's text.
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

public class TagAdapter extends com.zhy.view.flowlayout.TagAdapter {

    private Context context;

    private List<String> tags;

    public TagAdapter(Context context, List<String> tags) {
        super( tags);
        this.context = context;
        this.tags = tags;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // Inflated with a null parent on every call, with no view reuse, so the margin params have
        // to be set on the view by hand.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, null);

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 2.5f), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 2.5f));
        convertView.setLayoutParams(lp);

        TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
        // Reads this class's own reference, which is the same list that was passed to the
        // superclass.
        tv_tag.setText(tags.get(position));

        return convertView;
    }
}
