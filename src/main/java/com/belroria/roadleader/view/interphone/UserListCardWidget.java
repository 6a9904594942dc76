/*
 * Shows a popup listing the users of a map cluster. The host passes a list and a reference point
 * to setClusterItems, then calls show with an anchor to place the card below it. Tapping a row
 * hands that item to the registered listener, while a tap on the widget outside the list dismisses
 * it. The adapter is created on first use and refilled in place afterwards.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.map.ClusterItem;

import java.util.ArrayList;
import java.util.List;

public class UserListCardWidget extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView vList;

    private UserListCardAdapter mUserListCardAdapter;

    private OnUserListCardItemClickListener onUserListCardItemClickListener;

    private LinearLayout vCardContainer;

    public UserListCardWidget(Context context) {
        super(context);
        initView();
        initData();
    }

    public UserListCardWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
    }

    public UserListCardWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initData();
    }

    private void initView() {
        View userListCardView = LayoutInflater.from(getContext()).inflate(R.layout.widget_user_list_card, null, false);
        vCardContainer = (LinearLayout) userListCardView.findViewById(R.id.userListCard_card);
        vList = (ListView) userListCardView.findViewById(R.id.userListCard_list);
        vList.setOnItemClickListener(this);
        addView(userListCardView);
        // Clicks on the widget itself, outside the list rows, reach onClick and dismiss it.
        setOnClickListener(this);
    }

    private void initData() {

    }

    public void setClusterItems(LatLng userLatLng, final List<ClusterItem> clusterItems) {
        // The adapter is built on the first call only, so the userLatLng passed on later calls is
        // not used for distances.
        if (mUserListCardAdapter == null) {
            mUserListCardAdapter = new UserListCardAdapter(getContext(), new ArrayList<ClusterItem>(), userLatLng);
            vList.setAdapter(mUserListCardAdapter);
        }
        // The old rows are always cleared, so a null or empty list leaves the card with no rows.
        mUserListCardAdapter.clear();
        if (clusterItems != null && clusterItems.size() > 0) {
            mUserListCardAdapter.addAll(clusterItems);
            vList.setAdapter(mUserListCardAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onUserListCardItemClickListener != null) {
            // The listener receives the ClusterItem held by the adapter at the clicked position.
            onUserListCardItemClickListener.onUserListCardItemClick(mUserListCardAdapter.getItem(position));
        }
    }

    /**
     * The card is centered on anchorX using its current width and placed below anchorY by 24
     * passed through DensityUtil.dip2px. For example, anchorX 500 and a width of 300 give x 350.
     */
    public void show(int anchorX, int anchorY) {
        setVisibility(VISIBLE);
        vCardContainer.setX(anchorX-vCardContainer.getWidth()/2);
        vCardContainer.setY(anchorY + DensityUtil.dip2px(getContext(), 24));
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Any click on the widget outside the list hides it.
        dismiss();
    }

    public interface OnUserListCardItemClickListener {
        void onUserListCardItemClick(ClusterItem item);
    }

    public void setOnUserListCardItemClickListener(OnUserListCardItemClickListener onUserListCardItemClickListener) {
        this.onUserListCardItemClickListener = onUserListCardItemClickListener;
    }
}
