/*
 * Plays a stored book through NewsPlayerService and the listening screen against a mock server
 * that serves silent chapters and a page-based chapter URL. openTheBook starts and binds the
 * player service first, waits for it to hold an item, then opens the screen and waits for chapter
 * b1_1; the tests then follow automatic advance, picks from the play-list dialog and deletion of a
 * downloaded chapter. The service and player fields are shared between openTheBook and each test,
 * and every test ends with service.onDestroy.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.dao.DictDataDao;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.belroria.roadleader.utils.Local;
import com.sd.bean.J_Usr;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Books: the listening tab asks the stored book's chapter for the player; played, it is followed
 * at its end by the next chapter, asked by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadTrafficRidioActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Set by openTheBook and destroyed at the end of each test, so no player is left to handle a
     * later test's replies.
     */
    private NewsPlayerService service;
    private NewsPlayer player;

    @Test
    public void theBooksChaptersPlayOneAfterAnother() throws Exception {
        // One-second chapters, so the first ends quickly and the player has to move on by itself.
        RoadTrafficRidioActivity activity = openTheBook(1, "{\"result\":0}");
        activity.findViewById(R.id.iv_to_play).performClick();
        Backend.waitFor(() -> player.isPlaying());

        // Polls up to 100 times, each with a real 50 ms sleep and 100 ms of main-looper time,
        // until the current item is b1_2; the sleep lets work off the main thread move on while
        // idleFor advances the looper.
        for (int i = 0; i < 100 && !"b1_2".equals(player.getCurrentItem().getId()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("b1_2", player.getCurrentItem().getId());
        Backend.waitFor(() -> player.isPlaying());
        service.onDestroy(); // ends, as when the app closes, leaving no listener for a later test's replies
    }

    @Test
    public void aChapterPickedFromThePlayListLeavesTheOtherWayOpen() throws Exception {
        // Thirty-second chapters, so none ends on its own during the test; the play list has three
        // entries with p values 1, 2 and 3.
        RoadTrafficRidioActivity activity = openTheBook(30,
                "{\"result\":0,\"list\":[{\"p\":\"1\",\"l\":30},{\"p\":\"2\",\"l\":30},{\"p\":\"3\",\"l\":30}]}");

        // the play list's last chapter turns the next button off; its first then turns it on again
        pick(activity, 2);
        Backend.waitFor(() -> "b1_3".equals(player.getCurrentItem().getId()));
        assertFalse(activity.findViewById(R.id.iv_next).isEnabled());
        // Row 0 plays b1_1, which turns the previous button off and the next button back on.
        pick(activity, 0);
        Backend.waitFor(() -> "b1_1".equals(player.getCurrentItem().getId()));
        assertFalse(activity.findViewById(R.id.iv_pre).isEnabled());
        assertTrue(activity.findViewById(R.id.iv_next).isEnabled());
        service.onDestroy();
    }

    @Test
    public void aDeletedDownloadIsOfferedForDownloadAgain() throws Exception {
        RoadTrafficRidioActivity activity = openTheBook(30,
                "{\"result\":0,\"list\":[{\"p\":\"1\",\"l\":30},{\"p\":\"2\",\"l\":30},{\"p\":\"3\",\"l\":30}]}");
        // the second chapter was downloaded before
        File downloaded = new File(Local.VIDEO_MUSICDATA + "b1_2");
        downloaded.getParentFile().mkdirs();
        assertTrue(downloaded.createNewFile());

        activity.findViewById(R.id.tv_play_list).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_download).getVisibility());

        // a long press on it, and the deletion confirmed
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the deletion and the list refresh complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(downloaded.exists());
        View row = list.getAdapter().getView(1, null, list);
        // A fresh row view for position 1 now hides tv_download and shows iv_download, offering
        // the download again.
        assertEquals(View.GONE, row.findViewById(R.id.tv_download).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_download).getVisibility());
        service.onDestroy();
    }

    /**
     * The stored book's listening tab, once the player holds its first chapter: each chapter a sound of the seconds
     * given, the play list (lwfm10) answered with the body given.
     */
    private RoadTrafficRidioActivity openTheBook(final int seconds, final String playList) throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(".wav")) {
                    return new MockResponse().setBody(Backend.silence(seconds));
                }
                if (request.getPath().endsWith("lwtt02")) {
                    // The news list holds one item, n1, which the player takes up before the book
                    // screen opens.
                    return new MockResponse().setBody("{\"result\":0,\"list\":[{\"mid\":\"n1\",\"type\":0,\"url\":\"http://files.example/n1.wav\"}]}");
                }
                if (request.getPath().endsWith("lwfm10")) {
                    return new MockResponse().setBody(playList);
                }
                if (request.getPath().endsWith("lwfm09")) {
                    String pg = request.getBody().readUtf8().replaceAll(".*\"pg\":(\\d+).*", "$1");
                    return new MockResponse().setBody("{\"result\":0,\"url\":\"http://files.example/b1_" + pg + ".wav\",\"isDeduct\":0}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // Stores the book, id b1, that the listening tab reads.
        DictDataDao.setBook("{\"id\":\"b1\",\"name\":\"三国\",\"ap\":3,\"cp\":\"1\",\"pv\":\"10\"}");
        // the player service as the home screen starts and binds it, both before any reply comes
        service = Backend.startBound(NewsPlayerService.class);
        player = (NewsPlayer) service.onBind(null);
        Backend.waitFor(() -> player.getCurrentItem() != null);

        RoadTrafficRidioActivity activity = Robolectric.buildActivity(RoadTrafficRidioActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        // Opening the screen with type 2 moves the player to the book's first chapter, b1_1.
        Backend.waitFor(() -> "b1_1".equals(player.getCurrentItem().getId()));
        return activity;
    }

    /**
     * Opens the play-list dialog, waits for it to show, clicks the given row, then dismisses the
     * dialog so the next pick finds a new one.
     */
    private static void pick(RoadTrafficRidioActivity activity, int row) throws Exception {
        activity.findViewById(R.id.tv_play_list).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, row, row);
        ShadowDialog.getLatestDialog().dismiss();
    }
}
