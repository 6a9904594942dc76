/*
 * Builds the gasoline card recharge screen straight from an intent carrying a city name, a code
 * and the station list as JSON, so no earlier page or request is needed to fill it. The code extra
 * decides whether a card account is preselected: empty means none, while TNA matches the only city
 * in STATIONS. The first test records every recharge request through a dispatcher and shows that
 * only the preselected screen sends one; the second checks that the plus and minus buttons step
 * the typed amount by 10.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Gasoline card recharge: with no card account for the located city, 提交 asks for an account and
 * sends nothing; with the city's card preselected, it sends the amount with that card's code.
 */
@RunWith(RobolectricTestRunner.class)
public class CheapGasolineChargeActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * One city, code TNA, with a single card account JN01; that account code is what a submitted
     * recharge must carry.
     */
    private static final String STATIONS = "{\"citylst\":[{\"cityname\":\"济南市\",\"citycode\":\"TNA\",\"minrecamount\":\"100\","
            + "\"business\":[],\"yjshlst\":[{\"yjshdm\":\"JN01\",\"yjshmc\":\"济南合作油站\",\"shkmc\":\"济南加油卡\"}]}]}";

    /**
     * Each call builds a separate activity through setup(), so the two screens in the first test
     * are independent instances.
     */
    private CheapGasolineChargeActivity open(String code) {
        return Robolectric.buildActivity(CheapGasolineChargeActivity.class, new Intent()
                .putExtra("name", "济南市").putExtra("code", code).putExtra("json", STATIONS)).setup().get();
    }

    @Test
    public void submitAsksForAnAccountUntilOneIsChosen() throws Exception {
        final List<String> recharges = Collections.synchronizedList(new ArrayList<String>());
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only recharge requests are recorded, but every path, that one included, gets the
                // same reply.
                if (request.getPath().endsWith("hjy_cz")) {
                    recharges.add(request.getBody().readUtf8());
                }
                return new MockResponse().setBody("{\"rc\":\"1\",\"des\":\"\"}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");

        // An empty code leaves no account chosen.
        CheapGasolineChargeActivity none = open("");
        ((EditText) none.findViewById(R.id.cheapCharge_money)).setText("150");
        none.findViewById(R.id.cheapCharge_submit).performClick();
        // Without an account the submit stops at this toast.
        assertEquals("请选择您要充值的账户", ShadowToast.getTextOfLatestToast());

        CheapGasolineChargeActivity chosen = open("TNA");
        ((EditText) chosen.findViewById(R.id.cheapCharge_money)).setText("150");
        chosen.findViewById(R.id.cheapCharge_submit).performClick();
        Backend.waitFor(() -> !recharges.isEmpty());
        // Exactly one body, so the earlier submit without an account never reached the server.
        assertEquals(1, recharges.size());
        JSONObject sent = new JSONObject(recharges.get(0));
        assertEquals("JN01", sent.getString("yjshdm"));
        // The typed 150 is sent unchanged, being above the minimum of 100.
        assertTrue(Float.parseFloat(sent.getString("czje")) == 150f);
    }

    @Test
    public void plusAndMinusStartFromTheTypedAmount() {
        // No replies are set up here: the buttons change only the field.
        CheapGasolineChargeActivity charge = open("TNA");
        EditText money = (EditText) charge.findViewById(R.id.cheapCharge_money);
        money.setText("150");
        charge.findViewById(R.id.cheapCharge_plus).performClick();
        // Plus adds 10 to the typed 150; the field is reset to 150 before minus, so that step also
        // starts from the typed value and gives 140.
        assertEquals(160f, Float.parseFloat(money.getText().toString()), 0f);
        money.setText("150");
        charge.findViewById(R.id.cheapCharge_minus).performClick();
        assertEquals(140f, Float.parseFloat(money.getText().toString()), 0f);
    }
}
