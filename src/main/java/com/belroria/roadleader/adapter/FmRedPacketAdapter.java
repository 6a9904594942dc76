/*
 * Binds a list of red packet entries to rows that show the claimed amount or a claim button, the
 * time, the location and either a voice bubble or a video cover. getView inflates item_red_packet
 * only when no recycled row is given and keeps its child views in a ViewHolder stored as the row's
 * tag. The claim button and the voice bubble put the row's RedPacket on the clicked view as its
 * tag and hand the view to the listener given to the constructor. The play icon posts an
 * AdapterEvent on the default EventBus. Playing state is read from RedPacket.isPlaying, so the
 * caller changes the beans and refreshes the adapter to update animations and covers.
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

public class FmRedPacketAdapter extends BaseAdapter {

	private Context mContext;
	private List<RedPacketBean.RedPacket> list;
	/**
	 * Type 1 shows "未领取" for unclaimed packets and shows head, nick and time of day; any other
	 * value shows a claim button and a full date with no head or nick.
	 */
	private int type; // 1 静音领取
	private LoadingDialog loadingDialog;

	/**
	 * Receives the clicked view with the row's RedPacket as its tag, so the handler reads getTag()
	 * to find the packet.
	 */
	View.OnClickListener onClickListener;

	public FmRedPacketAdapter(Context context, List<RedPacketBean.RedPacket> list, int type,
			View.OnClickListener onClickListener) {
		super();
		this.mContext = context;
		this.list = list;
		loadingDialog = new LoadingDialog(context);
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

	/**
	 * Looks up every child once per inflated row; the casts require item_red_packet to declare
	 * each id with a matching view type.
	 */
	class ViewHolder {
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
		public TextView tv_from;

		public RelativeLayout rl_video;
		public TextView tv_site;
		public SimpleDraweeView iv_cover;
		public ImageView iv_play;

		public View rootView;

		public ViewHolder(View rootView) {
			this.rootView = rootView;

			this.iv_head = (SimpleDraweeView) rootView.findViewById(R.id.iv_head);
			this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
			this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
			this.imageView = (ImageView) rootView.findViewById(R.id.imageView);
			this.tv_audio_time = (TextView) rootView.findViewById(R.id.tv_audio_time);
			this.li_chat_audio = (LinearLayout) rootView.findViewById(R.id.li_chat_audio);
			this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
			this.tv_yuan = (TextView) rootView.findViewById(R.id.tv_yuan);
			this.rl_money = (RelativeLayout) rootView.findViewById(R.id.rl_money);
			this.tv_get_packet = (TextView) rootView.findViewById(R.id.tv_get_packet);

			this.rl_voice = (RelativeLayout) rootView.findViewById(R.id.rl_voice);
			this.tv_from = (TextView) rootView.findViewById(R.id.tv_from);

			this.rl_video = (RelativeLayout) rootView.findViewById(R.id.rl_video);
			this.tv_site = (TextView) rootView.findViewById(R.id.tv_site);
			this.iv_cover = (SimpleDraweeView) rootView.findViewById(R.id.iv_cover);
			this.iv_play = (ImageView) rootView.findViewById(R.id.iv_play);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final RedPacketBean.RedPacket redPacket = list.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_red_packet, null);
			viewHolder = new ViewHolder(convertView);
			// The holder is kept as the tag so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The claimed state is checked before type, so a packet with state 4 shows its money in
		// mode 1 too; every branch sets visibility explicitly because a recycled row may still
		// carry another branch's state.
		if (redPacket.getState() == 4) { // 已领取
			viewHolder.rl_money.setVisibility(View.VISIBLE);
			viewHolder.tv_get_packet.setVisibility(View.GONE);
			viewHolder.tv_yuan.setVisibility(View.VISIBLE);
			viewHolder.tv_money.setText("" + redPacket.getMoney());
		} else if (type == 1) { // 静音模式
			viewHolder.rl_money.setVisibility(View.VISIBLE);
			viewHolder.tv_get_packet.setVisibility(View.GONE);
			viewHolder.tv_money.setText("未领取");
			viewHolder.tv_yuan.setVisibility(View.GONE);
		} else { // 手机领取
			viewHolder.rl_money.setVisibility(View.GONE);
			viewHolder.tv_get_packet.setVisibility(View.VISIBLE);
			// A new listener is set on each bind so the captured packet matches the current row;
			// notifyDataSetChanged afterwards rebinds rows with whatever the outer listener
			// changed.
			viewHolder.tv_get_packet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setTag(redPacket);
					onClickListener.onClick(v);
					notifyDataSetChanged();
				}
			});
		}

		// 是否显示头像与昵称
		if (type== 1) {
			viewHolder.iv_head.setVisibility(View.VISIBLE);
			viewHolder.iv_head.setImageURI(redPacket.getHead());
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setText(redPacket.getNick());

			// The time string is in seconds and is scaled to milliseconds, e.g. "1500000000"
			// becomes 1500000000000; an unparsable value gives -1, which becomes -1000.
			String time = DateUtil.getHourMinute(NumberUtil.parseLong(redPacket.getTime(), -1) * 1000);
			viewHolder.tv_time.setText(time);
		} else {
			// 时间格式化
			String time = DateUtil.getDateHourMinute(NumberUtil.parseLong(redPacket.getTime(), -1) * 1000);
			viewHolder.tv_time.setText(time);

			viewHolder.iv_head.setVisibility(View.GONE);
			viewHolder.tv_name.setVisibility(View.GONE);
		}

		viewHolder.tv_site.setText(redPacket.getLocname());

		// 音视频
		if (redPacket.getMtype() == 0) { // 音频
			viewHolder.rl_voice.setVisibility(View.VISIBLE);
			viewHolder.rl_video.setVisibility(View.GONE);
			viewHolder.tv_audio_time.setText(redPacket.getLength() + "\"");
			// CommonUtils.setLayout receives the clip length to size the bubble.
			CommonUtils.setLayout(viewHolder.li_chat_audio, redPacket.getLength(), mContext);
			if (redPacket.isPlaying()) {
				// The cast requires R.drawable.frame to be an animation drawable; the animation is
				// restarted on every bind while the packet is playing.
				viewHolder.imageView.setImageResource(R.drawable.frame);
				AnimationDrawable animation = (AnimationDrawable) viewHolder.imageView.getDrawable();
				animation.start();
			} else {
				viewHolder.imageView.setImageResource(R.drawable.ic_bubble_sound_white);
			}
		} else if (redPacket.getMtype() == 2) {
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
		} else { // 视频
			viewHolder.rl_voice.setVisibility(View.GONE);
			viewHolder.rl_video.setVisibility(View.VISIBLE);
			viewHolder.iv_cover.setImageURI(redPacket.getOriginurl());
			viewHolder.iv_cover.setVisibility(View.VISIBLE);
			viewHolder.iv_play.setVisibility(View.GONE);
		}

		// Unlike the claim button, a voice click does not refresh the list, so the outer listener
		// must call notifyDataSetChanged itself after it changes isPlaying.
		viewHolder.rl_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setTag(redPacket);
				onClickListener.onClick(v);
			}
		});

		// 声音发送者
		viewHolder.tv_from.setText(redPacket.getFmName());

		/**
		 * 播放事件
		 */

		final AdapterEvent event = new AdapterEvent();
		// A new event is built on each bind, holding the packet, position and row view of the
		// current binding, so a recycled row never posts stale data.
		event.setObject(redPacket);
		event.setPosition(position);
		event.setView(convertView);

		viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event reaches whatever is registered for AdapterEvent on the default bus
				// rather than the constructor's listener.
				EventBus.getDefault().post(event);
			}
		});
		return convertView;
	}

}
