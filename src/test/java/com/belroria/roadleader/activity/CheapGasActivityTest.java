/*
 * Walks from the cheap gas page to its recharge screen, with a dispatcher answering every request
 * the pages make. The city list reply gives one city, code 370100, with a minimum of 100, and each
 * recharge request body is recorded so the test can read what was sent. The recharge screen is
 * built by hand from the intent the first page started, since Robolectric only records started
 * activities. The first submit only corrects the amount; a second submit is what sends it.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cheap gas recharge: for a city picked from the gas service's cities, an amount below the city's
 * minimum is raised to it and said; the minimum then goes to the recharge with the city's code.
 */
@RunWith(RobolectricTestRunner.class)
public class CheapGasActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void anAmountBelowTheCitysMinimumIsRaisedToIt() throws Exception {
        // Synchronized because the dispatcher adds from the server's thread while the test reads
        // from its own.
        final List<String> recharges = Collections.synchronizedList(new ArrayList<String>());
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("hjq_applbs_2.0")) {
                    return new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"\",\"citylst\":[{\"cityname\":\"济南市\","
                            + "\"citycode\":\"370100\",\"giveamount\":\"20\",\"minrecamount\":\"100\",\"business\":[],\"yjshlst\":[]}]}");
                }
                if (request.getPath().endsWith("appcz")) {
                    recharges.add(request.getBody().readUtf8());
                    // The recharge reply carries rc "1"; the test checks only the request that was
                    // sent, not how the page handles this answer.
                    return new MockResponse().setBody("{\"rc\":\"1\",\"des\":\"\"}");
                }
                // Every other path gets a bare success, so unrelated requests do not stall.
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        CheapGasActivity gas = Robolectric.setupActivity(CheapGasActivity.class);
        // The private field is polled by reflection until the reply has been parsed.
        Backend.waitFor(() -> ReflectionHelpers.getField(gas, "mCheapGasEntity") != null); // the stations' reply is in

        gas.findViewById(R.id.cheapGas_recharge).performClick();
        Intent opened = shadowOf(gas).getNextStartedActivity();
        assertEquals(CheapChargeActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the started intent, so it gets whatever extras the first page passed.
        CheapChargeActivity charge = Robolectric.buildActivity(CheapChargeActivity.class, opened).setup().get();
        charge.findViewById(R.id.cheapCharge_city).performClick();
        // Picks the dialog's first item, the only city in the reply.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("济南市", ((TextView) charge.findViewById(R.id.cheapCharge_city)).getText().toString());

        EditText money = (EditText) charge.findViewById(R.id.cheapCharge_money);
        money.setText("50");
        charge.findViewById(R.id.cheapCharge_submit).performClick();
        // 50 is below the city's minimum of 100, so the submit shows a toast with the minimum
        // written to two decimals.
        assertEquals("充值金额不能小于100.00元", ShadowToast.getTextOfLatestToast());
        // The field is rewritten to the minimum; it is compared as a float because its exact text
        // format is not fixed here.
        assertEquals(100f, Float.parseFloat(money.getText().toString()), 0f);

        charge.findViewById(R.id.cheapCharge_submit).performClick();
        // The second submit, now at 100, is the one recorded; since the first recorded body holds
        // 100, the earlier submit at 50 sent nothing.
        Backend.waitFor(() -> !recharges.isEmpty());
        JSONObject sent = new JSONObject(recharges.get(0));
        assertEquals(100f, Float.parseFloat(sent.getString("czje")), 0f);
        // The amount czje comes from the corrected field and citycode from the picked city.
        assertEquals("370100", sent.getString("citycode"));
    }
}
