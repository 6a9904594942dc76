/*
 * Robolectric tests that open MyInformationActivity against the Backend rule. They queue its
 * replies with answer and read back the parameters of each named request with asked. Both tests
 * sign in user 7 and queue the profile reply followed by three plain success replies. Each then
 * waits until the nickname field shows the loaded profile, changes one thing and presses confirm.
 * The save request is then checked for the changed field and for the untouched ones.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * My information: the stored profile is shown, and an edited nickname is saved with the rest of
 * the profile as it was; a place picked for a slot is saved at that slot.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

    /** The stored profile of user 7, with one photo and no places yet. */
    private static final String PROFILE = "{\"result\":0,\"all_age\":[\"7\",\"8\",\"9\"],\"all_hobby\":[\"自驾游\",\"摄影\"],"
            + "\"all_personality\":[\"开朗\",\"幽默\"],\"man_special\":[\"老司机\",\"路况通\"],\"woman_special\":[\"女司机\"],"
            + "\"uid\":\"7\",\"head\":\"http://files.example/h.jpg\",\"nick\":\"路友七\",\"sex\":\"1\",\"age\":\"80后\","
            + "\"birthDate\":\"1985-06-01\",\"constellation\":\"双子座\",\"special\":\"路况通\",\"signature\":\"一路顺风\","
            + "\"hobby\":[\"摄影\"],\"personality\":[\"开朗\"],\"picture\":[\"http://files.example/s.jpg|http://files.example/b.jpg\"],"
            + "\"gpsaddr\":[],\"modelName\":[{\"car_name\":\"高尔夫\",\"car_img\":\"\"}],\"question\":[],\"quizList\":[]}";

    /**
     * A fresh Backend for each test, so queued replies and recorded requests do not carry over
     * between tests.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void anEditedProfileIsSaved() throws Exception {
        // Signs in by hand with a J_Usr stored in the application under its class name plus a
        // session; the second test uses Backend.signIn("7") instead.
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        backend.answer(PROFILE, "{\"result\":0}", "{\"result\":0}", "{\"rc\":\"0\"}");
        final MyInformationActivity activity = Robolectric.setupActivity(MyInformationActivity.class);
        // The profile request is named lw4204 and carries the id of the signed-in user.
        assertEquals("7", backend.asked("lw4204").getString("userid"));
        final EditText nick = (EditText) activity.findViewById(R.id.et_nickname);
        // The field is polled because the profile fills it only after its reply has been handled.
        Backend.waitFor(() -> "路友七".equals(nick.getText().toString()));

        // the stored photo stands in the photo wall before its add tile
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.flowlayout)).getChildCount());
        // Only the nickname changes. The signature, the first hobby and special are then expected
        // in lw4207 exactly as PROFILE gave them.
        nick.setText("七哥");
        activity.findViewById(R.id.tv_confirm).performClick();

        JSONObject saved = backend.asked("lw4207");
        assertEquals("七哥", saved.getString("nick"));
        assertEquals("一路顺风", saved.getString("signature"));
        assertEquals("摄影", saved.getJSONArray("hobby").getString(0));
        assertEquals("路况通", saved.getString("special"));
        // The result code is already OK right after the click, while finishing waits for the
        // reply.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the screen closes once the save is answered and the user record updated
        assertFalse(activity.isFinishing());
        Backend.waitFor(activity::isFinishing);
    }

    @Test
    public void aPlacePickedForTheSecondSlotIsSavedAsTheSecond() throws Exception {
        Backend.signIn("7");
        backend.answer(PROFILE, "{\"result\":0}", "{\"result\":0}", "{\"rc\":\"0\"}");
        MyInformationActivity activity = Robolectric.setupActivity(MyInformationActivity.class);
        backend.asked("lw4204");
        Backend.waitFor(() -> "路友七".equals(((EditText) activity.findViewById(R.id.et_nickname)).getText().toString()));
        // Opens the place picker for the second slot; the next statement answers it with request
        // code 3000 and the picked place's name and coordinates.
        activity.findViewById(R.id.rl_address2).performClick();
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, 3000,
                new Intent().putExtra("address", "历山剧院").putExtra("lat", 36.66).putExtra("lon", 117.04));

        activity.findViewById(R.id.tv_confirm).performClick();

        // PROFILE holds no places, yet the picked place must sit at index 1 of gpsAddr (the second
        // slot), not at index 0.
        assertEquals("历山剧院", backend.asked("lw4207").getJSONArray("gpsAddr").getJSONObject(1).getString("addr"));
    }
}
