/*
 * Walks the ant-coin shop flow across four screens in one test, and checks a paid order's share
 * button in another, with the Backend rule's mock server answering each call by the last segment
 * of its path. The dispatcher stores every request body in asked under that segment, so later
 * steps can wait on a name and then read what was sent. Each screen is built from the intent the
 * previous one started, so the steps must run in this order.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ant-coin shop: the cart asks the ant-coin balance (type 2), pays what it covers in ant coins
 * and the rest in cash, and the order is made with those two parts.
 */
@RunWith(RobolectricTestRunner.class)
public class OneBuyCartOrderTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aCartOrderPaysAntCoinsAndTheRestInCash() throws Exception {
        // Synchronized because the dispatcher writes from the server's thread while the test
        // thread polls. A repeated call under the same name overwrites the earlier body.
        final Map<String, String> asked = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath(), name = path.substring(path.lastIndexOf('/') + 1);
                asked.put(name, request.getBody().readUtf8());
                // The v and num values give 20×1 + 60×2 = 140, which equals the coin 100 plus cash
                // 40 asserted below. The two entries are also the 2 the cart badge must show.
                if (name.equals("lwae19")) {
                    return new MockResponse().setBody("{\"result\":0,\"ac\":100,\"list\":[{\"id\":\"901\",\"n\":\"玻璃水2L\",\"u\":\"\",\"v\":20,\"num\":1},"
                            + "{\"id\":\"903\",\"n\":\"汽车香薰\",\"u\":\"\",\"v\":60,\"num\":2}]}");
                }
                // With a coin_total of 100 against the 140 total, the expected split is 100 in
                // coins and the remaining 40 in cash.
                if (name.equals("lwae32")) return new MockResponse().setBody("{\"result\":0,\"coin_total\":100,\"store_total\":0}");
                if (name.equals("lwae11")) return new MockResponse().setBody("{\"result\":0,\"list\":[{\"name\":\"张三\",\"mb\":\"13800000009\",\"addr\":\"经十路1号\"}]}");
                if (name.equals("lwae20")) return new MockResponse().setBody("{\"result\":0,\"aliString\":\"order=O1\"}");
                // Every other call gets a bare success, so the screens' other requests do not
                // fail.
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        // The user and session are set before setupActivity, which runs the screen's start-up and
        // its first requests.
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        OneBuyIndexActivity shop = Robolectric.setupActivity(OneBuyIndexActivity.class);
        shop.findViewById(R.id.radio_transaction).performClick();
        // Runs the work the tab switch posted to the main looper before the wait begins.
        shadowOf(Looper.getMainLooper()).idle();
        TextView cartNum = (TextView) shop.findViewById(R.id.tv_shopping_cart_num);
        Backend.waitFor(() -> "2".equals(cartNum.getText().toString()) && asked.containsKey("lwae32"));
        // Cleared so that the next wait on lwae32 only succeeds on the cart screen's own balance
        // request, not on the one the shop already made.
        asked.clear();

        shop.findViewById(R.id.ll_shopping_cart).performClick();
        // The cart is built from the intent the shop started, so any extras the shop put on it
        // reach the cart.
        Activity cart = Robolectric.buildActivity(OneBuyShoppingCartActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> asked.containsKey("lwae32"));
        assertEquals(2, new JSONObject(asked.get("lwae32")).getInt("type"));
        // After rl_selected and settlement are tapped, the started intent must carry the split as
        // float extras: 100 coin and 40 cash out of 140.
        cart.findViewById(R.id.rl_selected).performClick();
        cart.findViewById(R.id.tv_settlement).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        // A delta of 0 requires the exact values, and the default of 0 also makes a missing extra
        // fail.
        assertEquals(100f, order.getFloatExtra("coin", 0), 0);
        assertEquals(40f, order.getFloatExtra("cash", 0), 0);

        Activity pay = Robolectric.buildActivity(OneBuyFillInAnOrderActivity.class, order).setup().get();
        // Waits until the lwae11 answer has filled in the name before submitting.
        Backend.waitFor(() -> "张三".equals(((TextView) pay.findViewById(R.id.tv_name)).getText().toString()));
        pay.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> asked.containsKey("lwae20"));
        JSONObject sent = new JSONObject(asked.get("lwae20"));
        assertEquals(100, sent.getInt("coin"));
        assertEquals(40, sent.getInt("cash"));
        assertEquals(2, sent.getJSONArray("list").length());
        // The address must be sent as name, phone and street joined by vertical bars, in that
        // order.
        assertEquals("张三|13800000009|经十路1号", sent.getString("addr"));
    }

    /**
     * An order with stat 2 returned by lwae21 must show its share control, and tapping the control
     * must make ll_dialog visible.
     */
    @Test
    public void aPaidOrderOffersItsShareButton() throws Exception {
        backend.answer("{\"result\":0,\"list\":[{\"orderid\":\"O1\",\"time\":\"2026-12-14 10:00:00\",\"stat\":2,\"goodsCount\":1,"
                + "\"coin\":20,\"cash\":0,\"aliString\":\"\",\"goods\":[{\"id\":\"901\",\"n\":\"玻璃水2L\",\"u\":\"\",\"v\":20,\"num\":1}]}]}");
        Activity orders = Robolectric.setupActivity(OneBuyOrderActivity.class);
        final RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView);
        backend.asked("lwae21");
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt(0) would return null. The 480×800 size is large enough to hold the
        // first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View share = list.getChildAt(0).findViewById(R.id.tv_sunlight_sheet);
        // isShown requires the view and all of its parents to be visible, so this checks that the
        // row really displays the control.
        assertTrue(share.isShown());
        share.performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_dialog).getVisibility());
    }
}
