/*
 * Checks two media adapters built straight from data, with no activity. SelectMusicAdapter must
 * mark as selected only the track whose JSON has selected true. PublishVoiceTagAdapter, laid out
 * inside a RecyclerView, must hand a tapped row's position to its listener.
 */
package com.belroria.roadleader.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.MusicEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void musicCellMarksOnlyTheSelectedTrack() throws Exception {
        // The second track has no "selected" key, so Gson leaves that field at its default false.
        List<MusicEntity.Music> tracks = new Gson().fromJson("[{\"mid\":1,\"mName\":\"轻快\",\"selected\":true},"
                + "{\"mid\":2,\"mName\":\"抒情\"}]", new TypeToken<List<MusicEntity.Music>>() {}.getType());
        SelectMusicAdapter adapter = new SelectMusicAdapter(context, tracks);

        TextView first = (TextView) adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.tv_music_name);
        assertEquals("轻快", first.getText().toString());
        assertEquals(true, first.isSelected());
        TextView second = (TextView) adapter.getView(1, null, new FrameLayout(context)).findViewById(R.id.tv_music_name);
        assertEquals(false, second.isSelected());
    }

    @Test
    public void tappedTagHandsItsPositionToTheListener() {
        List<String> tags = new ArrayList<>(Arrays.asList("路况", "美食"));
        PublishVoiceTagAdapter adapter = new PublishVoiceTagAdapter(tags, context);
        // A one-element array lets the anonymous listener write the position; -1 stands for no
        // tap.
        final int[] tapped = {-1};
        adapter.setOnItemClickListener(new PublishVoiceTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped[0] = position;
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Measuring with 0, 0 passes UNSPECIFIED specs. The 400 by 400 layout then gives room for
        // both rows, so child 1 exists.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);

        // Children follow adapter order here because nothing is scrolled, so child 1 is the second
        // tag.
        View second = list.getChildAt(1);
        assertEquals("美食", ((TextView) second.findViewById(R.id.tv_tag)).getText().toString());
        second.performClick();
        assertEquals(1, tapped[0]);
    }
}
