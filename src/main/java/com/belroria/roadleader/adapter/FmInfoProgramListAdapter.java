/*
 * Lists programs by name and time and marks the ones now live with a label and a grey background,
 * using a holder that is kept on each recycled row.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.FmInfoEntity;

import java.util.List;

public class FmInfoProgramListAdapter extends ArrayAdapter<FmInfoEntity.ProlistBean> {
    public FmInfoProgramListAdapter(@NonNull Context context, @NonNull List<FmInfoEntity.ProlistBean> objects) {
        super(context, R.layout.item_program, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FmInfoProgramHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_program, parent, false);
            holder = new FmInfoProgramHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FmInfoProgramHolder) convertView.getTag();
        }

        FmInfoEntity.ProlistBean item = getItem(position);
        holder.setBean(item);
        return convertView;
    }

    public class FmInfoProgramHolder {

        private FmInfoEntity.ProlistBean mBean;
        RelativeLayout vItemContainer;
        TextView vName;
        TextView vTime;
        TextView vLiveStatus;

        public FmInfoProgramHolder(View itemView) {
            vItemContainer = (RelativeLayout) itemView.findViewById(R.id.container);
            vName = (TextView) itemView.findViewById(R.id.tv_name);
            vTime = (TextView) itemView.findViewById(R.id.tv_time);
            vLiveStatus = (TextView) itemView.findViewById(R.id.tv_is_live);


        }

        public void setBean(FmInfoEntity.ProlistBean bean) {
            mBean = bean;
            vName.setText(bean.getProName());
            vTime.setText(bean.getProTime());

            // Both branches set the label and the background, so a recycled row never keeps the
            // marking of a live program bound before. INVISIBLE still takes up the label's space
            // in the layout.
            if ("1".equals(bean.getIsLiving())) {
                vLiveStatus.setVisibility(View.VISIBLE);
                vItemContainer.setBackgroundColor(Color.parseColor("#F8F8F8"));
            } else {
                vLiveStatus.setVisibility(View.INVISIBLE);
                vItemContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
