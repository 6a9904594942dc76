/*
 * Fills a grid with Music entries, one item_select_music cell each, showing each track's name and
 * marking any track whose isSelected flag is set. Selection lives in the Music objects themselves.
 * To change it, a caller sets the flags and then calls notifyDataSetChanged.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.MusicEntity;

import java.util.List;

/**
 * Background music grid of the select music screen: one cell per track, the selected one
 * highlighted.
 */
public class SelectMusicAdapter extends BaseAdapter {

    private Context mContext;
    private List<MusicEntity.Music> list;

    public SelectMusicAdapter(Context context, List<MusicEntity.Music> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused but no holder is kept, so the TextView is looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_music, null);
        }
        MusicEntity.Music music = list.get(position);
        TextView tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);
        tv_music_name.setText(music.getmName());
        // Every selection-dependent property is set for both states, so a recycled cell never
        // keeps the look of the track it showed before.
        tv_music_name.setSelected(music.isSelected());
        tv_music_name.setTextColor(mContext.getResources().getColor(music.isSelected() ? R.color.white : R.color.black));
        // Colour 0 is fully transparent, so an unselected cell shows whatever lies behind it.
        tv_music_name.setBackgroundColor(music.isSelected() ? mContext.getResources().getColor(R.color.j_bt_green_color) : 0);
        return convertView;
    }
}
