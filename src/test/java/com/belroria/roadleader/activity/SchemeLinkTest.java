/*
 * Checks how a shared channel link is handled. In the first test, a signed-in user with a session
 * opens the link cold through SplashActivity. The launcher must start NewMainActivity, and a
 * traffic screen opened afterwards must show the link's channel name. In the second test, the link
 * is placed straight in SchemeUtils. The traffic screen starts J_LoginWithCode for a result, and
 * the test cancels it. After a pause and resume, no second login must be started.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.SchemeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A shared channel link starts the app through its launcher; signed in, the home screen opens and
 * the traffic screen joins the link's channel on its interphone tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeLinkTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aChannelLinkJoinsItsChannel() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        // The link carries the channel name as Base64 of its UTF-8 bytes, without line breaks. It
        // is then passed through Uri.encode, since Base64 text may contain characters such as + /
        // and =.
        String name = Base64.encodeToString("车友频道".getBytes("UTF-8"), Base64.NO_WRAP);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rooodadShareJoinChannelAction://join?pd_id=8801&pd_type=1&pd_name=" + Uri.encode(name)))).setup();
        // Removes the started intent from the shadow's record, so it is read only once.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());

        // the traffic screen, as the home screen opens it
        CityTrafficMainActivity traffic = Robolectric.buildActivity(CityTrafficMainActivity.class).setup().get();
        final TextView channel = (TextView) traffic.findViewById(R.id.interphone_channelName);
        // The channel name appears after the join completes, so it is awaited rather than read at
        // once.
        Backend.waitFor(() -> "车友频道".equals(channel.getText().toString()));
    }

    @Test
    public void aCancelledLoginForAChannelLinkIsNotAskedAgain() {
        // Sets the scheme and uri directly, as though a link had just arrived, before the traffic
        // screen is created.
        SchemeUtils.setScheme("rooodadShareJoinChannelAction");
        SchemeUtils.setSchemeUri(Uri.parse("rooodadShareJoinChannelAction://join?pd_id=8801&pd_type=1&pd_name=5Lq6"));
        ActivityController<CityTrafficMainActivity> traffic = Robolectric.buildActivity(CityTrafficMainActivity.class).setup();
        ShadowActivity screen = shadowOf(traffic.get());
        ShadowActivity.IntentForResult login = screen.getNextStartedActivityForResult();
        assertEquals(J_LoginWithCode.class.getName(), login.intent.getComponent().getClassName());
        // Delivers RESULT_CANCELED with no data to the screen, as if the user backed out of login.
        screen.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // A pause and resume is the point where a pending link could be acted on again; the assert
        // below requires that nothing is started.
        traffic.pause().resume();
        assertNull(screen.getNextStartedActivityForResult());
        // Clears the scheme set at the start, so it does not carry into later tests.
        SchemeUtils.removeScheme();
    }
}
