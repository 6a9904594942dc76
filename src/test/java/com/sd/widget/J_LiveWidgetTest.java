/*
 * Robolectric tests of J_LiveWidget. Two tests tap a clip through the widget's audio manager and
 * then check the player's state. The clip is 2 s of silence from Backend.silence, written as a WAV
 * file into a temporary folder. The third test joins, lists and removes audience members, then
 * reads back the ids held by the friend manager. Each test builds its own widget through
 * newInstance on a started J_BaseAppCompatFragmentActivity.
 */
package com.sd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

import com.J_CustomeApplication;
import com.belroria.roadleader.Backend;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.widget.view.J_GiftLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class J_LiveWidgetTest {

    /**
     * Gives each test a fresh folder for the clip file, removed after the test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void autoReadStartedAndStoppedOverATappedClipStopsIt() throws Exception {
        J_BaseAppCompatFragmentActivity activity = Robolectric.setupActivity(J_BaseAppCompatFragmentActivity.class);
        J_LiveWidget widget = J_LiveWidget.newInstance();
        widget.initAudio(activity, new RecyclerView(activity));
        // Inserted at position 0, so onItemClick(null, 0) taps this clip.
        widget.insertStart(clip());

        // Order matters: the clip plays first, then auto-read starts and stops over it.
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
        // Kept before onDestroy so the player's state can still be checked afterwards.
        MediaPlayer player = widget.mAudioManager.mMp;

        widget.onDestroy();

        // END is the state ShadowMediaPlayer reports once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aMemberListedTwiceWhoLeavesGoesAndTheOthersStay() {
        // A blank current user is stored before init runs.
        J_CustomeApplication.get().set(J_Usr.class.getName(), new J_Usr());
        J_BaseAppCompatFragmentActivity activity = Robolectric.setupActivity(J_BaseAppCompatFragmentActivity.class);
        J_LiveWidget widget = J_LiveWidget.newInstance();
        widget.init(activity, new RecyclerView(activity), new RecyclerView(activity), new J_GiftLayout(activity), new J_GiftLayout(activity));
        // 3 and then 1 join before the room's audience arrives, which holds 1 again
        widget.join(member("3"));
        widget.join(member("1"));
        widget.initFriends(Arrays.asList(friend("1"), friend("2")));

        // Member 1 was listed twice; after leaving, no entry with id 1 remains, while 2 and then 3
        // stay in that order.
        widget.leave(member("1"));

        List<String> ids = new ArrayList<>();
        for (J_Friend f : widget.mFriendManager.mJ_friends) ids.add(f.getId());
        assertEquals(Arrays.asList("2", "3"), ids);
    }

    /** A message holding a clip of 2 s of silence. */
    private J_AudioMessage clip() throws Exception {
        File clip = folder.newFile("clip.wav");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The WAV bytes are written to the file, whose local path then serves as the message
            // URL.
            Backend.silence(2).writeTo(out);
        }
        J_AudioMessage message = new J_AudioMessage();
        message.setUrl(clip.getPath());
        return message;
    }

    /**
     * Builds a join message with a nested user; for example member("3") gives id 3, name 用户3 and
     * an empty headImage.
     */
    private static String member(String id) {
        return "{\"user\":{\"id\":\"" + id + "\",\"name\":\"用户" + id + "\",\"headImage\":\"\"}}";
    }

    /**
     * Only the id is set, which is all initFriends and the id check here need.
     */
    private static J_Friend friend(String id) {
        J_Friend f = new J_Friend();
        f.setId(id);
        return f;
    }
}
