/*
 * Binds red-packet rows to a list layout, picking for each row the money area or the claim button,
 * a time format, and a voice or video block. The fields and the ViewHolder are filled from each
 * RedPacket item. Taps on the claim button and the voice block put the item on the tapped view's
 * tag and pass it to the listener given by the caller. A play tap instead posts an AdapterEvent on
 * the default EventBus. The type fixed at construction chooses between the two time formats and
 * decides whether the avatar and nick are shown.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.view.LoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FmHostRedPacketAdapter extends BaseAdapter {

  /**
   * The caller's list, held by reference, so getCount and getView follow any changes the caller
   * makes once the adapter is notified.
   */
  private List<RedPacketBean.RedPacket> list;

  private Context mContext;

  private LoadingDialog loadingDialog;

  /**
   * One listener shared by every row; it tells rows apart by the view it is passed and finds the
   * item in that view's tag.
   */
  View.OnClickListener onClickListener;
  /**
   * Set once in the constructor. Value 1 shows the avatar, the nick and an hour-minute time, and
   * turns an unclaimed row into the "未领取" label instead of a claim button.
   */
  private int type;

  public FmHostRedPacketAdapter(Context context, List<RedPacketBean.RedPacket> datas, int type, View.OnClickListener onClickListener) {
    mContext = context;
    this.list = datas;
    loadingDialog = new LoadingDialog(mContext);
    this.onClickListener = onClickListener;
    this.type = type;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // The item is read before any recycling so that the click listeners made below close over this
    // row's item and not one bound earlier.
    final RedPacketBean.RedPacket redPacket = list.get(position);
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(
          R.layout.item_host_red_packet, null);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    /**
     * 判断是否已领取
     */
    if (redPacket.getState() == 4) {
      // State 4 shows the stored amount with the currency label, whatever the type.
      viewHolder.rl_money.setVisibility(View.VISIBLE);
      viewHolder.tv_get_packet.setVisibility(View.GONE);
      viewHolder.tv_yuan.setVisibility(View.VISIBLE);
      viewHolder.tv_money.setText("" + redPacket.getMoney());
    } else {
      if (type == 1) {
        viewHolder.rl_money.setVisibility(View.VISIBLE);
        viewHolder.tv_get_packet.setVisibility(View.GONE);
        viewHolder.tv_money.setText("未领取");
        viewHolder.tv_yuan.setVisibility(View.GONE);
      } else {
        viewHolder.rl_money.setVisibility(View.GONE);
        viewHolder.tv_get_packet.setVisibility(View.VISIBLE);
        // A new listener is set on each bind, so a recycled button always acts on the item of the
        // row it now shows.
        viewHolder.tv_get_packet.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The item goes on the button's own tag, not on convertView's, whose tag holds the
            // ViewHolder.
            view.setTag(redPacket);
            onClickListener.onClick(view);
            // Redraws all rows after the shared listener returns, so any change it made to the
            // item appears right away.
            notifyDataSetChanged();
          }
        });
      }
    }




    if (type == 1) {
      viewHolder.iv_head.setVisibility(View.VISIBLE);
      viewHolder.iv_head.setImageURI(redPacket.getHead());
      viewHolder.tv_name.setVisibility(View.VISIBLE);
      viewHolder.tv_name.setText(redPacket.getNick());
      // The parsed time is multiplied by 1000 before formatting, so a stored 1500000000 reaches
      // DateUtil as 1500000000000.
      String time = com.belroria.roadleader.utils.DateUtil.getHourMinute(NumberUtil.parseLong(redPacket.getTime(), -1) * 1000);
      viewHolder.tv_time.setText(time);
    } else {
      String time = com.belroria.roadleader.utils.DateUtil.getDateHourMinute(NumberUtil.parseLong(redPacket.getTime(), -1) * 1000);
      viewHolder.tv_time.setText(time);
      viewHolder.iv_head.setVisibility(View.GONE);
      viewHolder.tv_name.setVisibility(View.GONE);
    }

    viewHolder.tv_site.setText(redPacket.getLocname());

    if (redPacket.getMtype() == 0) {
      viewHolder.rl_voice.setVisibility(View.VISIBLE);
      viewHolder.rl_video.setVisibility(View.GONE);
      // A length of 12 is shown as 12".
      viewHolder.tv_audio_time.setText(redPacket.getLength() + "\"");
      CommonUtils.setLayout(viewHolder.li_chat_audio, redPacket.getLength(), mContext);
      if (redPacket.isPlaying()) {
        // A playing item gets the frame drawable, which is cast to AnimationDrawable and started;
        // stopped items get a static icon.
        viewHolder.imageView.setImageResource(R.drawable.frame);
        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.imageView.getDrawable();
        animationDrawable.start();
      } else {
        viewHolder.imageView.setImageResource(R.drawable.ic_bubble_sound_white);
      }
    } else {
      // For mtype 2 the play button and the cover hide while the item is playing and show
      // otherwise; any other non-zero mtype shows the cover with no play button.
      if (redPacket.getMtype() == 2) {
        viewHolder.rl_voice.setVisibility(View.GONE);
        viewHolder.rl_video.setVisibility(View.VISIBLE);
        viewHolder.iv_cover.setImageURI(redPacket.getOriginurl());
        if (redPacket.isPlaying()) {
          viewHolder.iv_play.setVisibility(View.GONE);
          viewHolder.iv_cover.setVisibility(View.GONE);
        } else {
          viewHolder.iv_play.setVisibility(View.VISIBLE);
          viewHolder.iv_cover.setVisibility(View.VISIBLE);
        }
      } else {
        viewHolder.rl_voice.setVisibility(View.GONE);
        viewHolder.rl_video.setVisibility(View.VISIBLE);
        viewHolder.iv_cover.setImageURI(redPacket.getOriginurl());
        viewHolder.iv_play.setVisibility(View.GONE);
      }
    }

    // The voice block always gets a listener, even when it is hidden for video rows.
    viewHolder.rl_voice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        view.setTag(redPacket);
        onClickListener.onClick(view);
      }
    });
    // One event per bind holds this row's item, position and root view, so a subscriber can update
    // the row that posted it.
    final AdapterEvent adapterEvent = new AdapterEvent();
    adapterEvent.setObject(redPacket);
    adapterEvent.setPosition(position);
    adapterEvent.setView(convertView);
    viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventBus.getDefault().post(adapterEvent);
      }
    });

    return convertView;
  }


  /**
   * Looks up every child view once, when a row is inflated, so recycled rows skip findViewById.
   */
  class ViewHolder {
    public View rootView;
    public SimpleDraweeView iv_head;
    public TextView tv_name;
    public TextView tv_time;
    public ImageView imageView;
    public TextView tv_audio_time;
    public LinearLayout li_chat_audio;
    public TextView tv_money;
    public TextView tv_yuan;
    public RelativeLayout rl_money;
    public TextView tv_get_packet;
    public RelativeLayout rl_voice;
    public RelativeLayout rl_video;
    public TextView tv_site;
    public SimpleDraweeView iv_cover;
    public ImageView iv_play;

    public ViewHolder(View view) {
      rootView = view;
      iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
      tv_name = (TextView) view.findViewById(R.id.tv_name);
      tv_time = (TextView) view.findViewById(R.id.tv_time);
      imageView = (ImageView) view.findViewById(R.id.imageView);
      tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
      li_chat_audio = (LinearLayout) view.findViewById(R.id.li_chat_audio);
      tv_money = (TextView) view.findViewById(R.id.tv_money);
      tv_yuan = (TextView) view.findViewById(R.id.tv_yuan);
      rl_money = (RelativeLayout) view.findViewById(R.id.rl_money);
      tv_get_packet = (TextView) view.findViewById(R.id.tv_get_packet);
      rl_voice = (RelativeLayout) view.findViewById(R.id.rl_voice);
      rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
      tv_site = (TextView) view.findViewById(R.id.tv_site);
      iv_cover = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
      iv_play = (ImageView) view.findViewById(R.id.iv_play);
    }
  }
}
