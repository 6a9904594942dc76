/*
 * Builds the cover-flow cards for POI search results, one card per PoiDetailBean in the list
 * passed in. Each card is sized from the screen width read at construction. It shows a 1-based
 * number with the address, the distance and the detailed address. Tapping a card's navigation area
 * reports the card position to the registered onItemSelect callback.
 */
package com.belroria.roadleader.nav.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.nav.view.FancyCoverFlowAdapter;

import java.util.List;

/**
 * 搜索 点的结果。
 */

public class SearchPointsAdapter extends FancyCoverFlowAdapter {
    private static final String TAG = SearchPointsAdapter.class.getSimpleName();

    private Activity mContext;
    /**
     * Backs the cards; each position indexes this list directly.
     */
    private List<PoiDetailBean> listInfo;
    private int screen_width;

    public SearchPointsAdapter(List<PoiDetailBean> listInfo, Activity context) {
        this.listInfo = listInfo;
        this.mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
    }

    /**
     * Callback fired with the card position when the card's navigation area is tapped.
     */
    public interface onItemSelect {
        void onItemClick(int position);
    }

    public void setOnItemSelect(onItemSelect onItemSelect) {
        this.onItemSelect = onItemSelect;
    }

    private onItemSelect onItemSelect;

    @Override
    public int getCount() {
        return listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns 0 for every position, so callers must index listInfo instead.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(final int position, View reusableView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // First inflation sizes the card at full height and a width of screen_width / 1.1, so 1100
        // px gives 1000. The params are wrapped in FancyCoverFlow.LayoutParams for the cover flow
        // and the holder is stored as the tag.
        if (reusableView == null) {
            viewHolder = new ViewHolder();
            reusableView = LayoutInflater.from(mContext).inflate(R.layout.item_nav_points, null);
            viewHolder.tv_poiname = (TextView) reusableView.findViewById(R.id.tv_poiname);
            viewHolder.tv_distance = (TextView) reusableView.findViewById(R.id.tv_distance);
            viewHolder.tv_address = (TextView) reusableView.findViewById(R.id.tv_location);
            viewHolder.rl_navi = (RelativeLayout) reusableView.findViewById(R.id.rl_navi);
            viewHolder.rl_root = (RelativeLayout) reusableView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams layoutParams = viewHolder.rl_root.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            int width = (int) (screen_width / 1.1);
            layoutParams.width = width;
            viewHolder.rl_root.setLayoutParams(layoutParams);
            reusableView.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutParams));
            reusableView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) reusableView.getTag();
        }

        // Stores the position on the navigation area as a tag, as well as capturing it in the
        // click listener.
        viewHolder.rl_navi.setTag(position);
        // Numbers the card from 1, so position 0 shows 1. followed by the address. The distance
        // value is shown with the 千米 unit appended.
        viewHolder.tv_poiname.setText(position + 1 + "." + listInfo.get(position).getAddress());
        viewHolder.tv_distance.setText(listInfo.get(position).getDistance() + "千米");
        viewHolder.tv_address.setText(listInfo.get(position).getAddressDetail());
        // Replaced on every bind so a recycled card reports its current position. Taps made while
        // no callback is set are ignored.
        viewHolder.rl_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelect != null) {
                    onItemSelect.onItemClick(position);
                }
            }
        });
        return reusableView;
    }

    /**
     * Caches the card's child views in its tag so recycled cards skip the lookups.
     */
    static class ViewHolder {
        TextView tv_poiname, tv_distance, tv_address;
        RelativeLayout rl_navi;
        public RelativeLayout rl_root;
    }
}
