/*
 * Shows one page of a gallery: a rounded thumbnail for the entity given through setmEntityPara,
 * which opens a viewer when clicked. A CityCamEntity gets an inflated layout whose click starts
 * RoadLiveActivity with the whole camera list, this page's position and the type. A J_Friend gets
 * a bare SimpleDraweeView whose click posts LeaveChannelEvent and then opens J_LiveRoom for its
 * room id. The setters must be called before onCreateView, which reads the entity, list, position
 * and type when it builds the view. onDestroy drops the view, entity, context and parent
 * references.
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
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.live.J_LiveRoom;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.bean.LeaveChannelEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class IndexGalleryFragment extends Fragment {
    private Context mContext;
    private SimpleDraweeView imageView;
    private Object mEntityPara;
    /**
     * position and type are only passed on as intent extras to RoadLiveActivity.
     */
    private int position;
    private int type;
    private Fragment parentFragment;
    private ArrayList<CityCamEntity> camEntityArrayList;

    private static final String TAG = "SquareHotGalleryFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is the host activity when that is a CityTrafficMainActivity. Otherwise it is
        // the parent fragment's activity, or null when there is no parent fragment.
        FragmentActivity mGetActivity = getActivity();
        FragmentActivity mGetParentActivity = null;
        parentFragment = getParentFragment();
        if (parentFragment != null) {
            mGetParentActivity = parentFragment.getActivity();
        }
        if (mGetActivity instanceof CityTrafficMainActivity) {
            this.mContext = mGetActivity;
        } else {
            this.mContext = mGetParentActivity;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCamEntityArrayList(ArrayList<CityCamEntity> camEntityArrayList, int type) {
        this.camEntityArrayList = camEntityArrayList;
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View eView = null;
        // The placeholder and failure image are the same default drawable, with 20-pixel rounded
        // corners and center-crop scaling throughout.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setRoundingParams(RoundingParams.fromCornersRadius(20f))
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)

                .build();

        // The entity's runtime type picks the layout and the click target.
        if (mEntityPara instanceof CityCamEntity) {
            eView = inflater.inflate(R.layout.layout_city_video, null);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) eView.findViewById(R.id.drawer_layout);
            simpleDraweeView.setHierarchy(hierarchy);
            simpleDraweeView.setImageURI(getUrl());
            eView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RoadLiveActivity.class);
                    intent.putExtra("list", camEntityArrayList);
                    intent.putExtra("position", position);
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });
        } else if (mEntityPara instanceof J_Friend) {
            imageView = new SimpleDraweeView(mContext);
            imageView.setHierarchy(hierarchy);
            imageView.setImageURI(getUrl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is posted before the live room is started.
                    EventBus.getDefault().post(new LeaveChannelEvent());
                    mContext.startActivity(new Intent(mContext, J_LiveRoom.class).putExtra("roomid",((J_Friend) mEntityPara).getRoom_id()));
                }
            });
            eView = imageView;
        } else {
            eView = imageView;
        }
        return eView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        LogUtils.d(TAG, "onDestroy");

        // Only a J_Friend view is held in imageView, so only that view's image and click listener
        // are released here.
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setOnClickListener(null);
        }
        imageView = null;
        mEntityPara = null;
        mContext = null;
        parentFragment = null;
    }

    public void setmEntityPara(Object mEntityPara) {
        this.mEntityPara = mEntityPara;
    }

    @Nullable
    private String getUrl() {
        String url = null;
        try {
            if (mEntityPara == null) {

            } else {
                if (mEntityPara instanceof CityCamEntity) {
                    url = ((CityCamEntity) mEntityPara).getTu();
                } else if (mEntityPara instanceof J_Friend) {
                    url = ((J_Friend) mEntityPara).getIndex_img();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getUrl Exception!", e);
        }
        return url;
    }

}
