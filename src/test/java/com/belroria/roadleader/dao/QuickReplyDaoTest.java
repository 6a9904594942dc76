/*
 * Exercises QuickReplyDao and AbstractDao's transactional batch update against the app's database
 * under Robolectric. One test checks that append assigns positions in order and that remove
 * deletes a single row; the other checks that a batch keyed on content, with one entry whose
 * content is null, throws and leaves the first entry's stored position unchanged.
 */
package com.belroria.roadleader.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belroria.roadleader.entity.QuickReplyEntity;
import com.belroria.roadleader.entity.inter.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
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
        // Positions come from append order: 0 for the first reply, 1 for the second.
        assertEquals(0, all.get(0).position);
        assertEquals(1, all.get(1).position);

        QuickReplyDao.remove(all.get(0));
        assertEquals(1, QuickReplyDao.loadAll().size());
    }

    @Test
    public void aBatchUpdateWithAnEntryLackingItsKeyFailsAndChangesNothing() {
        QuickReplyEntity first = new QuickReplyEntity();
        first.content = "堵车了";
        QuickReplyEntity second = new QuickReplyEntity();
        second.content = "马上到";
        QuickReplyDao.append(first);
        QuickReplyDao.append(second);

        first.position = 5;
        // The batch updates rows by their content, so a null content leaves the second entry
        // without a key.
        second.content = null;
        List<BaseEntity> batch = Arrays.<BaseEntity>asList(first, second);
        assertThrows(RuntimeException.class, () -> AbstractDao.batchUpdateByTransactionWithXxxId(batch, "content"));
        // The first entry's position was set to 5 in memory, but the stored row still reads 0, so
        // its update did not remain after the batch failed.
        assertEquals(0, QuickReplyDao.loadAll().get(0).position);
    }
}
