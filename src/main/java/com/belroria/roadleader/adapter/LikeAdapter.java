/*
 * Turns a list of strings into tag views for a FlowLayout. Each tag is inflated from item_like
 * with 4 dp side margins and 2.5 dp top and bottom margins, then shows the string at its position.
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

public class LikeAdapter extends TagAdapter {
    private Context context;
    private List<String> likes;

    public LikeAdapter(Context context, List<String> likes) {
        super(likes);
        this.context = context;
        this.likes = likes;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // Inflated with no parent, so the margin layout params are built and set by hand below.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_like, null);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtil.dip2px(context,4.0f), DensityUtil.dip2px(context,2.5f),
                DensityUtil.dip2px(context,4.0f), DensityUtil.dip2px(context,2.5f));
        convertView.setLayoutParams(lp);
        TextView tv_like = (TextView) convertView.findViewById(R.id.tv_like);
        // Reads the text from the same list handed to the superclass, by position, rather than
        // from the passed object.
        tv_like.setText(likes.get(position));
        return convertView;
    }
}
