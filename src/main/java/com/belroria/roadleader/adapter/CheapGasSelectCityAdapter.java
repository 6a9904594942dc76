/*
 * Lists cities, one row per CheapGasEntity.CitylstBean, each row showing only the getCityname
 * text. Rows come from item_cheap_gas_select_city and are recycled. When no convertView is
 * offered, getView inflates a row and stores a holder as its tag; otherwise it reads that holder
 * back. Either way it then rebinds the holder to the item at the position.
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
import com.belroria.roadleader.entity.CheapGasEntity;

import java.util.List;

public class CheapGasSelectCityAdapter extends ArrayAdapter<CheapGasEntity.CitylstBean> {

    public CheapGasSelectCityAdapter(@NonNull Context context, @NonNull List<CheapGasEntity.CitylstBean> objects) {
        super(context,  R.layout.item_cheap_gas_select_city, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The only thing read back from a recycled row is the holder stored by setTag when the row
        // was inflated, so every recycled row must have come from this method.
        CheapGasSelectCityItemHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cheap_gas_select_city, parent, false);
            holder = new CheapGasSelectCityItemHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (CheapGasSelectCityItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    public class CheapGasSelectCityItemHolder{

        private CheapGasEntity.CitylstBean bean;
        TextView vName;

        public CheapGasSelectCityItemHolder(View itemView) {
            vName = (TextView) itemView.findViewById(R.id.cheapGasSelectCity_item_name);
        }

        /**
         * Overwrites the name text on every call, so a recycled row never keeps an earlier city.
         */
        public void setBean(CheapGasEntity.CitylstBean bean) {
            this.bean = bean;
            vName.setText(bean.getCityname());
        }
    }
}
