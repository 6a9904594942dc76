/*
 * Shows one radio host image as a rounded picture through a Fresco SimpleDraweeView. The image URI
 * comes from setHostPicUrl, which must be called before the view is built, and it survives
 * recreation through the saved instance state.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.view.AnimationLoadingDrawable;

/**
 * 电台  图文
 */

public class FmHostPicFragment extends Fragment {
    private Context context;
    private String picEntity;
    private static final String KEY_PIC_ENTITY = "pic_entity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A URI already set through setHostPicUrl takes priority over the saved one. The saved
        // value is read only when none was set.
        if (picEntity == null && savedInstanceState != null) {
            picEntity = savedInstanceState.getString(KEY_PIC_ENTITY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PIC_ENTITY, picEntity);
    }

    public void setHostPicUrl(String entity) {
        picEntity = entity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // With a null root, the layout_ attributes on the inflated root are not applied. The
        // parent applies its own defaults when the view is attached.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_fm_pager, null, false);
        SimpleDraweeView img = (SimpleDraweeView) itemView.findViewById(R.id.iv_host);
        RoundingParams roundingParams = new RoundingParams();
        // Corner radius is 5 dp converted to pixels for the current screen density.
        roundingParams.setCornersRadius(dpToPx(5));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // An animated loading drawable shows while the image loads, and the same default image
        // serves as both placeholder and failure image.
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(context))
                .setFailureImage(R.drawable.ic_img_default)
                .setPlaceholderImage(R.drawable.ic_img_default)
                .build();
        hierarchy.setRoundingParams(roundingParams);
        img.setHierarchy(hierarchy);
        // If picEntity is still null, no URI is set, so the placeholder remains.
        img.setImageURI(picEntity);
        return itemView;
    }

    /**
     * Converts dp to pixels with the display density and truncates the result. At density 1.5, 5
     * dp gives 7.5, which becomes 7 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getContext().getResources().getDisplayMetrics()
        );
    }

}
