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
    public void userDetailReplyFillsProfileListsAndNestedBeans() {
        UserInfoEntity user = new Gson().fromJson("{\"result\":0,\"nick\":\"Ann\",\"sex\":\"2\",\"age\":\"90后\","
                + "\"quizNum\":3,\"hobby\":[\"music\",\"film\"],\"gpsaddr\":[{\"gps\":\"24.4,118.1\",\"addr\":\"Home\"}],"
                + "\"modelName\":[{\"car_name\":\"Golf\",\"car_img\":\"cars/golf.png\"}],"
                + "\"question\":[{\"qid\":1,\"qc\":\"Why?\",\"qa\":\"Because\"}],"
                + "\"quizList\":[{\"mid\":7,\"class\":2,\"title\":\"Quiz\",\"person_time\":15}]}", UserInfoEntity.class);

        assertEquals("Ann", user.getNick());
        assertEquals(3, user.getQuizNum());
        assertEquals("film", user.getHobby().get(1));
        assertEquals("Home", user.getGpsaddr().get(0).getAddr());
        assertEquals("Golf", user.getModelName().get(0).getCar_name());
        assertEquals(1, user.getQuestion().get(0).getQid());
        assertEquals("Because", user.getQuestion().get(0).getQa());
        // "class" is a Java keyword, so the quiz type arrives under another field name.
        assertEquals(2, user.getQuizList().get(0).getClassX());
        assertEquals("15", user.getQuizList().get(0).getPerson_time());
    }

    @Test
    public void bookChapterSurvivesTheSavedJsonAndBadChaptersReadAsZero() {
        Gson gson = new Gson();
        BookEntity book = gson.fromJson("{\"id\":\"b9\",\"name\":\"Tale\",\"ap\":120,\"cp\":\"12\"}", BookEntity.class);
        assertEquals(12, book.getCurCp());

        book.setCp(13);
        BookEntity saved = gson.fromJson(book.toJson(), BookEntity.class);
        assertEquals("b9", saved.getId());
        assertEquals("13", saved.getCp());
        assertEquals(120, saved.getAp());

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
