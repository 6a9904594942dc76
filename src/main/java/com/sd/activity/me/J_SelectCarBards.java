/*
 * Shows the car list from J_CarUtil as one flat scrolling list, in which each group name is
 * followed by its brands, and returns the tapped brand to the caller. onCreate flattens the groups
 * into mItems before it sets the adapter. CarAdapter picks a row type from the class of each item,
 * inflates either a group header or a brand row, and gives only brand rows a click listener. That
 * listener calls select, which puts the brand into the result as a serializable extra and
 * finishes.
 */
package com.sd.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Car;
import com.sd.bean.J_CarBrand;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CarUtil;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车型：按分组列出车型，选中的 J_CarBrand 以 RESULT_OK 返回
 */
public class J_SelectCarBards extends J_BaseAppCompatFragmentActivity {

    /**
     * View type ids returned by getItemViewType and checked again in onCreateViewHolder to pick
     * the layout.
     */
    static final int TYPE_GROUP = 0;
    static final int TYPE_BRAND = 1;

    /**
     * 分组名(String)与车型(J_CarBrand)依次排列
     */
    List<Object> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_select_car);
        supprotToolbar();
        setTitle("选择车型");
        // Order matters here: for example, group A with two brands and group B with one give
        // mItems [A, a1, a2, B, b1], which is five rows. A group with no brands still shows its
        // header.
        for (J_Car j_car : J_CarUtil.get().getJCars()) {
            mItems.add(j_car.getName());
            mItems.addAll(j_car.getJCarBrands());
        }
        RecyclerView vList = (RecyclerView) findViewById(R.id.car_list);
        vList.setLayoutManager(new LinearLayoutManager(this));
        vList.setAdapter(new CarAdapter());
    }

    void select(J_CarBrand brand) {
        // The extra key is the full class name of J_CarBrand, so the caller must read the result
        // with that same key.
        setResult(RESULT_OK, new Intent().putExtra(J_CarBrand.class.getName(), brand));
        finishSelf();
    }

    class CarAdapter extends RecyclerView.Adapter<CarHolder> {

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a J_CarBrand counts as a group header, and onBindViewHolder
            // then casts it to String.
            return mItems.get(position) instanceof J_CarBrand ? TYPE_BRAND : TYPE_GROUP;
        }

        @Override
        public CarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CarHolder(LayoutInflater.from(parent.getContext()).inflate(
                    viewType == TYPE_BRAND ? R.layout.j_item_car : R.layout.j_item_car_group, parent, false));
        }

        @Override
        public void onBindViewHolder(CarHolder holder, int position) {
            Object item = mItems.get(position);
            if (item instanceof J_CarBrand) {
                final J_CarBrand brand = (J_CarBrand) item;
                holder.vName.setText(brand.getCar_name());
                // The image is read from the app's assets by the path in car_img at bind time, so
                // it is loaded again each time the row is rebound.
                holder.vImage.setImageBitmap(J_AssetUtil.get().getImageFromAsset(brand.getCar_img()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(brand);
                    }
                });
            } else {
                // Group rows only set the name; vImage is left untouched for them.
                holder.vName.setText((String) item);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    static class CarHolder extends RecyclerView.ViewHolder {
        TextView vName;
        ImageView vImage;

        CarHolder(View itemView) {
            super(itemView);
            // vImage is looked up for both layouts; where a layout has no car_img view,
            // findViewById returns null, and only brand rows ever use vImage.
            vName = (TextView) itemView.findViewById(R.id.car_name);
            vImage = (ImageView) itemView.findViewById(R.id.car_img);
        }
    }
}
