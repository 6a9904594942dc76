/*
 * Runs the contacts activity against a server whose dispatcher answers each lw4203 request by its
 * body: a body holding "type":"1" gets two contacts, any other body gets an empty list, and every
 * other path gets a bare success. The test keeps the views of the FriendListFragment instances in
 * the order the fragment manager gives them. It waits until the first has two rows and the second
 * shows its no-data view. It then checks that exactly two lw4203 requests were made and that each
 * tab shows only its own answer.
 */
package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.ContactsAndMessageActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts screen's follow and friend tabs: each asks lw4203 with its own mode, shows the
 * contacts of its own answer, or its empty page when the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theFollowTabShowsItsContactsAndTheFriendTabItsEmptyPage() throws Exception {
        // Synchronized because the dispatcher adds to it on the server's thread while the test
        // thread reads its size.
        final List<String> asked = java.util.Collections.synchronizedList(new ArrayList<String>());
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read once here and the same string is used both for the record and
                // for the match below.
                String body = request.getBody().readUtf8();
                if (!request.getPath().endsWith("lw4203")) return new MockResponse().setBody("{\"result\":0}");
                asked.add(body);
                // The match is on the literal "type":"1" text, so a body that writes the type as a
                // number or with spaces gets the empty answer.
                return new MockResponse().setBody(body.contains("\"type\":\"1\"")
                        ? "{\"result\":0,\"list\":[{\"nick\":\"小雨\",\"sex\":\"2\",\"age\":\"9\"},{\"nick\":\"阿强\",\"sex\":\"1\",\"age\":\"8\"}]}"
                        : "{\"result\":0,\"list\":[]}");
            }
        });
        ContactsAndMessageActivity activity = Robolectric.setupActivity(ContactsAndMessageActivity.class);
        List<View> tabs = new ArrayList<>();
        // Only FriendListFragment instances are kept; the first is taken as the follow tab and the
        // second as the friend tab.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendListFragment) tabs.add(f.getView());
        }
        final View follow = tabs.get(0), friends = tabs.get(1);
        // Both conditions must hold together, so the wait ends only after both replies have
        // reached their own tabs.
        Backend.waitFor(() -> ((ListView) follow.findViewById(R.id.friendList_listView)).getAdapter().getCount() == 2
                && friends.findViewById(R.id.li_no_data).getVisibility() == View.VISIBLE);

        // One request per tab; a tab that loaded twice would fail this count.
        assertEquals(2, asked.size());
        assertEquals(View.GONE, follow.findViewById(R.id.li_no_data).getVisibility());
        // the friend tab keeps to its own (empty) answer
        assertEquals(0, ((ListView) friends.findViewById(R.id.friendList_listView)).getAdapter().getCount());
    }
}
