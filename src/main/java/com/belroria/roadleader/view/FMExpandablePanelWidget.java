/*
 * Builds an FM panel that shows either a station program or a live room. It displays an avatar, a
 * name, a count, a tips button and a strip of listener avatars, and it reacts to taps on each of
 * them. The hosting screen fills the panel through setFMPanel for a station or setLivePanel for a
 * live room. setLivePanel also keeps the host's friend record, which the follow button later sends
 * to the server. Listener avatars arrive through setFriendsInfos, addFriend and removeFriend,
 * which update both the header strip and a local list that is later handed to the listener list
 * screen. During a live show a Chronometer counts up from the room's start time and re-chooses its
 * format on each tick.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_FriendOperate;
import com.sd.http.protocol.J_IProtocol;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.NewFMActivity;
import com.belroria.roadleader.activity.FMListenerListActivity;
import com.belroria.roadleader.activity.NearFriendsActivity;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.FMRoomBean;
import com.belroria.roadleader.bean.ProgramBean;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.FmInfoEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.JoinFmRoomNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.FmLiveUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FMExpandablePanelWidget extends LinearLayout
    implements View.OnClickListener {

    public static final String TAG = FMExpandablePanelWidget.class.getSimpleName();

    /**
     * Strip of listener avatars. It receives the same objects that are kept in mFriendEntities,
     * and a tap on it opens the listener list.
     */
    private HeaderListLayout rv_header;
    private TextView tv_host_name, tv_focus_num, tv_tips;
    private TextView tv_focus;
    private ImageView iv_like, iv_list, iv_capture;
    private OnFMPanelClickedListener onFMPanelClickedListener;
    private Context context;
    private SimpleDraweeView sdv_host_header;
    private LinearLayout ll_online_listener, ll_chronometer;
    private Chronometer chronometer;
    private ImageView iv_dot_chronometer;
    /** 听众列表 */
    private ArrayList<FriendEntity> mFriendEntities = new ArrayList<>();

    /** FM节目状态 */
    private int state = 1;
    /** User Model 类 */
    private User mUser;

    /**
     * Host record taken from the live room in setLivePanel. The follow request sends it, and its
     * is_gz flag ("1" followed, "2" not followed) is rewritten after each successful request.
     */
    private J_Friend j_friend;
    /**
     * Follow operation code for the next request: 1 follows and 2 unfollows. A tap sets it from
     * the button's selected state, and the success callback flips it again.
     */
    private int type;
    private J_Usr mJUser;
    private FmLiveUtil fmLiveUtil;
    private boolean isLiving;
    List<ProgramBean> list = new ArrayList<>();
    private List<ProgramBean> programList;
    /**
     * Whether the viewer is the live host. setShowMode reads it to decide whether to hide the
     * follow button.
     */
    private boolean is_host;
    private DialogHostInfo dialogHostInfo;
    private ValueAnimator mWaveAnimator;
    /**
     * Popup opened by the tips button. setFMPanel builds it with the program list and setLivePanel
     * with the chat topic. It stays null until one of those two methods runs.
     */
    private ShowTipsView showTipsView;

    public FMExpandablePanelWidget(Context context) {
        super(context);

        this.context = context;
        initWidget();
    }

    public FMExpandablePanelWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWidget();
    }

    public FMExpandablePanelWidget(Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWidget();
    }

    public static final int MODE_FM_HOST = 1;
    public static final int MODE_FM_LISTENER = 2;

    private void initWidget() {
        // Inflating with attachToRoot false and then calling addView makes the layout's root the
        // single child of this LinearLayout.
        final View widgetView = LayoutInflater.from(getContext())
            .inflate(R.layout.view_fm_expandable_panel, this, false);
        addView(widgetView);
        initView(widgetView);
        initData();
    }

    private void initData() {
    }

    private void initView(final View widgetView) {
        rv_header = (HeaderListLayout) widgetView.findViewById(R.id.rv_header);
        tv_host_name = (TextView) widgetView.findViewById(R.id.tv_host_name);
        tv_focus = (TextView) widgetView.findViewById(R.id.tv_focus);
        tv_focus_num = (TextView) widgetView.findViewById(R.id.tv_focus_num);
        iv_like = (ImageView) widgetView.findViewById(R.id.iv_like);
        iv_list = (ImageView) widgetView.findViewById(R.id.iv_list);
        ll_online_listener = (LinearLayout) widgetView
            .findViewById(R.id.ll_online_listener);
        // This id must match the sdv_host_seader case in onClick, or taps on the avatar will not
        // open the host dialog.
        sdv_host_header = (SimpleDraweeView) widgetView.findViewById(R.id.sdv_host_seader);
        ll_chronometer = (LinearLayout) widgetView.findViewById(R.id.ll_chronometer);
        chronometer = (Chronometer) widgetView.findViewById(R.id.chronometer);
        iv_dot_chronometer = (ImageView) widgetView.findViewById(R.id.iv_dot_chronometer);
        tv_tips = (TextView) widgetView.findViewById(R.id.tv_tips);
        iv_capture = (ImageView) widgetView.findViewById(R.id.iv_capture);
        iv_like.setOnClickListener(this);
        tv_focus.setOnClickListener(this);
        rv_header.setOnClickListener(this);
        tv_tips.setOnClickListener(this);
        iv_capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sdv_host_header.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_tips:
                // showTipsView is assigned only in setFMPanel and setLivePanel. Before either
                // runs, a tap shows a toast saying the program info is empty.
                if(showTipsView!=null){
                    showTipsView.show();
                }else {
                    ToastUtils.showStringToast(getContext(),"节目单信息为空！");
                }
                break;
            case R.id.sdv_host_seader:

                LogUtils.d("TAG","dialogHostInfo: " +dialogHostInfo);
                // The isShowing check keeps repeated taps from opening the host dialog a second
                // time.
                if(dialogHostInfo!=null&&!dialogHostInfo.isShowing()){
                    dialogHostInfo.show();
                }

                break;
            case R.id.rv_header_interphone:

                getContext().startActivity(new Intent(getContext(), NearFriendsActivity.class));

                break;
            case R.id.tv_focus:
                // The follow request is sent only when a panel listener is registered, although
                // this path never calls that listener.
                if (onFMPanelClickedListener != null) {
                        // An unselected button sends type 1 (follow) and a selected one sends type
                        // 2 (unfollow).
                        if(!v.isSelected()){
                            type = 1;
                        }else {
                            type = 2;
                        }
                        // j_friend is set by setLivePanel. Without it there is no host to follow,
                        // so the tap ends with a toast and nothing is sent.
                        if (j_friend == null) {
                            ToastUtils.showStringToast(getContext(), "未获取到主持人信息");
                            return;
                        }
                        J_ClientApi.get().makeRequest(
                            new J_FriendOperate(type, j_friend).tag(getContext()),
                            new J_Callback<Object>() {
                                @Override
                                public <T> void onSuccess(J_IProtocol j_iProtocol,
                                    String response) {
                                    LogUtils.d(TAG, "response: " + response);
                                    // The branch follows the type of the request just sent. Both
                                    // branches then flip type, is_gz and the selected state, so
                                    // the next tap sends the opposite operation.
                                    if (type == 1) {
                                        // After a follow the button is hidden, just as
                                        // setLivePanel hides it when is_gz is "1". Its style is
                                        // still switched to the followed look.
                                        tv_focus.setVisibility(GONE);
                                        tv_focus.setBackgroundResource(
                                            R.drawable.round_bg_focus_al);
                                        tv_focus.setText("已关注");
                                        tv_focus.setTextColor(
                                            context.getResources().getColor(R.color.gz_red));
                                        type = 2;
                                        j_friend.setIs_gz("1");
                                        tv_focus.setSelected(tv_focus.isSelected() ? false : true);
                                    } else {
                                        tv_focus.setVisibility(VISIBLE);
                                        tv_focus.setBackgroundResource(R.drawable.round_bg_focus);
                                        tv_focus.setText("关注");
                                        tv_focus.setTextColor(
                                            context.getResources().getColor(R.color.white));
                                        type = 1;
                                        j_friend.setIs_gz("2");
                                        tv_focus.setSelected(tv_focus.isSelected() ? false : true);
                                    }

                                    // After a follow change, rejoin the FM room for the user's
                                    // initial city. mUser and mJUser are never assigned, so
                                    // nothing is sent.
                                    CityEntity cityEntity = mUser == null ? null : CityListDao
                                        .getCityEntity(mUser.getInitCityName());
                                    if (null != cityEntity && null != mJUser) {
                                        new JoinFmRoomNet(mJUser.getSid(), cityEntity.dn,"")
                                            .execute(true);
                                    }
                                }

                                @Override
                                public <T> void onFailed(J_IProtocol j_iProtocol,
                                    Exception exception) {

                                }
                            }, J_ClientApi.ProtocolType.TEXT);

                }
                break;
            case R.id.iv_like:
                if (onFMPanelClickedListener != null) {

                    // The selection is toggled. The listener receives the state after that
                    // change.
                    v.setSelected(v.isSelected() ? false : true);
                    onFMPanelClickedListener.onLikeClicked(v.isSelected());
                }
                break;

            case R.id.rv_header:
                // The listener is told first. The listener list screen then opens with the locally
                // collected entities under the "list" extra, whether or not a listener is set.
                if (onFMPanelClickedListener != null) {
                    onFMPanelClickedListener.onHeaderListClicked();
                }
                getContext().startActivity(new Intent(getContext(), FMListenerListActivity.class)
                    .putParcelableArrayListExtra("list", mFriendEntities));
                break;

        }
    }


    public void setOnFMPanelClickedListener(OnFMPanelClickedListener listener) {
        onFMPanelClickedListener = listener;
    }


    public interface OnFMPanelClickedListener {

        void onLikeClicked(boolean isFocus);

        void onFocusClicked(boolean isFocus);

        void onHeaderListClicked();

        void onCameraCaptureClick();
    }

    /**
     * Accepts a raw list. Every element goes to the header strip, but only FriendEntity elements
     * not already present (by equals) are kept locally, so repeated calls add no duplicates.
     */
    public void setFriendsInfos(List j_friends) {
        rv_header.setFriendsInfos(j_friends);
        for (Object o : j_friends) {
            if (o instanceof FriendEntity) {
                if (!mFriendEntities.contains(o)) {
                    mFriendEntities.add((FriendEntity) o);
                }
            }
        }
    }

    /**
     * When o is not yet in the local list it is cast to FriendEntity before being added, so it
     * must be a FriendEntity in that case.
     */
    public void addFriend(Object o) {
        rv_header.addFriend(o);
        if (!mFriendEntities.contains(o)) {
            mFriendEntities.add((FriendEntity) o);
        }
    }

    public void removeFriend(Object o) {
        rv_header.removeFriend(o);
        // Removes the first equal entry from the local list. If no entry matches, the local list
        // is unchanged.
        mFriendEntities.remove(o);
    }

    public void clearFriend() {
        rv_header.clearFriend();

    }

    /**
     * 设置展示形式：显示面板并隐藏截图按钮，主播时同时隐藏关注按钮
     *
     * @param mode FM节目状态
     */
    public void setShowMode(int mode) {
        // setLivePanel calls this with the stored state after is_host is set, so the host branch
        // can hide the follow button.
        state = mode;
        setVisibility(VISIBLE);
        if (is_host){
            iv_capture.setVisibility(GONE);
            tv_focus.setVisibility(GONE);
        }else {
            iv_capture.setVisibility(GONE);
        }
    }

    /**
     * 设置节目单信息：电台头像、名称、在线人数及节目单弹窗
     */
    public void setFMPanel(NewFMActivity mContext, FMBean fmBean, List<ProgramBean> list) {

        // Kept as given. The popup created below receives its own ArrayList copy holding the same
        // bean objects.
        this.programList = list;
        //主持人介绍(或头像，名字)

        ll_chronometer.setVisibility(GONE);
        sdv_host_header.setImageURI(fmBean.getLogo());
        tv_host_name.setText(fmBean.getName());
        tv_tips.setText("节目单");
        // Appending "" turns the count into text, so the setText(CharSequence) overload is used
        // instead of the resource-id overload.
        tv_focus_num.setText(fmBean.getOnlineNum().getTotal() + "");
        // The ArrayList copy of list compiles because ProgramBean is a subtype of
        // FmInfoEntity.ProlistBean.
        showTipsView = new ShowTipsView(getContext(), new ArrayList<FmInfoEntity.ProlistBean>(list),fmBean.getLogo());
    }

    public void setLivePanel(NewFMActivity mContext, FMRoomBean fMRoomBean, boolean is_host) {

        this.is_host = is_host;
        // j_friend is read below without a null check (for is_gz and the host name), so the room
        // bean must carry a host friend record.
        this.j_friend = fMRoomBean.getJ_Friend();

        ll_chronometer.setVisibility(VISIBLE);
        // equals is called on f_state, so the room message must carry a non-null state.
        String f_state = fMRoomBean.getMsg().getState();// "1" 为直播中
        boolean is_live;
        // This first visibility choice is replaced later by the is_gz block and by setShowMode.
        if (is_host) {
            tv_focus.setVisibility(View.GONE);
        } else {

            boolean is_gz = "1".equals(j_friend.getIs_gz());//是否关注 1已关注 2未关注
            if (is_gz) {
                tv_focus.setVisibility(View.GONE);
            } else {
                tv_focus.setVisibility(View.VISIBLE);
            }
        }

        if (f_state.equals("1")) {
            is_live = true;
            // Elapsed live time. Three zeros are appended to the start time string, which scales a
            // seconds value by 1000 (for example "120" becomes 120000), and the result is
            // subtracted from DateUtil.getNowTime().
            long timeStamp = DateUtil.getNowTime() - NumberUtil
                .parseLong(fMRoomBean.getMsg().getStarttime() + "000",DateUtil.getNowTime());

            startChronometer(timeStamp);
        } else {
            is_live = false;
            stopChronometer();
        }
        // The host's avatar replaces the current image only for a listener, and only while the
        // show is not live.
        if (j_friend != null && !is_live && !is_host) {
            sdv_host_header
                .setImageURI(j_friend.getHead_img());
        }

        tv_host_name.setText("主播" + j_friend.getName());
        tv_focus_num.setText(fMRoomBean.getMsg().getFollow_count() + "");

        // is_gz decides the follow button's look and sets type, so the first tap after setup sends
        // the matching operation. Any value other than "1" is normalized to "2".
        boolean is_gz = "1".equals(j_friend.getIs_gz());//是否关注 1已关注 2未关注
        if (is_gz) {
            tv_focus.setVisibility(View.GONE);
            tv_focus.setBackgroundResource(R.drawable.round_bg_focus_al);
            tv_focus.setText("已关注");
            tv_focus.setTextColor(context.getResources().getColor(R.color.gz_red));
            type = 2;
            j_friend.setIs_gz("1");
        } else {
            tv_focus.setVisibility(View.VISIBLE);
            tv_focus.setBackgroundResource(R.drawable.round_bg_focus);
            tv_focus.setText("关注");
            tv_focus.setTextColor(context.getResources().getColor(R.color.white));
            type = 1;
            j_friend.setIs_gz("2");
        }
        // setShowMode runs after is_host is assigned, so for a host it hides the follow button
        // that the block above may have shown.
        setShowMode(state);
        tv_tips.setText("本场话题");
        // Here the popup shows the room's chat topic with the host avatar instead of a program
        // list.
        showTipsView = new ShowTipsView(getContext(), fMRoomBean.getMsg().getChattitle(),j_friend==null?"":j_friend.getHead_img());
    }

    private void startChronometer(long timeStamp) {
        // Chronometer renders MM:SS under an hour and H:MM:SS from one hour up. So "00:" is
        // prefixed below one hour and "0" from 1 to 9 hours. For example, 5400000 ms gives hour 1
        // and displays 01:30:00.
        int hour = (int) timeStamp /1000 / 60 / 60;
        if(hour>=10){
            chronometer.setFormat("%s");
        }else if(hour>=1){
            chronometer.setFormat("0" + "%s");
        }else{
            chronometer.setFormat("0" + String.valueOf(hour) + ":%s");
        }

        // Moving the base back by timeStamp makes the display start at the elapsed time instead of
        // at zero.
        chronometer.setBase(SystemClock.elapsedRealtime() - timeStamp);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
            //小时数始终补足两位显示
                int hour = (int) (( SystemClock.elapsedRealtime() - cArg.getBase()) /1000 / 60 / 60);
                if(( SystemClock.elapsedRealtime() - cArg.getBase()) >=36000000){
                    cArg.setFormat("%s");
                }else if(( SystemClock.elapsedRealtime() - cArg.getBase()) >=3600000){
                    cArg.setFormat("0" + "%s");
                }else{
                    cArg.setFormat( "0"+String.valueOf(hour) + ":%s");
                }
            }
        });
        // The green dot marks a live show. stopChronometer switches it to red.
        iv_dot_chronometer.setBackgroundResource(R.drawable.green_dot_bg);
        chronometer.start();
    }

    private void stopChronometer() {
        chronometer.stop();
        iv_dot_chronometer.setBackgroundResource(R.drawable.red_dot_bg);
        // After stopping, the clock text is replaced with the pending label, so the last tick's
        // value is not left on screen.
        chronometer.setText("待播中");
    }
}
