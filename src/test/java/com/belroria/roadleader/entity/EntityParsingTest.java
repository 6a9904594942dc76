package com.belroria.roadleader.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belroria.roadleader.bean.RedPacket;
import com.belroria.roadleader.bean.RedPacketIndexBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Entities read from replies shaped as the protocols hand them over.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityParsingTest {

    @Test
    public void badChaptersReadAsZero() {
        Gson gson = new Gson();
        assertEquals(12, gson.fromJson("{\"cp\":\"12\"}", BookEntity.class).getCurCp());
        assertEquals(0, gson.fromJson("{\"cp\":\"x\"}", BookEntity.class).getCurCp());
        assertEquals(0, new BookEntity().getCurCp());
    }

    @Test
    public void pickedInsuranceTypesComeBackCheckedWithTheirAmounts() {
        ArrayList<InsuranceClassEntity> types = InsuranceClassEntity.fromJson(
                "[{\"typeno\":\"A1\",\"typename\":\"车损险\",\"je\":1200.5},{\"typeno\":\"B2\",\"typename\":\"交强险\"}]");
        assertEquals(2, types.size());
        assertEquals("A1", types.get(0).getId());
        assertEquals("车损险", types.get(0).getName());
        assertEquals(1200.5f, types.get(0).getMoney(), 0);
        assertTrue(types.get(1).isChecked());
        assertEquals(0f, types.get(1).getMoney(), 0);

        assertNull(InsuranceClassEntity.fromJson(""));
    }

    @Test
    public void redPacketOfTheIndexListLiesWhereItsGpsSays() {
        RedPacketIndexBean index = new Gson().fromJson("{\"result\":0,\"rp_list\":["
                + "{\"mid\":\"5\",\"type\":1,\"stat\":1,\"area\":1,\"gps\":\"24.5,118.2\",\"pics\":[\"p.jpg\"]},"
                + "{\"mid\":\"6\",\"gps\":\"\"}]}", RedPacketIndexBean.class);
        RedPacket packet = index.getRp_list().get(0);
        assertEquals("5", packet.getMid());
        assertEquals(24.5, packet.getPosition().latitude, 1e-9);
        assertEquals(118.2, packet.getPosition().longitude, 1e-9);
        assertNull(index.getRp_list().get(1).getPosition());
    }
}
