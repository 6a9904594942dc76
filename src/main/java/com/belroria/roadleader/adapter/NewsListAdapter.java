/*
 * Shows news items in a list, one item_news_list row each, with the title always shown and an
 * image only for items whose type is "1". Images are loaded with Glide, and rows are reused
 * through a holder kept in the view's tag.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.NewsListEntity;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<NewsListEntity.MsgBean> {

    public NewsListAdapter(@NonNull Context context, @NonNull List<NewsListEntity.MsgBean> objects) {
        super(context, R.layout.item_news_list, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        NewsListItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
            holder = new NewsListItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsListItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    public class NewsListItemHolder {
        TextView vTitle;
        ImageView vImage;
        private NewsListEntity.MsgBean mBean;

        public NewsListItemHolder(View itemView) {
            vTitle = (TextView) itemView.findViewById(R.id.newList_title);
            vImage = (ImageView) itemView.findViewById(R.id.newList_image);
        }

        public void setBean(NewsListEntity.MsgBean bean) {
            this.mBean = bean;
            vTitle.setText(bean.getTitle());
            // Both branches set the visibility because rows are recycled. A row that showed an
            // image may be rebound to a text-only item, and without the GONE branch it would keep
            // showing the old picture.
            if ("1".equals(bean.getType())) {
                vImage.setVisibility(View.VISIBLE);
                // Glide fetches the image from the item's URL in the background and puts it into
                // this view.
                Glide.with(getContext()).load(bean.getImgurl()).into(vImage);
            }else {
                vImage.setVisibility(View.GONE);
            }

        }
    }
}
