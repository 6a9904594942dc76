/*
 * Lists recorded radio clips with their creation time, their length and a sound bubble whose width
 * grows with the length. Each row's holder, kept in the view's tag, forwards bubble taps to the
 * listener's play callback. Delete taps go to the listener's delete callback after a confirmation
 * dialog. With no listener set, delete instead removes the row itself and schedules the recording
 * file for deletion.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.TrafficRadioRecordBean;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;

import java.io.File;
import java.util.List;

public class TrafficRadioRecordListAdapter extends ArrayAdapter<TrafficRadioRecordBean> {

    /**
     * Callbacks for a tap on a row's bubble (play) and for a confirmed delete.
     */
    public interface OnTrafficRadioRecordListener {
        void onTrafficRadioRecordPlay(TrafficRadioRecordBean item);

        void onTrafficRadioRecordDelete(TrafficRadioRecordBean item);
    }

    private OnTrafficRadioRecordListener mOnTrafficRadioRecordListener;
    /**
     * The layout id is passed to ArrayAdapter, but getView inflates the same layout itself.
     */
    public TrafficRadioRecordListAdapter(@NonNull Context context, @NonNull List<TrafficRadioRecordBean> objects) {
        super(context, R.layout.item_traffic_radio_record_list, objects);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TrafficRadioRecordItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_traffic_radio_record_list, parent, false);
            holder = new TrafficRadioRecordItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TrafficRadioRecordItemHolder) convertView.getTag();
        }
        holder.setItemBean(position, getItem(position));
        return convertView;
    }

    public OnTrafficRadioRecordListener getOnTrafficRadioRecordListener() {
        return mOnTrafficRadioRecordListener;
    }

    public void setOnTrafficRadioRecordListener(OnTrafficRadioRecordListener onTrafficRadioRecordListener) {
        mOnTrafficRadioRecordListener = onTrafficRadioRecordListener;
    }

    /**
     * An inner rather than static class, so the click code can reach the enclosing adapter's
     * listener, getContext and remove.
     */
    public class TrafficRadioRecordItemHolder implements View.OnClickListener{
        TrafficRadioRecordBean itemBean;
        TextView vCreateTime;
        TextView vLength;
        LinearLayout vBubble;
        RelativeLayout vBubbleContainer;
        ImageView vSoundIcon;
        public TrafficRadioRecordItemHolder(View itemView) {
            vCreateTime = (TextView) itemView.findViewById(R.id.trafficRadioRecorder_createTime);
            vLength = (TextView) itemView.findViewById(R.id.trafficRadioRecorder_length);
            itemView.findViewById(R.id.trafficRadioRecorder_del).setOnClickListener(this);
            vBubble = (LinearLayout) itemView.findViewById(R.id.trafficRadioRecorder_bubble);
            vBubble.setOnClickListener(this);
            vBubbleContainer = (RelativeLayout) itemView.findViewById(R.id.trafficCameraVote_bubbleContainer);
            vSoundIcon = (ImageView) itemView.findViewById(R.id.trafficRadioRecorder_soundIcon);
        }

        /**
         * Called on every bind. itemBean is replaced so that the click handlers act on the row's
         * current item after recycling.
         */
        public void setItemBean(int position,TrafficRadioRecordBean item) {
            itemBean = item;
            vCreateTime.setText(DateUtil.getStringHS(item.getCreateTime()));
            vLength.setText(String.format("%1$d''", item.getLength()));
            // The width is set in a posted Runnable so that the container has been measured. It is
            // dp(60 + 5 × length) capped at the container width; length 10 at density 2 gives 220
            // px. The Runnable reads itemBean when it runs, so it sizes the bubble for whichever
            // item the row holds at that moment.
            vBubbleContainer.post(new Runnable() {
                @Override
                public void run() {
                    final int w = vBubbleContainer.getMeasuredWidth();
                    int length = DensityUtil.dip2px(getContext(),60 + 5 * itemBean.getLength());
                    if(length>w)length=w;
                    vBubble.getLayoutParams().width = length;
                    vBubble.setLayoutParams(vBubble.getLayoutParams());
                }
            });
            // A playing clip shows the frame drawable and starts it, which requires that drawable
            // to be an AnimationDrawable. Otherwise the static sound icon replaces it.
            if (item.isPlaying()) {
                vSoundIcon.setImageResource(R.drawable.frame);
                AnimationDrawable anim = (AnimationDrawable) vSoundIcon.getDrawable();
                anim.start();
            } else {
                vSoundIcon.clearAnimation();
                vSoundIcon.setImageResource(R.drawable.ic_bubble_sound_white);
            }

        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.trafficRadioRecorder_bubble:
                    if (mOnTrafficRadioRecordListener != null) {
                        mOnTrafficRadioRecordListener.onTrafficRadioRecordPlay(itemBean);
                    }
                        break;
                case R.id.trafficRadioRecorder_del:
                    // Deletion happens only after the positive button is pressed. Without a
                    // listener, File.deleteOnExit removes the file only when the virtual machine
                    // exits, while remove drops the row from the adapter at once.
                    new AlertDialog.Builder(getContext()).setMessage("确定删除吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mOnTrafficRadioRecordListener != null) {
                                mOnTrafficRadioRecordListener.onTrafficRadioRecordDelete(itemBean);
                            } else {
                                new File(itemBean.getPath()).deleteOnExit();
                                remove(itemBean);
                            }
                        }
                    }).setNegativeButton("取消", null).create().show();
                    break;
            }
        }
    }
}
