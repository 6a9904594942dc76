/*
 * Lists the YjshlstBean entries nested under a city, each row showing the getShkmc text. It reuses
 * the city picker's row layout, item_cheap_gas_select_city, and its name view id, so both pickers
 * render identical rows. getView follows the usual recycle pattern: it inflates and tags a holder
 * for a new row, or reads the tag of a recycled one, then binds the item at the position.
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

public class CheapGasolineSelectCardAdapter
        extends ArrayAdapter<CheapGasEntity.CitylstBean.YjshlstBean>{


    public CheapGasolineSelectCardAdapter(@NonNull Context context, @NonNull List<CheapGasEntity.CitylstBean.YjshlstBean> objects) {
        super(context,  R.layout.item_cheap_gas_select_city, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // This holder has the same name as the one in CheapGasSelectCityAdapter but is a distinct
        // inner class bound to YjshlstBean. The cast works because this adapter set the tag
        // itself.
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

        private CheapGasEntity.CitylstBean.YjshlstBean bean;
        TextView vName;

        public CheapGasSelectCityItemHolder(View itemView) {
            vName = (TextView) itemView.findViewById(R.id.cheapGasSelectCity_item_name);
        }

        /**
         * Called on each bind and replaces the text, so a recycled row shows the current item's
         * getShkmc.
         */
        public void setBean(CheapGasEntity.CitylstBean.YjshlstBean bean) {
            this.bean = bean;
            vName.setText(bean.getShkmc());
        }
    }
}
