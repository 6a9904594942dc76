/*
 * Shows quick-reply phrases as a plain list, one text per row taken from each entity's content
 * field. Row views are reused with a holder kept in the view tag, so the text view is found once
 * per inflated row.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.QuickReplyEntity;

import java.util.List;

public class QuickReplyAdapter extends ArrayAdapter<QuickReplyEntity> {

    public QuickReplyAdapter(@NonNull Context context, @NonNull List<QuickReplyEntity> objects) {
        super(context, R.layout.item_quick_reply, objects);
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        QuickReplyItemHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row's layout params come from
            // the parent while the list adds the view itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_quick_reply, parent, false);
            holder = new QuickReplyItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuickReplyItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    public class QuickReplyItemHolder {
        TextView vQuickReply;
        public QuickReplyItemHolder(View itemView) {
            vQuickReply = (TextView) itemView.findViewById(R.id.widgetChatMore_item_quickReplyText);
        }

        public void setBean(QuickReplyEntity entity) {
            // The content field is read directly; a null value leaves the row text empty.
            vQuickReply.setText(entity.content);
        }
    }
}
