/*
 * Holds the views of one car info card for CarInfoAdapter. The constructor looks each view up by
 * id and tags the item view with the holder. It then sizes the card to 70% of the screen width and
 * full height, applying the same values to the root layout and, as FancyCoverFlow params, to the
 * item view itself.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.view.VideoViewWithProgress;

class CarInfoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Filled from the R.id.tv_speed view. CarInfoAdapter writes the speed with a "km/h" suffix
     * into it.
     */
    TextView tv_as;
    TextView tv_address;
    TextView tv_distance;
    ImageView iv_play;
    RelativeLayout rl_root;
    LinearLayout rl_address;
    RelativeLayout rl_view;
    ProgressBar pb_loading;
    RelativeLayout rl_videoView;
    RelativeLayout rl_error;
    SimpleDraweeView drawer_layout;
    VideoViewWithProgress viewVideo;

    public CarInfoViewHolder(View view) {
        super(view);
        // The tag lets code that holds only the item view get this holder back.
        itemView.setTag(this);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        drawer_layout = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        tv_as = (TextView) view.findViewById(R.id.tv_speed);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        rl_address = (LinearLayout) view.findViewById(R.id.rl_address);
        rl_view = (RelativeLayout) view.findViewById(R.id.rl_view);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        rl_videoView = (RelativeLayout) view.findViewById(R.id.rl_videoView);
        viewVideo = (VideoViewWithProgress) view.findViewById(R.id.viewVideo);
        rl_error = (RelativeLayout) view.findViewById(R.id.rl_error);

        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a 1080 px wide screen gives a width of 756, matching
        // CarInfoAdapter.getItemStdWidth.
        int w = (int) (RoadApplication.displayMetrics.widthPixels * 0.7);

        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = w;

        rl_root.setLayoutParams(lp);
        // The adapter inflates the layout with a null parent, so the item view has no params of
        // its own. Here it receives FancyCoverFlow params built from lp.
        view.setLayoutParams(new FancyCoverFlow.LayoutParams(lp) );
    }
}
