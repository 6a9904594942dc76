package com.belroria.roadleader.service.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueuePlayerTest {

    private static IQueuePlayerItemEntity item(final String id) {
        return new IQueuePlayerItemEntity() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getPath() {
                return "/tmp/" + id + ".mp3";
            }
        };
    }

    private static List<String> ids(List<IQueuePlayerItemEntity> items) {
        List<String> ids = new ArrayList<>();
        for (IQueuePlayerItemEntity item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void queueModeStepsInOrderAndWrapsForwardOnly() {
        IQueuePlayer<IQueuePlayerItemEntity> player = new IQueuePlayer<IQueuePlayerItemEntity>(RuntimeEnvironment.getApplication()) {
        };
        player.setPlayMode(IQueuePlayer.PlayMode.MODE_QUEUE);
        player.setQueue(Arrays.asList(item("a"), item("b"), item("a"), item("c")));
        assertEquals(Arrays.asList("a", "b", "c"), ids(player.getQueue()));

        List<String> played = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            player.next(false);
            played.add(player.getCurrentItem().getId());
        }
        assertEquals(Arrays.asList("a", "b", "c", "a"), played);

        player.previous(false);
        assertEquals("a", player.getCurrentItem().getId());

        player.addQueue(Arrays.asList(item("c"), item("d")));
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(player.getQueue()));
    }

    @Test
    public void singlePlayerKeepsItsOneItem() {
        SinglePlayer player = new SinglePlayer(RuntimeEnvironment.getApplication());
        IQueuePlayerItemEntity only = item("x");
        player.setSingleSourceEntity(only);
        player.next(false);
        player.previous(false);
        assertEquals(only, player.getCurrentItem());
        assertEquals(1, player.getQueue().size());
    }
}
