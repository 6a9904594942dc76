/*
 * Shows a page of ItemMovie entries as a grid of image cells, each labelled with its 1-based
 * position, and passes taps to a listener set by the host. The list comes in through the
 * one-argument constructor, which also copies it into the arguments Bundle under "itemMovies".
 * onCreateView reads it back from there, so a fragment rebuilt through the no-argument constructor
 * still gets its list. PicAdapter reads the itemMovies field on every call, so the grid follows
 * whatever list onCreateView last installed. getGridView returns null until onCreateView has run.
 */
package com.belroria.roadleader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ItemMovie;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the picture pager: the items' snapshots in a grid, numbered as on the map. A tapped
 * cell is told to the GridViewClickListener with its index in this page.
 */
public class PicViewPagerFragment extends Fragment {
    /**
     * Starts empty, so the adapter has zero cells when no arguments were set.
     */
    private List<ItemMovie> itemMovies = new ArrayList<>();
    private GridView gridView;
    private GridViewClickListener gridViewClickListener;

    public interface GridViewClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Used when the framework recreates the fragment; the list then comes only from the saved
     * arguments.
     */
    public PicViewPagerFragment() {
    }

    public PicViewPagerFragment(List<ItemMovie> itemMovies) {
        this.itemMovies = itemMovies;
        Bundle args = new Bundle();
        // putParcelableArrayList takes an ArrayList of Parcelables, hence the copy; ItemMovie must
        // be Parcelable for this to compile.
        args.putParcelableArrayList("itemMovies", new ArrayList<>(itemMovies));
        setArguments(args);
    }

    public void setGridViewClickListener(GridViewClickListener gridViewClickListener) {
        this.gridViewClickListener = gridViewClickListener;
    }

    public GridView getGridView() {
        return gridView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            itemMovies = getArguments().getParcelableArrayList("itemMovies");
        }
        View view = inflater.inflate(R.layout.fragment_pic_view_pager, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new PicAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before a listener is set are dropped.
                if (gridViewClickListener != null) {
                    gridViewClickListener.onItemClick(view, position);
                }
            }
        });
        return view;
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemMovies.size();
        }

        @Override
        public Object getItem(int position) {
            return itemMovies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pic_view_pager, parent, false);
            }
            // Cells are recycled, so the image and the number are both set on every call; position
            // 0 reads "1" and position 5 reads "6".
            ItemMovie item = itemMovies.get(position);
            SimpleDraweeView iv_bg = (SimpleDraweeView) convertView.findViewById(R.id.iv_bg);
            if (item.tu != null) {
                iv_bg.setImageURI(Uri.parse(item.tu));
            } else {
                // Clearing the image stops a recycled cell from showing the previous item's
                // picture when tu is null.
                iv_bg.setImageURI((Uri) null);
            }
            ((TextView) convertView.findViewById(R.id.tv_num)).setText(String.valueOf(position + 1));
            return convertView;
        }
    }
}
