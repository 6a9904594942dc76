/*
 * Shows one image banner from a MsgBean and passes that bean to a registered OnClickListener when
 * the image is tapped. setMsgBean must be called before the view is created, because onCreateView
 * reads the image URL from the bean without a null check.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ViewpagerNewsEntity;

public class IndexLogoFragment extends Fragment {
    private Context context;
    private ViewpagerNewsEntity.MsgBean msgBean;
    public OnClickListener onClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setMsgBean(ViewpagerNewsEntity.MsgBean data) {
        this.msgBean = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.item_logo , null , false);
        SimpleDraweeView iv_fm_logo = (SimpleDraweeView) view.findViewById(R.id.iv_fm_logo);

        // The SimpleDraweeView loads the image itself from the bean's URL string.
        iv_fm_logo.setImageURI(msgBean.getImgurl());
        iv_fm_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (onClickListener != null) {
                    onClickListener.onClick(msgBean);
                }
            }
        });

        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callback that receives the bean behind the tapped image, not the view.
     */
    public interface OnClickListener {
        void onClick(ViewpagerNewsEntity.MsgBean msgBean);
    }
}
