/*
 * Tests the TV live screen against answers queued in request order: first the channel list, then
 * one comment list per channel asked. The first test waits for the list, checks that the first
 * channel's comments are asked by its pid and that its name is the title, and then taps the second
 * channel. It checks the second pid, the new title, and that the live marker moves between rows.
 * The second test checks that a name ending in a space is shown unchanged.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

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
 * TV live: the channels are listed and the first plays with its comments; a tapped channel
 * becomes the playing one and its comments are asked.
 */
@RunWith(RobolectricTestRunner.class)
public class TVLiveActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aTappedChannelPlaysWithItsComments() throws Exception {
        // Three answers, in order: the channel list, comments for tv1, then comments for tv2 after
        // the tap.
        backend.answer("{\"list\":[{\"name\":\"山东卫视\",\"logo\":\"\",\"url\":\"http://tv.example/1.m3u8\",\"pid\":\"tv1\"},"
                + "{\"name\":\"济南新闻频道\",\"logo\":\"\",\"url\":\"http://tv.example/2.m3u8\",\"pid\":\"tv2\"}]}",
                "{\"rc\":\"0\",\"pl\":[]}", "{\"rc\":\"0\",\"pl\":[]}");
        final TVLiveActivity activity = Robolectric.setupActivity(TVLiveActivity.class);
        // Takes the channel-list request first, so the next asked call meets the first comment
        // request.
        backend.asked("luba_zjblk_television");
        final XListView channels = (XListView) activity.findViewById(R.id.list_channel);
        // Two channels give a count of 4, with the channels at positions 1 and 2. That is why the
        // tap below uses 2 for the second channel and row 1 is checked for losing the live icon.
        Backend.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 4);
        assertEquals("tv1", backend.asked("hd_live_getpllist_1_0.do").getString("pdid"));
        assertEquals("山东卫视", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        channels.performItemClick(null, 2, 2);

        assertEquals("tv2", backend.asked("hd_live_getpllist_1_0.do").getString("pdid"));
        assertEquals("济南新闻频道", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListAdapter rows = channels.getAdapter();
        // getView with no recycled view builds a fresh row, so each row's icon reflects the
        // adapter's current playing channel.
        assertEquals(View.INVISIBLE, rows.getView(1, null, new FrameLayout(activity)).findViewById(R.id.iv_live).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(2, null, new FrameLayout(activity)).findViewById(R.id.iv_live).getVisibility());
    }

    @Test
    public void aChannelNameEndingInASpaceLoads() throws Exception {
        // Only one comment answer is queued, for the single channel.
        backend.answer("{\"list\":[{\"name\":\"山东卫视 \",\"logo\":\"\",\"url\":\"http://tv.example/1.m3u8\",\"pid\":\"tv1\"}]}",
                "{\"rc\":\"0\",\"pl\":[]}");
        final TVLiveActivity activity = Robolectric.setupActivity(TVLiveActivity.class);
        backend.asked("luba_zjblk_television");
        final XListView channels = (XListView) activity.findViewById(R.id.list_channel);
        Backend.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
        assertEquals("山东卫视 ", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
