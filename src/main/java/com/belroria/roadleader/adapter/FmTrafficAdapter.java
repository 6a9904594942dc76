/*
 * Binds a list of RedPacketBean.RedPacket items, each carrying a voice clip, a video or an image,
 * to list rows, and sends the row actions (state toggle, like, report, user lookup) to network
 * request classes. Each action stores its target in shared fields before it starts a request.
 * dataCallBack later applies the result to that stored item and calls notifyDataSetChanged, which
 * re-runs getView and redraws the rows. Taps in the user-info dialog come back through onClick,
 * which opens the login screen for guests or a ReportDialog for blocking or reporting the chosen
 * user. The single is_host flag, fixed for the whole adapter, picks which controls each row shows.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.LargerImgVideoActivity;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.fragment.FmReportTrafficFragment;
import com.belroria.roadleader.net.FmTrafficLikeNet;
import com.belroria.roadleader.net.FmTrafficStateNet;
import com.belroria.roadleader.net.GetUserDetailNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.DialogUserInfo;
import com.belroria.roadleader.view.ReportDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own View.OnClickListener so that DialogUserInfo, built with this adapter as its
 * third argument, can send its taps to onClick.
 */
public class FmTrafficAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = FmTrafficAdapter.class.getSimpleName();
    /**
     * state holds the value sent with the last state-change request and is written into the item
     * on success; action marks the last like request (this code only ever sets it to 1); type is
     * the mode code passed to ReportDialog.setData.
     */
    private int state,action,type;
    /**
     * Fixed at construction: true shows the wait toggle and the "more" menu, false shows the
     * report label and the report menu.
     */
    private boolean is_host;
    private Context mContext;
    private List<RedPacketBean.RedPacket> redPacketList;
    private User user;
    /**
     * Option lists read once from string-array resources and handed to ReportDialog, depending on
     * the action.
     */
    private String[] more,relieve,report,banned;
    private DialogUserInfo dialogListener;
    /**
     * A single slot for the item targeted by the latest state or like request, so dataCallBack
     * updates whichever item was clicked last. If requests on different rows overlap, all their
     * results land on that one item.
     */
    private RedPacketBean.RedPacket mRedPacket;
    private OnAtUserActionListener mOnAtUserActionListener;
    private AudioOnClick audioOnClickLister;
    /**
     * The user whose avatar was tapped last, kept so that the later dialog taps in onClick
     * (mention, block, report) act on that user.
     */
    private J_Friend j_friend;
    private ReportDialog reportDialog;

    /**
     * Builds both dialogs once and reuses them for every row, so only their data changes between
     * taps.
     */
    public FmTrafficAdapter(Context mContext, boolean is_host, List<RedPacketBean.RedPacket> redPacketList, OnAtUserActionListener onAtUserActionListener) {
        // Registers on the default EventBus so that dataCallBack receives the network results.
        // FmReportTrafficFragment unregisters it when it drops the adapter or is destroyed.
        EventBus.getDefault().register(this);
        this.mContext = mContext;
        this.is_host= is_host;
        this.redPacketList = redPacketList;
        user = RoadApplication.getInstance().mUser;
        reportDialog = new ReportDialog(mContext);
        more =  mContext.getResources().getStringArray(R.array.more);
        relieve = mContext.getResources().getStringArray(R.array.relieve_more);
        report = mContext.getResources().getStringArray(R.array.report);
        banned = mContext.getResources().getStringArray(R.array.banned);
        mOnAtUserActionListener=onAtUserActionListener;
        dialogListener = new DialogUserInfo(mContext,is_host,this);
        dialogListener.setCancelable(true);
        dialogListener.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Every branch dismisses the user-info dialog first, and guests are sent to
        // J_LoginWithCode with flag true instead of acting.
        switch (v.getId()) {
            case R.id.tv_ta:
                dialogListener.dismiss();
                if (!J_CustomeApplication.get().isLogin()) {
                    mContext.startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    // The mention goes to the listener with the user saved by the avatar tap;
                    // nothing happens if no listener was given.
                    if(mOnAtUserActionListener!=null) {
                        mOnAtUserActionListener.onAtUserEvent(j_friend);
                    }

                }
                break;
            case R.id.tv_talk:
                dialogListener.dismiss();
                if (!J_CustomeApplication.get().isLogin()) {
                    mContext.startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            //屏蔽
            case R.id.li_banned:
                // Block (type 4) runs without a login check, unlike report (type 5) below; both
                // pass the user and a null item to the dialog.
                type = 4;
                dialogListener.dismiss();
                reportDialog.setData(banned,j_friend,null,type);
                if(!reportDialog.isShowing()){
                    reportDialog.show();
                }
                break;
            //举报
            case R.id.li_report:
                dialogListener.dismiss();
                if (!J_CustomeApplication.get().isLogin()) {
                    mContext.startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    type = 5;
                    reportDialog.setData(report,j_friend,null,type);
                    if(!reportDialog.isShowing()){
                        reportDialog.show();
                    }
                }
                break;
        }

    }

    /**
     * Caches row views in the convertView tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        SimpleDraweeView iv_head, iv_cover;
        TextView tv_name, tv_time, tv_audio_time, tv_dianzan,tv_site,tv_report;
        ImageView iv_red, iv_dianzan,iv_more,imageView,iv_play;
        LinearLayout ll_report, ll_wait,li_chat_audio,ll_dianzan;
        RelativeLayout rl_video,rl_voice;
        View dian;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return redPacketList == null ? 0 : redPacketList.size();
    }

    @Override
    public RedPacketBean.RedPacket getItem(int position) {
        // Returns null for a null list; otherwise an out-of-range position fails in List.get.
        return redPacketList == null ? null : redPacketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every visibility, text, selection and listener is set on each call because rows are
        // recycled: a view built for a video item may be reused for a voice item, and any field
        // left unset would still show the old item's state.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fm_traffic, parent,false);
            holder.iv_head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_audio_time = (TextView)convertView.findViewById(R.id.tv_audio_time);
            holder.tv_dianzan = (TextView) convertView.findViewById(R.id.tv_dianzan);
            holder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
            holder.iv_dianzan = (ImageView) convertView.findViewById(R.id.iv_dianzan);
            holder.ll_report = (LinearLayout) convertView.findViewById(R.id.ll_report);
            holder.ll_wait = (LinearLayout) convertView.findViewById(R.id.ll_wait);
            holder.li_chat_audio = (LinearLayout)convertView.findViewById(R.id.li_chat_audio);
            holder.dian = convertView.findViewById(R.id.dian);
            holder.ll_dianzan = (LinearLayout)convertView.findViewById(R.id.ll_dianzan);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            holder.tv_report = (TextView)convertView.findViewById(R.id.tv_report);
            holder.iv_more = (ImageView)convertView.findViewById(R.id.iv_more);
            holder.rl_video =(RelativeLayout)convertView.findViewById(R.id.rl_video);
            holder.rl_voice = (RelativeLayout)convertView.findViewById(R.id.rl_voice);
            holder.tv_site = (TextView)convertView.findViewById(R.id.tv_site);
            holder.iv_cover = (SimpleDraweeView)convertView.findViewById(R.id.iv_cover);
            holder.iv_play = (ImageView)convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (is_host) {//是主播
            holder.ll_wait.setVisibility(View.VISIBLE);
            holder.iv_more.setImageResource(R.drawable.icon_more);
            holder.tv_report.setVisibility(View.GONE);
        } else {//不是主播
            holder.ll_wait.setVisibility(View.GONE);
            holder.iv_more.setImageResource(R.drawable.icon_report);
            holder.tv_report.setVisibility(View.VISIBLE);
        }
        final RedPacketBean.RedPacket redPacket = redPacketList.get(position);
        holder.iv_head.setImageURI(redPacket.getHead());
        holder.tv_name.setText(redPacket.getNick());
        holder.tv_site.setText(redPacket.getLocname());
        String time;
        // The item time is read as seconds and multiplied by 1000 for the millisecond-based
        // DateUtil calls, with the current time in seconds as parseLong's second argument. If its
        // day string equals today's, only the hour and minute are shown; otherwise the date is
        // added.
        if(DateUtil.getYearMonthDay(NumberUtil.parseLong(redPacket.getTime(), System.currentTimeMillis() / 1000) * 1000).equals(DateUtil.getYearMonthDay(System.currentTimeMillis()))){
            time=DateUtil.getHourMinute(NumberUtil.parseLong(redPacket.getTime(), System.currentTimeMillis() / 1000) * 1000);
        }else{
            time=DateUtil.getDateHourMinute(NumberUtil.parseLong(redPacket.getTime(), System.currentTimeMillis() / 1000) * 1000);
        }
        holder.tv_time.setText(time);
        holder.tv_dianzan.setText(redPacket.getGoodNum() + "");
        //语音
        if(redPacket.getMtype()==0){
            holder.rl_voice.setVisibility(View.VISIBLE);
            holder.rl_video.setVisibility(View.GONE);
            int t = redPacket.getLength();
            // Shows the length followed by a double-quote mark (a length of 12 displays 12") and
            // passes the same length to CommonUtils.setLayout along with the bubble.
            holder.tv_audio_time.setText(t+"\"");
            CommonUtils.setLayout(holder.li_chat_audio,t,mContext);
            // The frame drawable is cast to AnimationDrawable, so that resource must be an
            // animation list. Rows that are not playing get the static icon, so a recycled row
            // stops showing the animation.
            if(redPacket.isPlaying()){
                holder.imageView.setImageResource(R.drawable.frame);
                ((AnimationDrawable)holder.imageView.getDrawable()).start();
            } else {
                holder.imageView.setImageResource(R.drawable.ic_bubble_sound_white);
            }
        } else if(redPacket.getMtype()==2) {//视频
            holder.rl_voice.setVisibility(View.GONE);
            holder.rl_video.setVisibility(View.VISIBLE);
            holder.iv_cover.setImageURI(redPacket.getOriginurl());
            // The listener captures the final redPacket, so a tap opens this row's video;
            // recycling installs a new listener on the next bind.
            holder.iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, LargerImgVideoActivity.class);
                    mIntent.putExtra("isVideo",true);
                    mIntent.putExtra("url", redPacket.getVideourl());
                    mContext.startActivity(mIntent);
                }
            });
            //设置视频播控架和封面
            if(redPacket.isPlaying()){
                holder.iv_play.setVisibility(View.GONE);
                holder.iv_cover.setVisibility(View.GONE);
            }else {
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.VISIBLE);
            }
        }else{//图片
            holder.rl_voice.setVisibility(View.GONE);
            holder.rl_video.setVisibility(View.VISIBLE);
            holder.iv_cover.setImageURI(redPacket.getOriginurl());
            holder.iv_cover.setVisibility(View.VISIBLE);
            holder.iv_play.setVisibility(View.GONE);
            // Images open the same viewer without the isVideo extra, using originurl as the url.
            holder.iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, LargerImgVideoActivity.class);
                    mIntent.putExtra("url", redPacket.getOriginurl());
                    mContext.startActivity(mIntent);
                }
            });
        }
        // A liked item gets a red count and a selected icon; the else branch resets both for
        // recycled rows.
        if (redPacket.is_dianzan()) {
            holder.tv_dianzan.setTextColor(mContext.getResources().getColor(R.color.gz_red));
            holder.iv_dianzan.setSelected(true);
        } else {
            holder.tv_dianzan.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.iv_dianzan.setSelected(false);
        }
        // The label switches to the reported text once the complaint count is above zero.
        if (redPacket.getComplain()>0) {
            holder.tv_report.setText("已举报");
        }else{
            holder.tv_report.setText("举报");
        }
        // Re-enables the three buttons that the click handlers disable while a request runs.
        // dataCallBack calls notifyDataSetChanged for every event, so that redraw turns them back
        // on after both success and failure.
        holder.ll_report.setEnabled(true);
        holder.ll_wait.setEnabled(true);
        holder.ll_dianzan.setEnabled(true);
        // For hosts, state 0 leaves the wait toggle unselected and states 1 to 4 select it; only
        // state 4 shows iv_red.
        switch (redPacket.getState()) {
            case 0:
                holder.iv_red.setVisibility(View.GONE);
                if (is_host) {
                    holder.ll_wait.setSelected(false);
                }
                break;
            case 1:
                holder.iv_red.setVisibility(View.GONE);
                if (is_host) {
                    holder.ll_wait.setSelected(true);
                }
                break;
            case 2:
                holder.iv_red.setVisibility(View.GONE);
                if (is_host) {
                    holder.ll_wait.setSelected(true);
                }
                break;
            case 3:
                holder.iv_red.setVisibility(View.GONE);
                if (is_host) {
                    holder.ll_wait.setSelected(true);
                }
                break;
            case 4:
                holder.iv_red.setVisibility(View.VISIBLE);
                if (is_host) {
                    holder.ll_wait.setSelected(true);
                }
                break;
        }
        holder.ll_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States above 1 cannot be changed and only show a toast. Otherwise the state
                // flips between 0 and 1: an item at 0 sends 1, and on success dataCallBack writes
                // 1 into the item, so the next redraw selects the toggle.
                if(redPacket.getState()>1){
                    ToastUtils.showLongToast(mContext, "已播放，不能取消");
                }else {
                    // Stays disabled until the redraw that follows the response, which blocks
                    // repeat taps.
                    holder.ll_wait.setEnabled(false);
                    mRedPacket = redPacket;
                    if (redPacket.getState() == 0) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                    new FmTrafficStateNet(user.getUid(),redPacket.getRcID(),"",state).execute(true);
                }
            }
        });
        holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!J_CustomeApplication.get().isLogin()) {
                    mContext.startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    holder.ll_dianzan.setEnabled(false);
                    // The like request always sends action 1; on success dataCallBack marks the
                    // item liked and adds one to its count.
                    action = 1;
                    mRedPacket = redPacket;
                    new FmTrafficLikeNet(user.getUid(), redPacket.getRcID(), action).execute(true);
                }
            }
        });
        holder.ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!J_CustomeApplication.get().isLogin()) {
                    mContext.startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    mRedPacket = redPacket;
                    // Hosts get the "more" options with type 1, others the report options with
                    // type 3; both pass the item and a null user.
                    if(is_host){
                        type = 1;
                        reportDialog.setData(more,null,redPacket,type);
                    }else{
                        type = 3;
                        reportDialog.setData(report,null,redPacket,type);
                    }
                    if(reportDialog!=null&&!reportDialog.isShowing()){
                        reportDialog.show();
                    }
                }
            }
        });
        holder.li_chat_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the row position, so setListener must have been called before a voice
                // bubble is tapped.
                audioOnClickLister.onClickLister(position);
            }
        });
        final J_Friend friend = getItem(position).getJ_Friend();
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the fragment's static isClick flag, saves the friend for the dialog taps in
                // onClick, and requests the user's details.
                FmReportTrafficFragment.isClick=true;
                j_friend = friend;
                new GetUserDetailNet(friend.getId()).execute(true);

            }
        });

        return convertView;
    }


    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
     */
    public void setList(List<RedPacketBean.RedPacket> redPacketList) {
        this.redPacketList = redPacketList;
    }

    /**
     * Does nothing while the dialog is already showing, so data that arrives then is dropped.
     */
    public void setUserInfoDialogData(UserInfoEntity friend) {
        if (dialogListener != null&&!dialogListener.isShowing()) {
            dialogListener.setFriend(friend);
            dialogListener.show();
        }
    }

    /**
     * Runs on the main thread, so it can update items and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // 修改状态
            case Local.FM_TRAFFIC_CHANGE_SUCCESS:
                // Copies the requested state into the stored item, then resets state to 0.
                if (mRedPacket != null) {
                    mRedPacket.setState(state);
                }
                ToastUtils.showLongToast(mContext,baseEvent.getMsg());
                state = 0;
                break;
            case Local.FM_TRAFFIC_CHANGE_FAIL:
                ToastUtils.showLongToast(mContext,baseEvent.getMsg());
                break;
            //点赞、举报
            case Local.FM_TRAFFIC_LIKE_SUCCESS:
                // With action 1, a success marks the item liked and adds one to its like count;
                // with any other action it adds one to the complaint count instead.
                if (mRedPacket != null && action==1){
                    mRedPacket.setIs_dianzan(true);
                    mRedPacket.setGoodNum(mRedPacket.getGoodNum()+1);
                }else if (mRedPacket != null) {
                    mRedPacket.setComplain(mRedPacket.getComplain()+1);
                }
                ToastUtils.showLongToast(mContext, baseEvent.getMsg());
                break;
            case Local.FM_TRAFFIC_LIKE_FAIL:
                ToastUtils.showLongToast(mContext, baseEvent.getMsg());
                break;
        }
        // Called for every event id, including ones not handled above, and re-runs getView for all
        // visible rows.
        notifyDataSetChanged();
    }

    public void setListener(AudioOnClick audioOnClickLister) {
        this.audioOnClickLister = audioOnClickLister;
    }

    /**
     * Callback for voice bubble taps; it receives the tapped row's index.
     */
    public  interface AudioOnClick{
        void onClickLister(int index);
    }

    /**
     * Receives the user chosen for a mention from the user-info dialog.
     */
    public interface OnAtUserActionListener{
        void onAtUserEvent(J_Friend friend);
    }
}
