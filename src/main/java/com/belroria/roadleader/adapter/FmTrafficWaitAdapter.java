/*
 * Binds each red-packet row to the item_fm_traffic_wait layout: sender, place and time, a voice
 * bubble or a video/image cover chosen by mtype, a like count, and buttons whose visibility
 * follows the row's state. The unread, wait and like buttons each record the row in a pending map
 * under its rcID and start a network request. dataCallBack later takes the row back out by the
 * reply's tag, writes the new state or like into the bean and redraws the whole list. Voice taps
 * go to the AudioOnClick given to setListener, and video play taps are posted as an AdapterEvent.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.FmTrafficLikeNet;
import com.belroria.roadleader.net.FmTrafficStateNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.Channel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * List adapter for red-packet entries, each a voice clip (mtype 0), a playable video (mtype 2) or
 * a cover image (any other mtype). It registers with EventBus in the constructor and receives the
 * results of its own state and like requests through dataCallBack, each matched to its row by the
 * rcID the reply carries in its tag.
 */
public class FmTrafficWaitAdapter extends BaseAdapter {
    private Context mContext;
    private List<RedPacketBean.RedPacket> redPacketList;
    /**
     * Called from the voice bubble click with the row position; it stays null until setListener is
     * called, so that call must come before any voice row can be tapped.
     */
    private AudioOnClick audioOnClickLister;
    /**
     * Used only after a successful state-3 reply, to post the red-packet message; when it is null
     * that message is skipped but the row still takes the new state.
     */
    private Channel mChannel;
    /**
     * Its uid is sent as the first argument of every state and like request.
     */
    private User user;
    /**
     * Rows whose state change (with the state asked) or like awaits its reply, by rcID; a reply to
     * a request this list did not send finds none.
     */
    private Map<String, Pair<RedPacketBean.RedPacket, Integer>> changing = new HashMap<>();
    /**
     * Rows whose like request awaits its reply, by rcID; unlike changing it needs no extra value,
     * because a success always means one more like.
     */
    private Map<String, RedPacketBean.RedPacket> liking = new HashMap<>();
    /**
     * Set to 1 before each like request and passed to it; no other value is assigned here.
     */
    private int action;

    /**
     * Registers this instance on the default EventBus at once; FmReportTrafficWaitFragment
     * unregisters it when it is destroyed. The user and channel are read once here, so later changes to them
     * are not seen.
     */
    public FmTrafficWaitAdapter(Context context, List<RedPacketBean.RedPacket> list) {
        EventBus.getDefault().register(this);
        this.mContext = context;
        this.redPacketList = list;
        user = RoadApplication.getInstance().mUser;
        mChannel = FMDataDao.getChannel();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return redPacketList == null ? 0 : redPacketList.size();
    }

    @Override
    public Object getItem(int i) {
        return redPacketList == null ? null : redPacketList.get(i);
    }

    /**
     * Swaps the backing list without redrawing, so the caller must call notifyDataSetChanged. Rows
     * still pending in changing or liking keep their old beans, and a later reply updates those
     * beans rather than the new list's.
     */
    public void setList(List<RedPacketBean.RedPacket> redPacketList) {
        this.redPacketList = redPacketList;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a row when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Recycled views carry their ViewHolder as a tag, so the findViewById lookups run only
        // when a view is first inflated.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // With a null root, the layout_ attributes on the item's root element are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_fm_traffic_wait, null);
            holder.iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
            holder.tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
            holder.iv_red = (ImageView) view.findViewById(R.id.iv_red);
            holder.iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
            holder.ll_wait = (LinearLayout) view.findViewById(R.id.ll_wait);
            holder.li_chat_audio = (LinearLayout) view.findViewById(R.id.li_chat_audio);
            holder.ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.ll_no_read = (LinearLayout) view.findViewById(R.id.ll_no_read);
            holder.iv_read = (TextView) view.findViewById(R.id.read);
            holder.rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
            holder.rl_voice = (RelativeLayout) view.findViewById(R.id.rl_voice);
            holder.tv_site = (TextView) view.findViewById(R.id.tv_site);
            holder.iv_cover = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
            holder.iv_play = (ImageView) view.findViewById(R.id.iv_play);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so that each click handler below acts on the bean this view was bound to at this
        // call; the next bind replaces the handlers.
        final RedPacketBean.RedPacket data = redPacketList.get(position);
        holder.iv_head.setImageURI(data.getHead());
        holder.tv_name.setText(data.getNick());
        holder.tv_site.setText(data.getLocname());

        String time = "";
        // The stored time is in seconds and is scaled by 1000 to milliseconds, with the current
        // time in seconds passed as the fallback value. When that moment falls on today's
        // year-month-day, the row shows only hour and minute; otherwise it shows date plus hour
        // and minute. The value is parsed again in each branch.
        if (DateUtil.getYearMonthDay(NumberUtil.parseLong(data.getTime(), System.currentTimeMillis() / 1000) * 1000).equals(
                DateUtil.getYearMonthDay(System.currentTimeMillis()))) {
            time = DateUtil.getHourMinute(NumberUtil.parseLong(data.getTime(), System.currentTimeMillis() / 1000) * 1000); //今日

        } else {
            time = DateUtil.getDateHourMinute(NumberUtil.parseLong(data.getTime(), System.currentTimeMillis() / 1000) * 1000);  //其他日期
        }

        holder.tv_time.setText(time);

        // Concatenating with an empty string passes a String, because TextView.setText(int) would
        // treat a bare number as a resource id.
        holder.tv_dianzan.setText(data.getGoodNum() + "");
        if (data.getMtype() == 0) {
            holder.rl_voice.setVisibility(View.VISIBLE);
            holder.rl_video.setVisibility(View.GONE);

            int length = data.getLength();

            // The length is shown with a trailing double quote, e.g. 12 becomes 12".
            holder.tv_audio_time.setText(length + "\"");
            CommonUtils.setLayout(holder.li_chat_audio, length, mContext);
            // The frame drawable must be an animation-list, since it is cast to AnimationDrawable;
            // the animation is started again on every bind while isPlaying is true.
            if (data.isPlaying()) {
                holder.imageView.setImageResource(R.drawable.frame);
                ((AnimationDrawable) holder.imageView.getDrawable()).start();
            } else {
                holder.imageView.setImageResource(R.drawable.ic_bubble_sound_white);
            }
        } else {
            // mtype 2 is a video: while the bean is marked playing, both the cover and the play
            // button are hidden; otherwise both are shown in the video area.
            if (data.getMtype() == 2) {
                holder.rl_voice.setVisibility(View.GONE);
                holder.rl_video.setVisibility(View.VISIBLE);
                holder.iv_cover.setImageURI(data.getOriginurl());
                if (data.isPlaying()) {
                    holder.iv_play.setVisibility(View.GONE);
                    holder.iv_cover.setVisibility(View.GONE);
                } else {
                    holder.iv_play.setVisibility(View.VISIBLE);
                    holder.iv_cover.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other mtype reuses the video area as a still image: the cover is shown and
                // the play button hidden, so no AdapterEvent can be posted for that row.
                holder.rl_voice.setVisibility(View.GONE);
                holder.rl_video.setVisibility(View.VISIBLE);
                holder.iv_cover.setImageURI(data.getOriginurl());
                holder.iv_cover.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.GONE);
            }
        }

        // Liked rows show the count in red and the like icon selected; its selector state decides
        // the icon's look.
        if (data.is_dianzan()) {
            holder.tv_dianzan.setTextColor(mContext.getResources().getColor(R.color.gz_red));
            holder.iv_dianzan.setSelected(true);
        } else {
            holder.tv_dianzan.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.iv_dianzan.setSelected(false);
        }

        // All three buttons are re-enabled on every bind. This undoes the disabling done by their
        // click handlers once dataCallBack redraws after a reply, success or fail, and it clears
        // any disabled state left on a recycled view.
        holder.ll_no_read.setEnabled(true);
        holder.ll_wait.setEnabled(true);
        holder.ll_dianzan.setEnabled(true);
        // State -1 changes no visibility, so the row keeps whatever the recycled view last showed.
        // States 0 and 1 and any unknown value show the unread button; 2 shows the wait button
        // unselected; 3 shows it selected; 4 also shows the red icon.
        switch (data.getState()) {
            case -1:
                break;
            case 0:
                holder.iv_red.setVisibility(View.GONE);
                holder.ll_no_read.setVisibility(View.VISIBLE);
                holder.ll_wait.setVisibility(View.GONE);
                holder.iv_read.setVisibility(View.GONE);
                break;
            case 1:
                holder.iv_red.setVisibility(View.GONE);
                holder.ll_no_read.setVisibility(View.VISIBLE);
                holder.ll_wait.setVisibility(View.GONE);
                holder.iv_read.setVisibility(View.GONE);
                break;
            case 2:
                holder.iv_red.setVisibility(View.GONE);
                holder.ll_no_read.setVisibility(View.GONE);
                holder.ll_wait.setVisibility(View.VISIBLE);
                holder.iv_read.setVisibility(View.VISIBLE);
                holder.ll_wait.setSelected(false);
                break;
            case 3:
                holder.iv_red.setVisibility(View.GONE);
                holder.ll_no_read.setVisibility(View.GONE);
                holder.ll_wait.setVisibility(View.VISIBLE);
                holder.iv_read.setVisibility(View.VISIBLE);
                holder.ll_wait.setSelected(true);
                break;
            case 4:
                holder.iv_red.setVisibility(View.VISIBLE);
                holder.ll_no_read.setVisibility(View.GONE);
                holder.ll_wait.setVisibility(View.VISIBLE);
                holder.iv_read.setVisibility(View.VISIBLE);
                holder.ll_wait.setSelected(true);
                break;
            default:
                holder.iv_red.setVisibility(View.GONE);
                holder.ll_no_read.setVisibility(View.VISIBLE);
                holder.ll_wait.setVisibility(View.GONE);
                holder.iv_read.setVisibility(View.GONE);
                break;
        }

        holder.ll_no_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ll_no_read.setEnabled(false); //防止重复点击
                // The key is the rcID as a String, because the reply's tag is looked up the same
                // way; a second click before the reply replaces the entry with the same pair. On
                // success the row takes state 2 and redraws with the wait button.
                changing.put(String.valueOf(data.getRcID()), Pair.create(data, 2));
                new FmTrafficStateNet(user.getUid(), data.getRcID(), "", 2).execute(true);
            }
        });

        holder.ll_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.getState() == 3 || data.getState() == 4) {
                    //该用户已发过红包，不能重复发红包
                    ToastUtils.showLongToast(mContext, "该用户已发过红包，不能重复发红包");
                } else {
                    holder.ll_wait.setEnabled(false); //防止重复点击
                    // State 3 sends a red packet. When the reply arrives, dataCallBack also posts a
                    // red-packet message for this row's user on the channel.
                    changing.put(String.valueOf(data.getRcID()), Pair.create(data, 3));
                    new FmTrafficStateNet(user.getUid(), data.getRcID(), "", 3).execute(true);
                }
            }
        });


        holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does not look at is_dianzan, and each success reply adds one to
                // goodNum whatever the earlier state.
                holder.ll_dianzan.setEnabled(false);
                action = 1;
                liking.put(String.valueOf(data.getRcID()), data);
                new FmTrafficLikeNet(user.getUid(), data.getRcID(), action).execute(true);
            }
        });

        holder.li_chat_audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the position bound at this call to the listener given to setListener.
                audioOnClickLister.onClickLister(position);
            }
        });

        // Built on every bind with the video URL, the position and the current row view, then
        // posted on the default EventBus when the play icon is tapped; rows of other mtypes get
        // one too, but their play icon is hidden.
        final AdapterEvent event = new AdapterEvent();
        event.setObject(data.getVideourl());
        event.setPosition(position);
        event.setView(view);
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(event);
            }
        });

        return view;
    }

    /**
     * Runs on the main thread, so toasts and redraws happen on the UI thread whatever thread
     * posted the event. It receives every BaseEvent on the default bus, not only replies to this
     * adapter's requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent event) {

        switch (event.getEventId()) {
            // Success of the state change: the row asked for takes the state it asked, and a red
            // packet (state 3) is also posted on the channel. The event tag and object carry the
            // ids placed into the J_Friend.
            case Local.FM_TRAFFIC_CHANGE_SUCCESS:
                // Removing the entry ends the wait for that rcID; a tag with no entry yields null,
                // and then only the toast is shown.
                Pair<RedPacketBean.RedPacket, Integer> asked = changing.remove(event.getTag());
                if (asked != null) {
                    if (asked.second == 3 && mChannel != null) {
                        J_Friend j_friend = new J_Friend();
                        j_friend.setId(asked.first.getUid());
                        j_friend.setName(asked.first.getNick());
                        j_friend.setHead_img(asked.first.getHead());
                        j_friend.setRcID(event.getTag());
                        j_friend.setRbID((String) event.getObject());
                        mChannel.sendRedPacketMessage(j_friend);
                    }
                    // The bean takes the asked state only after the message is sent, and the
                    // redraw at the end then shows the matching buttons.
                    asked.first.setState(asked.second);
                }
                ToastUtils.showLongToast(mContext, event.getMsg());
                break;
            case Local.FM_TRAFFIC_CHANGE_FAIL:
                // Failure drops the pending entry and leaves the bean's state as it was; the
                // redraw re-enables the button so it can be tapped again.
                changing.remove(event.getTag());
                ToastUtils.showLongToast(mContext, event.getMsg());
                break;
            case Local.FM_TRAFFIC_LIKE_SUCCESS:
                // For example, goodNum 7 becomes 8 and is_dianzan turns true, so the next bind
                // shows the count in red.
                RedPacketBean.RedPacket liked = liking.remove(event.getTag());
                if (liked != null) {
                    liked.setIs_dianzan(true);
                    liked.setGoodNum(liked.getGoodNum() + 1);
                }
                ToastUtils.showLongToast(mContext, event.getMsg());
                break;
            case Local.FM_TRAFFIC_LIKE_FAIL:
                // The bean is untouched on failure; only the pending entry is dropped.
                liking.remove(event.getTag());
                ToastUtils.showLongToast(mContext, event.getMsg());
                break;
        }

        // Runs for every BaseEvent, including ids this switch ignores, so any event on the bus
        // rebinds all visible rows.
        this.notifyDataSetChanged();
    }


    /**
     * Holds the child views of one inflated row and is stored as its tag, so getView can reuse
     * them.
     */
    class ViewHolder {

        SimpleDraweeView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_audio_time;
        TextView tv_dianzan;
        ImageView iv_red;
        ImageView iv_dianzan;
        LinearLayout li_chat_audio;
        LinearLayout ll_wait;
        LinearLayout ll_dianzan;
        ImageView imageView;
        LinearLayout ll_no_read;
        TextView iv_read;
        RelativeLayout rl_video;
        RelativeLayout rl_voice;
        TextView tv_site;
        SimpleDraweeView iv_cover;
        ImageView iv_play;
    }

    /**
     * Implemented by the owner to handle taps on a voice bubble, given the row's position.
     */
    public interface AudioOnClick {
        void onClickLister(int position);
    }

    public void setListener(AudioOnClick audioOnClickLister) {
        this.audioOnClickLister = audioOnClickLister;
    }

}
