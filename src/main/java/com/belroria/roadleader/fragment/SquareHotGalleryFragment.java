/*
 * Shows one image tile for a single entity, either a CityCamEntity or a J_Friend, that is handed
 * in through setmEntityPara before the view is built. onCreate picks the Context, onCreateView
 * uses the entity's type to build the view, load its image URL from getUrl and set a click handler
 * that starts the matching live activity. onDestroy clears the view and drops every held
 * reference.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.live.J_LiveRoom;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.MainActivity;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.utils.LogUtils;

public class SquareHotGalleryFragment extends Fragment {
    private static final String TAG = "SquareHotGalleryFragment";
    /**
     * Decides the layout, the image URL and the click target. Only CityCamEntity and J_Friend
     * produce content.
     */
    private Object mEntityPara;
    private Context mContext;
    private Fragment parentFragment;
    /**
     * Assigned only in the J_Friend branch of onCreateView, so onDestroy has it to release only in
     * that case.
     */
    private SimpleDraweeView imageView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the hosting activity is a MainActivity it becomes the context. Otherwise the parent
        // fragment's activity is used, which stays null when there is no parent fragment.
        FragmentActivity mGetActivity = getActivity();
        FragmentActivity mGetParentActivity;
        mGetParentActivity = null;

        parentFragment = getParentFragment();
        if (parentFragment != null) {
            mGetParentActivity = parentFragment.getActivity();
        }
        // Outside MainActivity, use the parent fragment's activity as context
        if (!(mGetActivity instanceof MainActivity)) {
            mGetActivity = mGetParentActivity;
        }
        mContext = mGetActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;

        // Placeholder, failure and real images all share ic_video_default and center-crop, so a
        // tile keeps its look while loading and after a failed load.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        if (mEntityPara instanceof CityCamEntity) {
            // A from value of 1 picks the city layout; any other value, such as 0 or 2, picks the
            // high layout.
            if (((CityCamEntity) mEntityPara).from == 1) {
                view = inflater.inflate(R.layout.layout_city_video, null);
            } else {
                view = inflater.inflate(R.layout.layout_high_video, null);
            }
            SimpleDraweeView simpleDraweeView = ((SimpleDraweeView) view.findViewById(R.id.drawer_layout));
            simpleDraweeView.setHierarchy(hierarchy);
            simpleDraweeView.setImageURI(getUrl());
            // The whole inflated layout takes the tap, not just the image inside it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, RoadLiveActivity.class);
                    intent.putExtra("data", (CityCamEntity) mEntityPara);
                    mContext.startActivity(intent);
                }
            });
        } else if (mEntityPara instanceof J_Friend) {
            // For a J_Friend the tile is a bare SimpleDraweeView built in code, with no layout
            // inflated.
            imageView = new SimpleDraweeView(mContext);
            imageView.setHierarchy(hierarchy);
            imageView.setImageURI(getUrl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The friend's room id travels under the key "roomid".
                    mContext.startActivity(new Intent(mContext, J_LiveRoom.class).putExtra("roomid", ((J_Friend) mEntityPara).getRoom_id()));
                }
            });
            view = imageView;
        } else {
            // Any other entity type, or none at all, returns the imageView field as it stands at
            // this point.
            view = imageView;
        }

        return view;
    }

    /**
     * 获取地址，Object  {@link CityCamEntity }{@link J_Friend}均适用，其它不适用
     *
     * @return Url地址
     */
    @Nullable
    private String getUrl() {
        // The result is null for a null entity, for any other type, or when a getter throws. The
        // exception is logged and not rethrown.
        String url = null;
        if (mEntityPara == null) return null;
        try {
            if (mEntityPara instanceof CityCamEntity) {
                url = ((CityCamEntity) mEntityPara).getMapurl();
            } else if (mEntityPara instanceof J_Friend) {
                url = ((J_Friend) mEntityPara).getIndex_img();
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"getUrl Exception!",e);
        }

        return url;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG,"onDestroy");
        // The drawable and listener are cleared before the field is dropped, so the view no longer
        // holds the image or the listener that reaches this fragment.
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setOnClickListener(null);
        }
        imageView = null;
        mEntityPara = null;
        mContext = null;
        parentFragment = null;
    }

    /**
     * Takes effect on the view only if called before onCreateView. The click handlers read the
     * field when tapped, so a later call changes what they send.
     */
    public void setmEntityPara(Object mEntityPara) {
        this.mEntityPara = mEntityPara;
    }
}
