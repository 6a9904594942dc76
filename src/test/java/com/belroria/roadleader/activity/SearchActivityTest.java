/*
 * Tests the place search screen over the stored search history. A stored entry shows as a row plus
 * a clear-history row. Picking it copies its address and longitude into the application's user and
 * finishes the screen with Local.RESULT_CODE. A search the map service can't answer shows the
 * nav_address_error toast. The second test stores a user with id 7 and an entry whose last
 * argument is "7", and expects the same two rows.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiHistoryDao;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.Local;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The place search: a place searched before is offered again and, picked, becomes the user's
 * searched place; a search the map service cannot answer is told.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void aPlaceFromTheHistoryBecomesTheSearchedPlace() {
        // Here the last argument is "0" and no user is stored; the second test pairs "7" with a
        // user whose id is 7.
        PoiHistoryDao.addPoiBean(new PoiHistoryEvent("济南", "0531", "泉城广场", 36.661, 117.02, "0"));
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et)).setText("趵突泉");
        activity.findViewById(R.id.tv_search).performClick();
        // The toast is read right after the click, so the error must be shown before performClick
        // returns.
        assertEquals(activity.getString(R.string.nav_address_error), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount()); // the place and the row that clears the history
        // Position 0 is the stored place; the clear row follows it.
        list.performItemClick(null, 0, 0);

        User user = RoadApplication.getInstance().mUser;
        assertEquals("泉城广场", user.getSearchAddress());
        // 117.02 is the fifth constructor argument, checked within 1e-6.
        assertEquals(117.02, user.getSearchGps().longitude, 1e-6);
        assertEquals(Local.RESULT_CODE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSignedInUserSeesTheirOwnHistory() {
        // The config is initialised with the application before the user is stored and the entry
        // added.
        J_Config.get().init(RuntimeEnvironment.getApplication());
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        PoiHistoryDao.addPoiBean(new PoiHistoryEvent("济南", "0531", "泉城广场", 36.661, 117.02, "7"));
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);

        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount()); // the place and the row that clears the history
    }
}
