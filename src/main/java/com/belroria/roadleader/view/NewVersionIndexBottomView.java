/*
 * Bottom card that shows one road event on the map. Each of the three constructors inflates the
 * same event layout, caches its child views in fields and pins the layout to the bottom of this
 * RelativeLayout. setData then binds a MapEntity to those cached views: the icon and label come
 * from its type, one of two layouts comes from its sclass, and the thumbnail's visibility comes
 * from tu. setData can be called again on the same instance to show another event, and every
 * constructor runs initView first, so the fields are never null when setData runs.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.LargerImgVideoActivity;
import com.belroria.roadleader.bean.MapEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.util.Date;

public class NewVersionIndexBottomView extends RelativeLayout {

    private Context  mContext;
    private ImageView  iv_tip_type;
    private TextView  tv_tip_name;

    private TextView  tv_tip_help;
    private TextView  tv_content;

    private TextView tv_official_location;

    private TextView  tv_report_error;
    private TextView  tv_report_useful;

    private SimpleDraweeView  sdv_img_comment;
    private TextView  tv_official;
    private TextView  tv_friend_loc;
    private LinearLayout  ll_friend;
    private TextView  tv_time;
    private LinearLayout  ll_official;

    private ImageView  iv_reward;
    private LinearLayout  ll_tip_type;
    private View view;
    /**
     * Returns the entity passed to the most recent setData call, or null if setData has not been
     * called.
     */
    public MapEntity getMapEntity() {
        return mapEntity;
    }

    private MapEntity  mapEntity;

    public NewVersionIndexBottomView(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }

    public NewVersionIndexBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }

    public NewVersionIndexBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        initView();
    }
    private void initView() {
     // The layout is inflated with a null root, so its own root layout params are dropped; the
     // params built below give it full width, wrapped height, horizontal centering and a bottom
     // anchor.
     view	= LayoutInflater.from(mContext).inflate(R.layout.layout_map_event, null);
        iv_tip_type = (ImageView) view.findViewById(R.id.iv_tip_type);
        tv_tip_name = (TextView) view.findViewById(R.id.tv_tip_name);
        tv_tip_help = (TextView) view.findViewById(R.id.tv_tip_help);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        ll_tip_type = (LinearLayout) view.findViewById(R.id.ll_tip_type);
        iv_reward = (ImageView) view.findViewById(R.id.iv_reward);
        tv_report_error = (TextView) view.findViewById(R.id.tv_report_error);
        tv_report_useful = (TextView) view.findViewById(R.id.tv_report_useful);
        sdv_img_comment = (SimpleDraweeView) view.findViewById(R.id.sdv_img_comment);
        tv_official = (TextView) view.findViewById(R.id.tv_official);
        tv_friend_loc = (TextView) view.findViewById(R.id.tv_friend_loc);
        ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        ll_official = (LinearLayout) view.findViewById(R.id.ll_official);
        tv_official_location = (TextView) view.findViewById(R.id.tv_official_location);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(view, layoutParams);
    }
    /**
     * bean -> view
     * @param mapEntity
     */
    public void setData(final MapEntity mapEntity) {
        this.mapEntity=mapEntity;
        // These defaults apply when the type is outside 1 to 7, so an unknown type is shown with
        // the accident icon and label.
        int resID = R.drawable.icon_new_version_accident_tip;
        String name = "事故";
        switch (mapEntity.getType()) {
            case 1:
                resID = R.drawable.icon_new_version_accident_tip;
                name = "事故";
                break;
            case 2:
                resID = R.drawable.icon_new_version_construction_tip;
                name = "施工";
                break;
            case 3:
                resID = R.drawable.icon_new_version_traffic_jam_tip;
                name = "拥堵";
                break;
            case 4:
                resID = R.drawable.icon_new_version_water_tip;
                name = "积水";
                break;
            case 5:
                resID = R.drawable.icon_new_version_road_closure_tip;
                name = "封路";
                break;
            case 6:

                resID = R.drawable.icon_new_version_slow_tip;
                name = "缓行";
                break;
            case 7:
                // Type 7 uses the camera icon but sets the same label text as type 1.
                resID = R.drawable.icon_new_version_cam;
                name = "事故";
                break;
        }

        iv_tip_type.setImageResource(resID);
        tv_tip_name.setText(name);
        tv_tip_help.setText("帮助了" + mapEntity.getHp() + "人");
        sdv_img_comment.setImageURI(mapEntity.getTu());
        tv_report_error.setText("信息有误（" + mapEntity.getWr() + "）");
        tv_report_useful.setText("有用（" + mapEntity.getUs() + "）");
        tv_content.setText(mapEntity.getSm());
        // An sclass of 2 selects the official layout, which shows loc as the official location and
        // sm as the content. Every other value selects the friend layout, which shows sr as the
        // friend location and replaces the content set above with loc.
        if(mapEntity.getSclass()==2){
            ll_friend.setVisibility(View.GONE);
            tv_official.setVisibility(View.VISIBLE);
            tv_friend_loc.setVisibility(View.GONE);
            tv_official_location.setVisibility(View.VISIBLE);
            tv_official_location.setText(mapEntity.getLoc());
            tv_content.setText(mapEntity.getSm());
        }else{
            ll_friend.setVisibility(View.VISIBLE);
            tv_official.setVisibility(View.GONE);
            tv_friend_loc.setVisibility(View.VISIBLE);
            tv_official_location.setVisibility(View.GONE);
            tv_friend_loc.setText(mapEntity.getSr());
            tv_content.setText(mapEntity.getLoc());
        }

        // The entity time is in seconds, so it is scaled to milliseconds before it is subtracted
        // from the current clock. For example, a time of 1,000 and a clock of 1,060,000 ms pass
        // 60,000 ms of elapsed time to formatChatTime, and the result gets the ago suffix.
        tv_time.setText(DateUtil.formatChatTime(new Date().getTime() - mapEntity.getTime() * 1000L) + "前");

        // The thumbnail is loaded from tu, but a tap opens the larger viewer with u as its url
        // extra.
        if (StringUtils.isValid(mapEntity.getTu())) {
            sdv_img_comment.setVisibility(View.VISIBLE);
            sdv_img_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LargerImgVideoActivity.class);
                    intent.putExtra("url", mapEntity.getU());
                    mContext.startActivity(intent);
                }
            });
        }else {
            // INVISIBLE, unlike GONE, keeps the image's space in the layout. The listener is
            // cleared so that, after a rebind, a tap cannot open the previous event's media.
            sdv_img_comment.setVisibility(View.INVISIBLE);
            sdv_img_comment.setOnClickListener(null);
        }

        // Even an empty listener makes the card clickable, so taps on it are consumed instead of
        // reaching views behind it.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
