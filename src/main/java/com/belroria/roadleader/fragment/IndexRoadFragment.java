/*
 * Renders one road card from an ItemMovie that is set through setHighEventEntity before the view
 * is created. The card shows a value on a coloured background, a street, a direction and a time
 * description, and a tap opens CityTrafficMainActivity for that item. With no item set, the layout
 * is returned unfilled and not clickable.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.map.GPSHelper;

public class IndexRoadFragment extends Fragment {
    private Context context;
    private ItemMovie itemMovie;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setHighEventEntity(ItemMovie data) {

        this.itemMovie = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        context = getActivity();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_index_road , null , false);
        RelativeLayout layout_bg = (RelativeLayout) view.findViewById(R.id.layout_bg);
        TextView tv_as = (TextView) view.findViewById(R.id.tv_as);
        TextView tv_direction = (TextView) view.findViewById(R.id.tv_direction);
        TextView tv_rs = (TextView) view.findViewById(R.id.textView_rs);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

        if (itemMovie != null) {
            // Values under 10 show as "<10", but the background uses its own bounds. So 8 shows
            // "<10" on red, 11 shows "11" still on red, 15 is yellow and 30 is green.
            int ss = itemMovie.as;
            String unit = ss + "";
            if (ss < 10) {
                unit = "<10";
            }

            tv_as.setText(unit);

            if (ss < 12) {
                layout_bg.setBackgroundResource(R.drawable.marker_bg_red);
            } else if (ss < 24) {
                layout_bg.setBackgroundResource(R.drawable.marker_bg_yellow);
            } else {
                layout_bg.setBackgroundResource(R.drawable.marker_bg_green);
            }

            tv_rs.setText(itemMovie.street);
            // setText(int) treats the number as a string resource id, so the direction lookup must
            // yield a resource id.
            tv_direction.setText(GPSHelper.getDirectionByBearing(itemMovie.fBearing).intValue());
            // The text is built by GPSHelper.getDesc from the item's time, the user's located
            // position and the item's GPS.
            tv_time.setText(GPSHelper.getDesc(itemMovie.time , RoadApplication.getInstance().mUser.getLocatedCityGPS() , itemMovie.gps));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context , CityTrafficMainActivity.class);
                    // The whole item travels as the "item" extra, so ItemMovie has to be
                    // Serializable or Parcelable.
                    intent.putExtra("item" , itemMovie);
                    context.startActivity(intent);
                }
            });

        }


        return view;
    }

}
