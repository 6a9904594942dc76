/*
 * Drives the channel picker against two queued replies: the city channels for the first request
 * and the personal ones for the second. The intent's channelId decides which row shows the check
 * icon, the personal tab click triggers the second request, and a click on a row ends the activity
 * with that channel's id and name. Rows are built straight from the list's adapter, so positions
 * count the XListView's header row.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel list: asks the city channels (then the personal ones on their tab), checks the
 * caller's current channel and hands the tapped one back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void checksTheCurrentChannelAndReturnsThePickedOne() throws Exception {
        // Two replies in order: the first answers the request made on start, the second the tab
        // switch.
        backend.answer("{\"rc\":\"0\",\"pd\":["
                + "{\"pd_id\":\"370100\",\"pd_name\":\"济南城市频道\",\"pd_ucount\":\"9\",\"pd_online\":\"3\",\"type\":\"2\"},"
                + "{\"pd_id\":\"370200\",\"pd_name\":\"青岛城市频道\",\"pd_ucount\":\"5\",\"pd_online\":\"1\",\"type\":\"2\"}]}",
                "{\"rc\":\"0\",\"pd\":[{\"pd_id\":\"8801\",\"pd_name\":\"车友频道\",\"pd_ucount\":\"2\",\"pd_online\":\"2\",\"type\":\"1\"}]}");
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class,
                new Intent().putExtra("channelId", "370200")).setup().get();
        // The start request asks the channel list with type "1".
        assertEquals("1", backend.asked("hd_cspd_pdlst_1_0.do").getString("type"));
        final XListView list = (XListView) activity.findViewById(R.id.channel_list);
        // Two channels plus header and footer make four, so the second channel sits at position 2.
        Backend.waitFor(() -> list.getAdapter().getCount() == 4); // header, two channels, footer

        ListAdapter adapter = list.getAdapter();
        // Position 2 is channel 370200, the one named by the channelId extra, so its icon shows.
        View checked = adapter.getView(2, null, new FrameLayout(activity));
        assertEquals("青岛城市频道", ((TextView) checked.findViewById(R.id.tv_channel_name)).getText().toString());
        assertEquals(View.VISIBLE, checked.findViewById(R.id.iv_channel_icon).getVisibility());
        View other = adapter.getView(1, null, new FrameLayout(activity));
        // Channel 370100 is not the current one, so its icon is INVISIBLE and keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.iv_channel_icon).getVisibility());

        activity.findViewById(R.id.tv_person_pd).performClick();
        // The tab click sends the same endpoint again with type "2", which the second queued reply
        // answers.
        assertEquals("2", backend.asked("hd_cspd_pdlst_1_0.do").getString("type"));
        // One personal channel plus header and footer gives three.
        Backend.waitFor(() -> list.getAdapter().getCount() == 3);
        View mine = list.getAdapter().getView(1, null, new FrameLayout(activity));
        assertEquals("车友频道", ((TextView) mine.findViewById(R.id.tv_channel_name)).getText().toString());

        // Position 1 is the single personal channel, just after the header.
        list.performItemClick(mine, 1, 0);
        // The activity answers RESULT_OK with the picked channel's pd_id and name as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("8801", result.getStringExtra("pd_id"));
        assertEquals("车友频道", result.getStringExtra("name"));
    }
}
