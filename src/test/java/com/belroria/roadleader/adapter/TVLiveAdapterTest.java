package com.belroria.roadleader.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CityCamEntity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVLiveAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tvChannelRowMarksOnlyThePlayingChannel() {
        CityCamEntity playing = new CityCamEntity();
        playing.setLoc("山东卫视");
        playing.setLive(true);
        CityCamEntity other = new CityCamEntity();
        other.setLoc("济南新闻频道");
        TVLiveAdapter adapter = new TVLiveAdapter(context, Arrays.asList(playing, other));

        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("山东卫视", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_live).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(1, row, new FrameLayout(context)).findViewById(R.id.iv_live).getVisibility());
    }

}
