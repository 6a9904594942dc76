/*
 * Turns a list of strings into tag views for a FlowLayout. Each call inflates a fresh view, so
 * nothing is recycled, and gives it a 4dp horizontal and 2.5dp vertical margin around its
 * wrap-content size.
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

public class CharacterAdapter extends TagAdapter {

    private Context context;
    /**
     * The same list is handed to the superclass. getView reads the text from this field by
     * position and ignores its Object argument.
     */
    private List<String> character;
    public CharacterAdapter(Context context,List<String> character) {
        super(character);
        this.context = context;
        this.character = character;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.item_character,null);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are converted from dp to pixels, so the spacing between tags is
        // density-independent.
        lp.setMargins(DensityUtil.dip2px(context,4), DensityUtil.dip2px(context,2.5f), DensityUtil.dip2px(context,4), DensityUtil.dip2px(context,2.5f));
        convertView.setLayoutParams(lp);
        TextView tv_character = (TextView) convertView.findViewById(R.id.tv_character);
        tv_character.setText(character.get(position));
        return convertView;
    }

}
