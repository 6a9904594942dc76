/*
 * Shows a list of fun tests through ArrayAdapter. FunTestItemHolder binds each row's image, new or
 * hot tag, score, title, optional subtitle, participant count and tested label. setAlreadyTest
 * marks one test as taken by its mid and redraws the list, which flips that row's label.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.FunTestListBean;

import java.util.List;

public class FunTestListAdapter extends ArrayAdapter<FunTestListBean.ListBean> {

    public FunTestListAdapter(@NonNull Context context, @NonNull List<FunTestListBean.ListBean> objects) {
        // The given list becomes the adapter's backing list, and getItem and getCount read from
        // it.
        super(context, R.layout.item_fun_test, objects);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FunTestItemHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching applies the item root's layout
            // parameters while leaving the ListView to add the view.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fun_test, parent, false);
            holder = new FunTestItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FunTestItemHolder) convertView.getTag();
        }
        holder.setBean(position, getItem(position));
        return convertView;
    }

    /**
     * Scans rows in order and marks only the first one whose mid matches; the list is redrawn only
     * when such a row is found.
     */
    public void setAlreadyTest(int mid) {
        for (int i = 0; i < getCount(); i++) {
            FunTestListBean.ListBean listBean = getItem(i);
            if (listBean.getMid() == mid) {
                listBean.setParticipated(1);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public class FunTestItemHolder {
        SimpleDraweeView vImage;
        ImageView vTagImg;
        TextView vScore, vTitle, vSubhead, vNum, vTested;

        public FunTestItemHolder(View itemView) {
            vImage = (SimpleDraweeView) itemView.findViewById(R.id.funTestItem_image);
            vTagImg = (ImageView) itemView.findViewById(R.id.funTestItem_tag);
            vScore = (TextView) itemView.findViewById(R.id.funTestItem_score);
            vTitle = (TextView) itemView.findViewById(R.id.funTestItem_title);
            vSubhead = (TextView) itemView.findViewById(R.id.funTestItem_subhead);
            vNum = (TextView) itemView.findViewById(R.id.funTestItem_num);
            vTested = (TextView) itemView.findViewById(R.id.funTestItem_tested);
        }

        public void setBean(int position, FunTestListBean.ListBean bean) {
            vImage.setImageURI(bean.getPic_url());
            vTagImg.setVisibility(View.VISIBLE);

            if ("1".equals(bean.getType())) { //最新
                vTagImg.setImageResource(R.drawable.ic_tag_new);
            } else if ("2".equals(bean.getType())) { //热门
                vTagImg.setImageResource(R.drawable.ic_tag_hot);
            } else {
                // INVISIBLE rather than GONE keeps the tag's space in the layout.
                vTagImg.setVisibility(View.INVISIBLE);
            }

            // Formats with one decimal, e.g. 8 becomes 8.0 and 7.46 becomes 7.5; the decimal mark
            // follows the default locale.
            vScore.setText(String.format("%1$.1f", Float.valueOf(bean.getTruth_score())));
            vTitle.setText(bean.getTitle());

            // When the subtitle is empty, the subhead is hidden.
            if (!TextUtils.isEmpty(bean.getSub_title())) {
                vSubhead.setVisibility(View.VISIBLE);
                vSubhead.setText(bean.getSub_title());
            } else {
                vSubhead.setVisibility(View.GONE);
            }

            // String.valueOf passes text, so a numeric count is not taken as a resource id by
            // setText.
            vNum.setText(String.valueOf(bean.getPerson_time()));

            // Only participated equal to 1, the value setAlreadyTest writes, shows the tested
            // label.
            if (bean.getParticipated() == 1) { //已测试
                vTested.setText("已测试");
            } else {
                vTested.setText("未测试");
            }
        }
    }
}
