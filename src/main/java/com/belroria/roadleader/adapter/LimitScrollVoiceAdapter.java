/*
 * Supplies the rows of a scrolling voice-message ticker. Each row shows the sender's avatar and
 * name, the current channel name, how long ago the message was sent and how far it is from the
 * user. setData swaps in the message list and starts scrolling only when there is more than one
 * row. setChannelName should be called before rows are built, because getView reads that field
 * each time.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.bumptech.glide.Glide;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.LimitScrollerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 首页显示语音消息的适配器
 */

public class LimitScrollVoiceAdapter implements LimitScrollerView.LimitScrollAdapter
{
	private String TAG = LimitScrollVoiceAdapter.class.getSimpleName();
	private ArrayList<J_AudioMessage> audioMessageArrayList;
	private Context context;
	private LimitScrollerView limitScrollerView;
	private String mChannelName;

	public LimitScrollVoiceAdapter(LimitScrollerView limitScrollerView, Context context)
	{
		this.limitScrollerView = limitScrollerView;
		this.context = context;
	}

	public void setData(ArrayList<J_AudioMessage> audioMessageArrayList)
	{
		this.audioMessageArrayList = audioMessageArrayList;
		// A single message stays still; scrolling starts only with two or more.
		if (audioMessageArrayList.size() > 1)
		{
			limitScrollerView.startScroll();
		}
	}

	public ArrayList<J_AudioMessage> getAudioMessageArrayList()
	{
		return audioMessageArrayList;
	}

	@Override
	public int getCount()
	{
		// Before setData is called the ticker sees zero rows.
		return audioMessageArrayList == null ? 0 : audioMessageArrayList.size();
	}

	@Override
	public View getView(int index)
	{
		// A new view is inflated for each call; nothing is reused between rows.
		View itemView = LayoutInflater.from(context).inflate(R.layout.layout_index_voice, null, false);
		CircleImageView head = (CircleImageView) itemView.findViewById(R.id.item_interphoneMessage_leftPlayingHead);
		TextView tv_voice_title = (TextView) itemView.findViewById(R.id.tv_voice_title);
		TextView tv_voice_channel = (TextView) itemView.findViewById(R.id.tv_voice_channel);
		TextView tv_voice_time = (TextView) itemView.findViewById(R.id.tv_voice_time);

		J_AudioMessage j_audioMessage = audioMessageArrayList.get(index);

		J_Friend friendEntity = j_audioMessage.getFriend();
		Glide.with(context).load(friendEntity.getHead_img()).placeholder(R.drawable.ic_launcher).into(head);
		// mChannelName is joined into the text as it is, so it must be set via setChannelName
		// before rows are built to show a real name.
		String info = "路网车友 " + friendEntity.getName() + " 刚刚在" +
				mChannelName + "发送了一条语音";
		tv_voice_title.setText(info);
		tv_voice_channel.setText(mChannelName);

		// Straight-line distance in metres between the user's centre point and the message's
		// location, computed by the AMap utility.
		float dis = AMapUtils.calculateLineDistance(RoadApplication.getInstance().mUser.getCenterLatLng(), j_audioMessage.getLatLng());
		String disStr;
		if (dis < 1000)
		{
			disStr = "距您" + (int) dis + "M";
		}
		else
		{
			// The cast applies to dis before the division, so kilometres are truncated by integer
			// division: 2750.6 m becomes 2750 / 1000 = 2.
			disStr = "距您" + (int) dis / 1000 + "KM";
		}

		// The timestamp is formatted as an elapsed time, and a fixed suffix is appended before the
		// distance.
		String time = DateUtil.formatChatTime(j_audioMessage.getTimestamp());


		tv_voice_time.setText(time + "前  " + disStr);

		return itemView;
	}

	public void setChannelName(String mChannelName)
	{
		this.mChannelName = mChannelName;
	}
}
