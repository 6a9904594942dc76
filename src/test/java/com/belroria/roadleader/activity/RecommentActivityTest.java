/*
 * Checks the recommendation list's paging. Two queued answers serve the first page and the page
 * after tapping more, and the test reads the lastid each request sent and the titles the adapter
 * binds. The first request starts from lastid 1 and the second from 5, which is the sid of the
 * last book shown rather than its id or the count.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Recommendations: the recommended books listed from the first, and more asked after the last
 * one shown, added below.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommentActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void listsTheRecommendedBooksAndMoreAfterTheLast() throws Exception {
        backend.answer("{\"result\":0,\"list\":[{\"id\":\"b1\",\"sid\":3,\"name\":\"三国\"},{\"id\":\"b2\",\"sid\":5,\"name\":\"水浒\"}]}",
                "{\"result\":0,\"list\":[{\"id\":\"b3\",\"sid\":8,\"name\":\"西游\"}]}");
        RecommentActivity activity = Robolectric.buildActivity(RecommentActivity.class).setup().get();
        // The request is sent as the screen starts, so it can be checked before waiting for the
        // list.
        assertEquals(1, backend.asked("lwfm07").getInt("lastid"));
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The null check lets the wait begin before an adapter has been set.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("三国", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tv_more).performClick();

        // 5 is the sid of 水浒, the last of the first two books, so paging follows sid rather than
        // position.
        assertEquals(5, backend.asked("lwfm07").getInt("lastid"));
        // A count of 3 means the new book is added below the two already shown instead of
        // replacing them.
        Backend.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("西游", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_title)).getText().toString());
    }
}
