/*
 * Checks QuickReplyDao against the app's database. Two appended empty entities read back in append
 * order with positions 0 and 1, and removing the first leaves one row.
 */
package com.belroria.roadleader.dao;

import static org.junit.Assert.assertEquals;

import com.belroria.roadleader.entity.QuickReplyEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A dao writes through the app's database and reads the rows back.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyDaoTest {

    @Test
    public void appendedRepliesReadBackInOrderAndRemoveDeletesOne() {
        QuickReplyEntity first = new QuickReplyEntity();
        QuickReplyEntity second = new QuickReplyEntity();
        QuickReplyDao.append(first);
        QuickReplyDao.append(second);

        List<QuickReplyEntity> all = QuickReplyDao.loadAll();
        assertEquals(2, all.size());
        // The entities were never given positions, so 0 and 1 come from the order they were
        // appended.
        assertEquals(0, all.get(0).position);
        assertEquals(1, all.get(1).position);

        QuickReplyDao.remove(all.get(0));
        assertEquals(1, QuickReplyDao.loadAll().size());
    }
}
