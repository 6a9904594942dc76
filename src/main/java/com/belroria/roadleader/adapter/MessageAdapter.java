/*
 * Shows a list of IMessageEntity chat messages, one row per entry. Each row holds the sender's
 * avatar, name, a formatted send time, a one-line preview chosen by message type, an unread badge
 * and a relation label. Building the adapter also configures the shared Universal Image Loader
 * instance with an empty-photo fallback and memory plus disk caching. addData merges new messages
 * into the adapter's own list and reloadData swaps that list, and neither notifies the list view.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belroria.roadleader.R;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context mContext;

    private List<IMessageEntity> iMessageEntities;

    public MessageAdapter(List<IMessageEntity> iMessageEntities, Context mContext) {
        this.iMessageEntities = iMessageEntities;
        this.mContext = mContext;
        // A missing or failed image URI falls back to empty_photo, and loaded images are cached
        // both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The disk cache is capped at 50 * 1024 * 1024 bytes, which is 50 MB, and at 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .writeDebugLogs()
                .build();
        // This initializes the process-wide ImageLoader singleton, so every instance of this
        // adapter shares this configuration.
        ImageLoader.getInstance().init(config);
    }


    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not reached for it.
        return iMessageEntities != null ? iMessageEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard and relies on being called only for positions
        // below getCount.
        return iMessageEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void reloadData(List<IMessageEntity> iMessageEntities) {
        this.iMessageEntities = iMessageEntities;
    }
//按时间戳和发送者去掉已存在的消息后追加
    public List<IMessageEntity> addData(List<IMessageEntity> add_messages) {
        if (add_messages != null && add_messages.size() > 0) {
            // Each existing message is compared with each incoming one, so the work grows with the
            // product of the two list sizes.
            for (int i = 0; i < iMessageEntities.size(); i++) {
                String time = iMessageEntities.get(i).getTimestamp();
                String fromId = iMessageEntities.get(i).fromId;
                for (int j = 0; j < add_messages.size(); j++) {
                    // A match is removed from the caller's add_messages list itself, so that
                    // argument is changed as well as the adapter's data.
                    if (add_messages.get(j).getTimestamp().equals(time) && add_messages.get(j).fromId.equals(fromId))
                        add_messages.remove(j);
                }
            }
            // Appends in place to the adapter's list, which is the same list object passed to the
            // constructor or to reloadData.
            iMessageEntities.addAll(add_messages);
        }
        // Returns the adapter's own list, not a copy, even when add_messages is null or empty.
        return iMessageEntities;
    }

    class ViewHolder {
        TextView tv_sign, tv_name, tv_relation, tv_new_messsage, tv_dis_tme;
        SimpleDraweeView iv_head;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMessageEntity iMessageEntity = iMessageEntities.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_messages_list, null);
            viewHolder.iv_head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_dis_tme = (TextView) convertView.findViewById(R.id.tv_dis_tme);
            viewHolder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
            viewHolder.tv_new_messsage = (TextView) convertView.findViewById(R.id.tv_new_messsage);
            viewHolder.tv_relation = (TextView) convertView.findViewById(R.id.tv_relation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // fromHeadImg is parsed straight into a URI for the Fresco image view.
        viewHolder.iv_head.setImageURI(Uri.parse(iMessageEntity.fromHeadImg));
        viewHolder.tv_name.setText(iMessageEntity.fromName);
        // The timestamp string is read through NumberUtil.parseLong with 0L as its second
        // argument, then turned into a date string and then into chat display form.
        viewHolder.tv_dis_tme.setText(DateUtil.getChatFormatTime(DateUtil.getStringByMills(NumberUtil.parseLong(iMessageEntity.getTimestamp(), 0L))));
        // Types 3, 1, 0 and 10 map to the message text itself, a voice-message label, an image
        // label and a payment label.
        if (iMessageEntity.messageType == 3) {
            viewHolder.tv_sign.setText(iMessageEntity.content);
        } else if (iMessageEntity.messageType == 1) {
            viewHolder.tv_sign.setText("[语音消息]");
        } else if (iMessageEntity.messageType == 0) {
            viewHolder.tv_sign.setText("[图片]");
        } else if (iMessageEntity.messageType == 10) {
            viewHolder.tv_sign.setText("[收款]");
        }
        // Status 0 shows the badge, filled with the unread count that IMessageEntityDao returns
        // for this sender and receiver pair. Any other status hides the badge.
        if (iMessageEntity.status == 0) {
            viewHolder.tv_new_messsage.setVisibility(View.VISIBLE);
            viewHolder.tv_new_messsage.setText("" + IMessageEntityDao.getUnReadListNum(iMessageEntity.fromId,iMessageEntity.toId));
        } else {
            viewHolder.tv_new_messsage.setVisibility(View.GONE);
        }
        // A null relation is written as an empty string, so a recycled row does not keep the
        // previous row's label.
        if (iMessageEntity.getRelation() != null) {
            viewHolder.tv_relation.setText(iMessageEntity.getRelation());
        } else {
            viewHolder.tv_relation.setText("");
        }
        return convertView;
    }
}
