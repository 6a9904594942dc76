package com.sd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

import com.belroria.roadleader.Backend;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_AudioMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class J_LiveWidgetTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void autoReadStartedAndStoppedOverATappedClipStopsIt() throws Exception {
        J_BaseAppCompatFragmentActivity activity = Robolectric.setupActivity(J_BaseAppCompatFragmentActivity.class);
        J_LiveWidget widget = J_LiveWidget.newInstance();
        widget.initAudio(activity, new RecyclerView(activity));
        widget.insertStart(clip());

        widget.mAudioManager.onItemClick(null, 0);
        widget.startAutoRead();
        widget.stopAutoRead();

        assertFalse(widget.mAudioManager.mMp.isPlaying());
    }

    @Test
    public void leavingTheRoomAfterAClipPlayedReleasesItsPlayer() throws Exception {
        J_BaseAppCompatFragmentActivity activity = Robolectric.setupActivity(J_BaseAppCompatFragmentActivity.class);
        J_LiveWidget widget = J_LiveWidget.newInstance();
        widget.initAudio(activity, new RecyclerView(activity));
        widget.insertStart(clip());
        widget.mAudioManager.onItemClick(null, 0);
        MediaPlayer player = widget.mAudioManager.mMp;

        widget.onDestroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A message holding a clip of 2 s of silence. */
    private J_AudioMessage clip() throws Exception {
        File clip = folder.newFile("clip.wav");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            Backend.silence(2).writeTo(out);
        }
        J_AudioMessage message = new J_AudioMessage();
        message.setUrl(clip.getPath());
        return message;
    }
}
