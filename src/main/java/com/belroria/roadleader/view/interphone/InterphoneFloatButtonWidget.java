/*
 * Floating control column for the interphone screen: it inflates a layout of refresh, location,
 * exit, share and display-control buttons, passes every click to an optional listener, and spins
 * the refresh icon while a refresh is marked active. Exit, share and display-control start hidden.
 * Showing display-control builds a popup of three switches whose states are read from and written
 * back to SPUtils preferences and also passed to a second listener. The popup and its switches
 * exist only after setDisplayControlButtonVisibility(true) has run, so setTrafficPhotoShowing and
 * the display-control click rely on that call.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.sd.util.SPUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.AnimationUtil;
import com.belroria.roadleader.utils.DensityUtil;

/**
 * 对讲浮动按钮
 */

public class InterphoneFloatButtonWidget extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * View ids handed to the click listener, so callers can compare v.getId() against them.
     * Refresh is the id of the container, not of the icon.
     */
    public static final int CLICK_EVENT_REFRESH = R.id.interphone_refresh;
    public static final int CLICK_EVENT_LOCATION = R.id.interphone_location;
    public static final int CLICK_EVENT_EXIT = R.id.interphone_exit;
    public static final int CLICK_EVENT_SHARE = R.id.interphone_share;

    /**
     * Ids of the popup switches as they reach the switch listener through the CompoundButton
     * argument.
     */
    public static final int SWITCH_EVENT_ONLINE = R.id.displayControl_online;
    public static final int SWITCH_EVENT_LIVEROOM = R.id.displayControl_liveRoom;
    public static final int SWITCH_EVENT_PHOTO = R.id.displayControl_photo;

    private ImageView vRefreshIcon;
    private ImageView vExitIcon;
    private ImageView vShareIcon;
    private ImageView vDisplayControlIcon;
    private Switch vSwitchOnline;
    private Switch vSwitchLiveRoom;
    private Switch vSwitchPhoto;
    private PopupWindow vDisplayControlPanel;
    private RotateAnimation mRotateAnimation;
    private RelativeLayout rl_refresh;
    /**
     * Only records the last value passed to setRefreshing. The spin stops only when
     * setRefreshing(false) is called.
     */
    private boolean isRefreshing = false;

    public InterphoneFloatButtonWidget(Context context) {
        super(context);
        initWidget();
    }

    public InterphoneFloatButtonWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public InterphoneFloatButtonWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    private void initWidget() {
        // Inflated with attachToRoot false and then added, so the child gets layout params
        // generated by this LinearLayout.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_interphone_float_button, this, false);
        addView(v);
        initView(v);
        initData();
    }

    private void initView(View v) {
        // These lookups search this view's tree, which already holds v after addView. The refresh
        // icon sits inside the refresh container, and the container takes the click.
        vRefreshIcon = (ImageView) findViewById(R.id.interphone_refresh_icon);
        vExitIcon = (ImageView) findViewById(R.id.interphone_exit);
        vShareIcon = (ImageView) findViewById(R.id.interphone_share);
        vDisplayControlIcon = (ImageView) findViewById(R.id.interphone_displayControl);
        rl_refresh = (RelativeLayout) v.findViewById(R.id.interphone_refresh);
        {
            // Callers reveal these through the matching set...Visibility methods.
            vExitIcon.setVisibility(View.GONE);//默认隐藏
            vShareIcon.setVisibility(View.GONE);
            vDisplayControlIcon.setVisibility(View.GONE);
        }
        {
            vExitIcon.setOnClickListener(this);
            vShareIcon.setOnClickListener(this);
            vDisplayControlIcon.setOnClickListener(this);
            // Refresh and location are the only buttons that are visible and clickable from the
            // start.
            v.findViewById(R.id.interphone_refresh).setOnClickListener(this);
            v.findViewById(R.id.interphone_location).setOnClickListener(this);
        }
    }

    private void initSwitchPopuoWindow() {
        // Inflated with no parent because the PopupWindow hosts it.
        View popupV = LayoutInflater.from(getContext()).inflate(R.layout.widget_interphone_channel_switch, null, false);
        // The panel has a fixed size of 160 x 100 dp, converted to pixels for the current density.
        vDisplayControlPanel = new PopupWindow(DensityUtil.dip2px(getContext(), 160), DensityUtil.dip2px(getContext(), 100));
        vDisplayControlPanel.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_white));
        // Lets the panel react to touches outside its bounds, which together with the background
        // allows a tap outside to dismiss it.
        vDisplayControlPanel.setOutsideTouchable(true);
        vDisplayControlPanel.setContentView(popupV);
        {//设置开关状态
            vSwitchOnline = (Switch) popupV.findViewById(R.id.displayControl_online);
            vSwitchLiveRoom = (Switch) popupV.findViewById(R.id.displayControl_liveRoom);
            vSwitchPhoto = (Switch) popupV.findViewById(R.id.displayControl_photo);
            // Stored defaults are online on, live room off and photo off. Checked states are set
            // before the listeners are attached, so restoring them neither writes preferences back
            // nor fires the switch listener.
            vSwitchOnline.setChecked(SPUtils.getBoolean(getContext(), "channel_display_online", true));
            vSwitchLiveRoom.setChecked(SPUtils.getBoolean(getContext(), "channel_display_liveroom", false));
            vSwitchPhoto.setChecked(SPUtils.getBoolean(getContext(), "channel_display_photo", false));
        }
        {
            vSwitchOnline.setOnCheckedChangeListener(this);
            vSwitchLiveRoom.setOnCheckedChangeListener(this);
            vSwitchPhoto.setOnCheckedChangeListener(this);
        }
    }

    private void initData() {
        // Built once here and reused each time a refresh starts.
        mRotateAnimation = AnimationUtil.rotateAnimation(500, -1);
    }

    private OnInterphoneFloatButtonClickListener onInterphoneFloatButtonClickListener;
    private OnInterphoneDisplaySwitchCheckChangeListener onInterphoneDisplaySwitchCheckChangeListener;

    @Override
    public void onClick(View v) {
        // Only display-control and refresh are handled here. After that, every click, these two
        // included, goes on to the listener.
        switch (v.getId()) {
            case R.id.interphone_displayControl://显示/隐藏 控制面板
                // Toggles the panel. The panel is non-null here because the icon only becomes
                // visible through setDisplayControlButtonVisibility(true), which builds it.
                if (vDisplayControlPanel.isShowing()) {
                    vDisplayControlPanel.dismiss();
                } else {
                    // The offsets place the panel to the right of the icon with an 8 dp gap, its
                    // top level with the icon's top. For example, a 48 px icon at density 2 gives
                    // xoff 48 + 16 = 64 px and yoff -48 px, which lifts the panel from below the
                    // icon up to its top edge.
                    vDisplayControlPanel.showAsDropDown(vDisplayControlIcon, vDisplayControlIcon.getWidth() + DensityUtil.dip2px(getContext(), 8), -vDisplayControlIcon.getHeight());
                }
                break;
            // Starts the spin. The owner must call setRefreshing(false) when the refresh ends.
            case R.id.interphone_refresh:
                setRefreshing(true);
                break;
        }
        if (onInterphoneFloatButtonClickListener != null) {
            onInterphoneFloatButtonClickListener.onInterphoneFloatButtonClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch saves to its own preference key, then the listener receives the switch view
        // and its new state.
        switch (buttonView.getId()) {
            case R.id.displayControl_online:
                SPUtils.putBoolean(getContext(), "channel_display_online", isChecked);
                break;
            case R.id.displayControl_liveRoom:
                SPUtils.putBoolean(getContext(), "channel_display_liveroom", isChecked);
                break;
            case R.id.displayControl_photo:
                SPUtils.putBoolean(getContext(), "channel_display_photo", isChecked);
                break;
        }
        if (onInterphoneDisplaySwitchCheckChangeListener != null) {
            onInterphoneDisplaySwitchCheckChangeListener.onInterphoneDisplaySwitchCheckChange(buttonView, isChecked);
        }
    }

    public void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
        if (isRefreshing) {
            // Clearing first restarts the animation from the beginning if refresh is set again
            // while already spinning.
            vRefreshIcon.clearAnimation();
            vRefreshIcon.startAnimation(mRotateAnimation);
        } else {
            vRefreshIcon.clearAnimation();
        }
    }

    public void setExitButtonVisibility(boolean isVisibility) {
        if (isVisibility) {
            vExitIcon.setVisibility(VISIBLE);
        } else {
            vExitIcon.setVisibility(GONE);
        }
    }

    public void setShareButtonVisibility(boolean isVisibility) {
        if (isVisibility) {
            vShareIcon.setVisibility(VISIBLE);
        } else {
            vShareIcon.setVisibility(GONE);
        }
    }

    /**
     * Hides the whole refresh container, the icon and the click target together.
     */
    public void setRefreshButtonVisibility(boolean isVisibility) {
        if (isVisibility) {
            rl_refresh.setVisibility(VISIBLE);
        } else {
            rl_refresh.setVisibility(GONE);
        }
    }

    public void setDisplayControlButtonVisibility(boolean isVisibility) {
        if (isVisibility) {
            vDisplayControlIcon.setVisibility(VISIBLE);
            // Each call with true builds a fresh panel and switches, rereading their states from
            // preferences.
            initSwitchPopuoWindow();
        } else {
            vDisplayControlIcon.setVisibility(GONE);
        }
    }

    public void setTrafficPhotoShowing(boolean isShow) {
        // Requires the panel to have been built. If the value differs, setChecked triggers
        // onCheckedChanged, so the new state is saved and passed on like a user toggle.
        vSwitchPhoto.setChecked(isShow);
    }

    public int getDisplayControlButtonVisibility() {
        // Returns a View visibility constant. This class itself only ever sets VISIBLE or GONE on
        // the icon.
        return vDisplayControlIcon.getVisibility();
    }

    public void setOnInterphoneFloatButtonClickListener(OnInterphoneFloatButtonClickListener l) {
        onInterphoneFloatButtonClickListener = l;
    }

    public void setOnInterphoneDisplaySwitchCheckChangeListener(OnInterphoneDisplaySwitchCheckChangeListener l) {
        onInterphoneDisplaySwitchCheckChangeListener = l;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public interface OnInterphoneFloatButtonClickListener {
        void onInterphoneFloatButtonClick(View v);
    }

    public interface OnInterphoneDisplaySwitchCheckChangeListener {
        void onInterphoneDisplaySwitchCheckChange(View v, boolean isChecked);
    }
}
