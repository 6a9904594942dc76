/*
 * A NewsPlayer is driven directly, without its service, through setQueue, next, previous,
 * addTrafficMessage and dislike, and getCurrentItem is read after each step. The item helper
 * builds entities whose url and audio are the same file URL. The Backend rule answers the player's
 * requests with canned bodies in order, and asked reads back what was sent.
 */
package com.belroria.roadleader.service.player;

import static org.junit.Assert.assertEquals;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The news bar's player: the news queue is played in order without repeats, a traffic message
 * waiting goes first and then the news goes on where it was, and the end of the queue asks the
 * backend for more news.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuePlayerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The mid set here is what getCurrentItem().getId() returns, so item("a", ...) is named "a".
     */
    private static NewsMediaEntity item(String id, int type) {
        NewsMediaEntity item = new NewsMediaEntity();
        item.setMid(id);
        item.setType(type);
        item.setUrl("http://files.example/" + id + ".wav");
        item.setAudio("http://files.example/" + id + ".wav");
        return item;
    }

    /** Goes on to the next item, as the player's next button does, and names it. */
    private static String playNext(NewsPlayer player) {
        // The first call on a fresh queue makes its first item current, as the "a" that comes
        // first in the played list shows.
        player.next(false);
        return player.getCurrentItem().getId();
    }

    @Test
    public void newsPlayInOrderWithTrafficFirstAndMoreAskedAtTheEnd() throws Exception {
        // The empty list answers the request for more news made when the queue runs out.
        backend.answer("{\"result\":0,\"list\":[]}");
        NewsPlayer player = new NewsPlayer(RuntimeEnvironment.getApplication(), "7");
        NewsMediaEntity a = item("a", NewsMediaEntity.TYPE_NEWS_AUDIO);
        // "a" is given twice with the same mid; the duplicate is dropped, so the queue holds a, b
        // and c, and its size is 3.
        player.setQueue(new ArrayList<>(Arrays.asList(a, item("b", NewsMediaEntity.TYPE_NEWS_AUDIO), item("a", NewsMediaEntity.TYPE_NEWS_AUDIO),
                item("c", NewsMediaEntity.TYPE_NEWS_AUDIO))));
        assertEquals(3, player.getQueue().size());

        List<String> played = new ArrayList<>();
        played.add(playNext(player));
        played.add(playNext(player));
        // Added while b is current, the message plays next, and the news then resumes with c
        // instead of restarting.
        player.addTrafficMessage(item("jam", NewsMediaEntity.TYPE_TRAFFIC_PHOTO));
        played.add(playNext(player));
        played.add(playNext(player));
        assertEquals(Arrays.asList("a", "b", "jam", "c"), played);

        // Going back from c gives b, so the traffic message is skipped when stepping backwards.
        player.previous(false);
        assertEquals("b", player.getCurrentItem().getId());
        // The first next returns to c, and the second goes past the end, which sends lwtt02 with
        // the user id "7" given to the constructor.
        player.next(false);
        player.next(false);
        assertEquals("7", backend.asked("lwtt02").getString("userid"));
    }

    @Test
    public void eachTrafficMessagePlaysOnceBetweenMusicTracks() throws Exception {
        // Two success bodies are queued for the requests the player makes in this test.
        backend.answer("{\"result\":0}", "{\"result\":0}");
        NewsPlayer player = new NewsPlayer(RuntimeEnvironment.getApplication(), "7");
        player.setQueue(new ArrayList<>(Arrays.asList(item("m1", NewsMediaEntity.TYPE_MUSIC), item("m2", NewsMediaEntity.TYPE_MUSIC),
                item("m3", NewsMediaEntity.TYPE_MUSIC))));

        List<String> played = new ArrayList<>();
        played.add(playNext(player));
        // Each message plays once right after the current track and then music resumes; crash is
        // added only after m2, which gives m1, jam, m2, crash, m3.
        player.addTrafficMessage(item("jam", NewsMediaEntity.TYPE_TRAFFIC_PHOTO));
        played.add(playNext(player));
        played.add(playNext(player));
        player.addTrafficMessage(item("crash", NewsMediaEntity.TYPE_TRAFFIC_PHOTO));
        played.add(playNext(player));
        played.add(playNext(player));
        assertEquals(Arrays.asList("m1", "jam", "m2", "crash", "m3"), played);
    }

    @Test
    public void dislikingATrafficMessageGoesOnWithTheNews() throws Exception {
        backend.answer("{\"result\":0}");
        NewsPlayer player = new NewsPlayer(RuntimeEnvironment.getApplication(), "7");
        player.setQueue(new ArrayList<>(Arrays.asList(item("a", NewsMediaEntity.TYPE_NEWS_AUDIO), item("b", NewsMediaEntity.TYPE_NEWS_AUDIO))));
        player.next(false);
        player.addTrafficMessage(item("jam", NewsMediaEntity.TYPE_TRAFFIC_PHOTO));
        player.next(false);
        assertEquals("jam", player.getCurrentItem().getId());

        // Disliking jam moves on to b, and the queue size stays 2: the message was never added to
        // the news queue, and nothing was removed.
        player.dislike();
        assertEquals("b", player.getCurrentItem().getId());
        assertEquals(2, player.getQueue().size());
    }
}
