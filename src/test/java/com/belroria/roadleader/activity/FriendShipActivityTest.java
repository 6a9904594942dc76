/*
 * Robolectric tests that open FriendShipActivity with cards passed in the "data" extra. They check
 * the card layout, the follow button, and how touches on a card's chat entry are told apart from
 * swipes and taps. Presses and swipes are sent as raw MotionEvents to the window's decor view,
 * with the main looper advanced between them. This way the real RecyclerView, snap helper and
 * touch listeners handle the events.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.SwipeStackAdapter;
import com.belroria.roadleader.entity.SwipeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The friend cards: each card shows its friend's signature, name and chat entry apart from each
 * other, and the next card starts where the first one ends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendShipActivityTest {

    /**
     * Backend is an ExternalResource, so its server and proxy properties are set up before each
     * test and removed after it.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aCardShowsItsViewsApart() {
        ArrayList<SwipeEntity> list = new ArrayList<>(Arrays.asList(
                new SwipeEntity("7", "", "老王", "老司机", "80后", "双鱼座", "36.6,117.0", "1", "0", null, "开车稳当"),
                new SwipeEntity("8", "", "小雨", "", "90后", "", "36.6,117.0", "2", "0", null, "")));
        FriendShipActivity activity = Robolectric.buildActivity(FriendShipActivity.class,
                new Intent().putExtra("data", list)).setup().get();
        // Runs pending main-thread work so that both cards are laid out before they are looked up
        // by position.
        ShadowLooper.idleMainLooper();

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.friendShip_cards);
        View first = cards.getLayoutManager().findViewByPosition(0);
        assertEquals("老王", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // These are the global visible rectangles of the name, the signature and the chat entry.
        // The assertion below fails if any two of them overlap.
        Rect name = rect(first, R.id.tv_name), sign = rect(first, R.id.tv_bg), chat = rect(first, R.id.li_right);
        assertFalse(Rect.intersects(name, sign) || Rect.intersects(name, chat) || Rect.intersects(sign, chat));
        // The first card's right edge must not pass the second card's left edge, so the cards sit
        // side by side without overlapping.
        assertTrue(first.getRight() <= cards.getLayoutManager().findViewByPosition(1).getLeft());
    }

    @Test
    public void theFollowButtonShowsTheFirstCardsFollow() {
        SwipeEntity followed = new SwipeEntity("7", "", "老王", "老司机", "80后", "双鱼座", "36.6,117.0", "1", "0", null, "开车稳当");
        // Only the first card is followed, so "已关注" can only come from the first card being read.
        followed.setIsAttention(1);
        FriendShipActivity activity = openCards(followed,
                new SwipeEntity("8", "", "小雨", "", "90后", "", "36.6,117.0", "2", "0", null, ""));

        assertEquals("已关注", ((TextView) activity.findViewById(R.id.friendShip_attention)).getText().toString());
    }

    @Test
    public void theCardThatComesOnTopWhenTheTopOneIsRemovedShowsNoOverlay() {
        FriendShipActivity activity = openCards(
                new SwipeEntity("7", "", "老王", "老司机", "80后", "双鱼座", "36.6,117.0", "1", "0", null, "开车稳当"),
                new SwipeEntity("8", "", "小雨", "", "90后", "", "36.6,117.0", "2", "0", null, ""),
                new SwipeEntity("9", "", "小周", "", "80后", "", "36.6,117.0", "1", "0", null, ""));
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.friendShip_cards);

        ((SwipeStackAdapter) cards.getAdapter()).removeItem(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View top = cards.getLayoutManager().findViewByPosition(0);
        assertEquals("小雨", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
        // The card that moved into position 0 must have li_above hidden.
        assertEquals(View.GONE, top.findViewById(R.id.li_above).getVisibility());
    }

    @Test
    public void aPressOnTheChatEntryOpensOneChat() {
        FriendShipActivity activity = openCards(
                new SwipeEntity("7", "", "老王", "老司机", "80后", "双鱼座", "36.6,117.0", "1", "0", null, "开车稳当"));
        press(activity, firstChatEntry(activity), 1 / 2f, 1000);

        // getNextStartedActivity removes each intent as it returns it, so the null that follows
        // proves the one-second press started exactly one screen.
        assertEquals(FriendChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSwipeBegunOnTheChatEntryOpensNoChat() {
        FriendShipActivity activity = openCards(
                new SwipeEntity("7", "", "老王", "老司机", "80后", "双鱼座", "36.6,117.0", "1", "0", null, "开车稳当"),
                new SwipeEntity("8", "", "小雨", "", "90后", "", "36.6,117.0", "2", "0", null, ""));
        // A swipe that begins on the chat entry must start no activity at all.
        swipeFromFirstChatEntry(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheCardAfterASwipeBegunOnTheChatEntryOpensItsProfile() {
        FriendShipActivity activity = openCards(
                new SwipeEntity("7", "", "老王", "老司机", "80后", "双鱼座", "36.6,117.0", "1", "0", null, "开车稳当"),
                new SwipeEntity("8", "", "小雨", "", "90后", "", "36.6,117.0", "2", "0", null, ""));
        swipeFromFirstChatEntry(activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the cards settle on the second

        // A 50 ms tap a third of the way down the second card. It opens a profile only if the
        // flags left by the earlier swipe no longer block taps.
        press(activity, ((RecyclerView) activity.findViewById(R.id.friendShip_cards)).getLayoutManager().findViewByPosition(1), 1 / 3f, 50);

        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent must carry the second card's uid, not the first card's.
        assertEquals("8", profile.getStringExtra("userid"));
    }

    /** A finger put down on a view, across its middle and down its height by the fraction given, and lifted after the time given. */
    private static void press(FriendShipActivity activity, View view, float down, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The x coordinate is the view's horizontal centre, and y is moved down by the given
        // fraction. For example, a view 300 px high starting at window y 100, with down 1/3, gives
        // y 200.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * down;
        View window = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // Both events share one downTime, so they form a single gesture. The looper advance
        // between them makes the press last the given time on the looper clock.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down on the first card's chat entry and drawn left across it, then lifted. */
    private static void swipeFromFirstChatEntry(FriendShipActivity activity) {
        View chat = firstChatEntry(activity);
        int[] at = new int[2];
        chat.getLocationInWindow(at);
        // The finger starts at 90% of the chat entry's width and moves left in ten steps of 8% of
        // that width, 30 ms apart. It lifts 80% of the width left of the start. For a 100 px
        // entry, x runs from 90 down to 10.
        float x = at[0] + chat.getWidth() * 0.9f, y = at[1] + chat.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - i * chat.getWidth() * 0.08f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - chat.getWidth() * 0.8f, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static FriendShipActivity openCards(SwipeEntity... cards) {
        FriendShipActivity activity = Robolectric.buildActivity(FriendShipActivity.class,
                new Intent().putExtra("data", new ArrayList<>(Arrays.asList(cards)))).setup().get();
        // Idles so that layout and the first showAttention have run before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View firstChatEntry(FriendShipActivity activity) {
        // Card 0 must already be laid out here, or findViewByPosition returns null.
        return ((RecyclerView) activity.findViewById(R.id.friendShip_cards)).getLayoutManager()
                .findViewByPosition(0).findViewById(R.id.li_right);
    }

    private static Rect rect(View card, int id) {
        Rect r = new Rect();
        // The rectangles are in global coordinates, so rectangles from different child views can
        // be compared directly.
        card.findViewById(id).getGlobalVisibleRect(r);
        return r;
    }
}
