package com.belroria.roadleader.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.db.DatabaseHelper;
import com.belroria.roadleader.entity.QuickReplyEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A dao writes through the database DatabaseHelper creates and reads the rows back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickReplyDaoTest {

    @Before
    public void setUp() {
        RoadApplication.database = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, 1).getWritableDatabase();
    }

    @After
    public void tearDown() {
        RoadApplication.database.close();
    }

    @Test
    public void appendedRepliesReadBackInOrderAndRemoveDeletesOne() {
        QuickReplyEntity first = new QuickReplyEntity();
        QuickReplyEntity second = new QuickReplyEntity();
        QuickReplyDao.append(first);
        QuickReplyDao.append(second);

        List<QuickReplyEntity> all = QuickReplyDao.loadAll();
        assertEquals(2, all.size());
        assertEquals(0, all.get(0).position);
        assertEquals(1, all.get(1).position);

        QuickReplyDao.remove(all.get(0));
        assertEquals(1, QuickReplyDao.loadAll().size());
    }
}
