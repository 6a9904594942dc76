/*
 * Opens the large-picture viewer with two pictures at position 0, then turns the pager to page 1.
 * It checks that the time, speed, position and road texts follow the page, and that the total
 * stays at the list size.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.PicVideoEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A car trip's pictures, large: the tapped one shows with its time, speed and road, and turning
 * the page shows the next one's.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLargePicActivityTest {

    @Test
    public void eachPageShowsItsPicturesTimeSpeedAndRoad() {
        // The user's located city is set before the activity is built, so it is already there
        // during setup.
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        ArrayList<PicVideoEntity> pictures = new ArrayList<>();
        // The texts checked below come from these arguments. tv_speed shows the fourth argument
        // (72 here, not the 60 before it), and textView_address shows the fifth. tv_time shows
        // only the hour and minute after the space in the first argument.
        pictures.add(new PicVideoEntity("2026-12-13 08:30", "36.67,117.05", 60, 72, "经十路", "http://files.example/1.jpg", ""));
        pictures.add(new PicVideoEntity("2026-12-13 08:35", "36.68,117.10", 55, 48, "二环东路", "http://files.example/2.jpg", ""));
        ShowLargePicActivity activity = Robolectric.buildActivity(ShowLargePicActivity.class, new Intent()
                .putExtra("position", 0).putParcelableArrayListExtra("trafficPicList", pictures)).setup().get();
        assertEquals("08:30", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("72", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
        // The total is the size of the list passed in, 2.
        assertEquals("2", ((TextView) activity.findViewById(R.id.textView_pic_sum)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.photoViewPager)).setCurrentItem(1);

        // The position text is one-based: page index 1 shows "2".
        assertEquals("2", ((TextView) activity.findViewById(R.id.textView_pic)).getText().toString());
        assertEquals("08:35", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("二环东路", ((TextView) activity.findViewById(R.id.textView_address)).getText().toString());
    }
}
