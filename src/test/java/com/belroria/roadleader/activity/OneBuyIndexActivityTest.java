/*
 * Tests the OneBuy screen's goods tab by finding its OneBuyAntFragment in the fragment tree and
 * tapping its controls. openTheShop installs a dispatcher that records every request body under
 * the last segment of its path, answers lwae02 with the given goods and lwae03 with order id 88,
 * then signs in user 7 and starts the activity. The tests then wait on the recorded names. One
 * test checks the join request and the lwae10 follow-up; the other taps get-stone with an empty
 * goods list.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.fragment.OneBuyAntFragment;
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
 * OneBuy: joining the shown goods buys one participation in its draw, and the participation
 * numbers of the order are then asked.
 */
@RunWith(RobolectricTestRunner.class)
public class OneBuyIndexActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Written from the mock server's thread and read on the test thread, hence synchronized. A
     * later body under the same name replaces the earlier one.
     */
    private final Map<String, String> asked = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private OneBuyIndexActivity activity;

    /**
     * Searches depth-first: a direct match wins, otherwise it descends into each added fragment's
     * child manager. It returns null when no match is found, and the callers then fail with a
     * NullPointerException when they use the result.
     */
    private static OneBuyAntFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof OneBuyAntFragment) return (OneBuyAntFragment) f;
            if (f.isAdded()) {
                OneBuyAntFragment inner = find(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void joiningBuysOneParticipationAndAsksItsNumbers() throws Exception {
        // The goods entry carries aid 31, which must come back as the draw's id in lwae03.
        final OneBuyAntFragment goods = openTheShop("{\"aid\":31,\"stoneoroil\":2,\"oilcoin\":5,"
                + "\"gname\":\"加油卡\",\"tu\":\"\",\"np\":10,\"apn\":5,\"rpn\":5,\"ul\":[]}");
        final TextView timesNeeded = (TextView) goods.getView().findViewById(R.id.tv_times_need);
        // Waiting for the count text confirms that the goods have been bound before the join
        // button is tapped.
        Backend.waitFor(() -> "还需5人次".equals(timesNeeded.getText().toString()));

        goods.getView().findViewById(R.id.tv_join).performClick();
        // lwae10 carries the order id from the lwae03 answer, so it can only follow lwae03. Once
        // lwae10 is recorded, both bodies can be read.
        Backend.waitFor(() -> asked.containsKey("lwae10"));

        JSONObject draw = new JSONObject(asked.get("lwae03"));
        assertEquals(31, draw.getInt("id"));
        assertEquals(1, draw.getInt("cnp"));
        // 88 is the orderid from the lwae03 answer, so the follow-up concerns the order just made.
        assertEquals("88", new JSONObject(asked.get("lwae10")).getString("oid"));
    }

    @Test
    public void getStonesWithNoGoodsOpensTheStoneScreen() throws Exception {
        // An empty string makes the lwae02 answer an empty list.
        final OneBuyAntFragment goods = openTheShop("");
        Backend.waitFor(() -> asked.containsKey("lwae02"));
        // Seeing lwae02 recorded only means the request arrived, so the pause gives its answer
        // time to reach the screen before the tap.
        Thread.sleep(300);
        Backend.waitFor(() -> true);

        goods.getView().findViewById(R.id.tv_get_stone).performClick();
        assertEquals(OneBuyReikiStoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A signed-in user's OneBuy screen, its goods list (lwae02) the goods given; its goods tab. */
    private OneBuyAntFragment openTheShop(final String goods) {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The key is the text after the last slash, so calls are told apart by name and
                // their bodies are kept for the assertions.
                asked.put(path.substring(path.lastIndexOf('/') + 1), request.getBody().readUtf8());
                if (path.endsWith("lwae02")) return new MockResponse().setBody("{\"result\":0,\"list\":[" + goods + "]}");
                if (path.endsWith("lwae03")) return new MockResponse().setBody("{\"result\":0,\"orderid\":88}");
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        activity = Robolectric.setupActivity(OneBuyIndexActivity.class);
        // The fragments are attached once setupActivity has taken the activity through start-up,
        // so the search can find the goods tab.
        return find(activity.getSupportFragmentManager());
    }
}
