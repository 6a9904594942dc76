package com.sd.widget;

import static org.junit.Assert.assertFalse;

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

@RunWith(RobolectricTestRunner.class)
public class J_LiveWidgetTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void autoReadStartedAndStoppedOverATappedClipStopsIt() throws Exception {
        File clip = folder.newFile("clip.wav");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            Backend.silence(2).writeTo(out);
        }
        J_BaseAppCompatFragmentActivity activity = Robolectric.setupActivity(J_BaseAppCompatFragmentActivity.class);
        J_LiveWidget widget = J_LiveWidget.newInstance();
        widget.initAudio(activity, new RecyclerView(activity));
        J_AudioMessage message = new J_AudioMessage();
        message.setUrl(clip.getPath());
        widget.insertStart(message);

        widget.mAudioManager.onItemClick(null, 0);
        widget.startAutoRead();
        widget.stopAutoRead();

        assertFalse(widget.mAudioManager.mMp.isPlaying());
    }
}
