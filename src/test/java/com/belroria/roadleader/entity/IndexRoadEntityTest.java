package com.belroria.roadleader.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexRoadEntityTest {

    @Test
    public void readsShortKeysAndLeavesMissingNumbersNaN() throws Exception {
        IndexRoadEntity road = new IndexRoadEntity(new JSONObject(
                "{\"t\":\"G4\",\"rs\":\"2\",\"dir\":\"N\",\"gps\":\"113.2,23.1\",\"distance\":12.5}"));
        assertEquals("G4", road.getT());
        assertEquals("113.2,23.1", road.getGps());
        assertEquals(12.5, road.getDistance(), 0);
        assertTrue(Double.isNaN(road.getAs()));
    }
}
