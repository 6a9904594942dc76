/*
 * Shows a grid of traffic pictures built from locally stored movie items. It also shows or hides
 * the activity's bottom bar as the user drags up or down. When Local.MODE equals 2003, initData
 * reads every item from CityTrafficDao and keeps only those whose rt is 1. It converts each into a
 * PicVideoEntity and hands the list to the grid adapter. Tapping a cell opens ShowLargePicActivity
 * with the whole list, the tapped position and the user's search GPS as a string.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.ShowLargePicActivity;
import com.belroria.roadleader.adapter.ImageAdapter;
import com.belroria.roadleader.dao.CityTrafficDao;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.view.GridViewWithHeaderAndFooter;
import com.belroria.roadleader.view.LoadingDialog;

import in.srain.cube.sub.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentImage extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {
    private static final String TAG = FragmentImage.class.getSimpleName();
    private static final int INIT = 0;
    private static final int REFRESH = 1;
    private static final int LOAD = 2;

    private Context mContext;
    private ArrayList<HighResEntity> resEntities;
    private LoadingDialog loadingDialog;
    private GridViewWithHeaderAndFooter gridView;
    private PtrClassicFrameLayout mPtrFrame;
    private User user;
    private ImageAdapter imageAdapter;
    private List<PicVideoEntity> trafficPicList;

    private View layout_bottom;
    private int status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pic_list, null);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_view);
        // The bottom bar belongs to the activity, not to this inflated layout, so its id must be
        // present in the host's view tree.
        layout_bottom = getActivity().findViewById(R.id.rl_bottom);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame);
        // Pull-to-refresh is switched off, so the grid only scrolls.
        mPtrFrame.setEnabled(false);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);

        user = RoadApplication.getInstance().mUser;
        // Reads the list passed under the "entity" extra of the activity's intent; a missing extra
        // yields null.
        resEntities = (ArrayList<HighResEntity>) getActivity().getIntent().getSerializableExtra("entity");
        initData();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The receiver gets the entire filtered list plus the tapped index, so it can page through
        // the neighbouring pictures.
        Intent intent = new Intent(mContext, ShowLargePicActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("location", GPSHelper.getGPSString(user.getSearchGps()));
        intent.putParcelableArrayListExtra("trafficPicList", (ArrayList<? extends Parcelable>) trafficPicList);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // For any other mode, trafficPicList and imageAdapter stay null and the grid has no
        // adapter.
        if (Local.MODE == 2003) {
            List<ItemMovie> list = CityTrafficDao.getAllList();
            trafficPicList = new ArrayList<>();
            if (list != null) {
                PicVideoEntity entity;
                for (ItemMovie m : list) {
                    entity = new PicVideoEntity(m.time, m.gps.toString(), m.as, m.as, m.street, m.u, m.tu);
                    entity.setDis(m.dis);
                    // Only items whose rt is exactly 1 are kept. Items are added in the order the
                    // DAO returns them, and a null list from the DAO gives an empty grid.
                    if (m.rt == 1) {
                        trafficPicList.add(entity);
                    }
                }
            }
            imageAdapter = new ImageAdapter(trafficPicList, mContext);
            gridView.setAdapter(imageAdapter);
        }
    }

    public float getMaxDis() {
        if (trafficPicList != null && trafficPicList.size() > 0) {
            // Returns the distance of the last kept entry in list order; it is 0 when the list is
            // empty or was never built.
            return trafficPicList.get(trafficPicList.size() - 1).getDis();
        }
        return 0;
    }

    private float lastY;
    /**
     * isFirst seeds lastY from the first event seen, even when that event is not ACTION_DOWN.
     * ACTION_UP sets it back to true, so each gesture starts fresh.
     */
    private boolean isFirst = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isFirst) {
            lastY = event.getY();
            isFirst = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //滑动开始, 执行一次
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: //滑动过程中，执行多次
                float moveY = event.getY();
                // Moves under 50 pixels are ignored and lastY is left unchanged, so small moves
                // add up. For example, with lastY at 300, a move to 260 is skipped, while a move
                // to 240 counts as upward and hides the bar.
                if (Math.abs(moveY - lastY) < 50) {
                    break;
                }
                // A smaller y means the finger moved up, which hides the bar; a larger y shows it
                // again. The visibility is only set when it actually changes.
                if (moveY < lastY) { //当前手指移动的y值小于上一次的y值，即往上滑动
                    if (layout_bottom.getVisibility() != View.INVISIBLE) {
                        layout_bottom.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                }
                lastY = moveY;
                break;
            case MotionEvent.ACTION_UP: //手指抬起
                lastY = event.getY();
                isFirst = true;
                break;
        }
        // Returning false leaves the event unconsumed, so the grid still scrolls and item clicks
        // still fire.
        return false;
    }
}
