package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.entity.MusicEntity;
import com.google.gson.Gson;
import com.sd.bean.J_Usr;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A red packet paid by WeChat: the filled-in packet asks the server for a prepay order and hands it
 * to WeChat, which answers unpaid here; a packet is uploaded with the photos it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularizeRedEnvelopesActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void wechatPayOfAPacketEndsUnpaid() throws Exception {
        backend.answer("{\"rc\":\"0\",\"result\":{\"partnerid\":\"p1\",\"prepayid\":\"wx1\",\"noncestr\":\"n1\",\"timestamp\":\"1500000000\",\"paySign\":\"s1\"}}");
        PopularizeRedEnvelopesActivity activity = filledIn(new Intent().putExtra("type", "1"),
                "/sdcard/1.jpg", "/sdcard/2.jpg", "/sdcard/3.jpg");

        activity.findViewById(R.id.ll_send).performClick();

        JSONObject asked = backend.asked("/appcz");
        assertEquals("7", asked.getString("userid"));
        Backend.waitFor(() -> "调起微信支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeletedPhotoIsNotUploaded() throws Exception {
        backend.answer("{\"result\":0}");
        PopularizeRedEnvelopesActivity activity = filledIn(new Intent().putExtra("type", "1").putExtra("data", new MyOilBean()),
                "/sdcard/1.jpg", "/sdcard/2.jpg", "/sdcard/3.jpg", "/sdcard/4.jpg");
        // the fourth photo stands among the optional ones; its delete button, then alipay and send
        ((ViewGroup) activity.findViewById(R.id.flowlayout_selected)).getChildAt(0).findViewById(R.id.imageButton1).performClick();
        activity.findViewById(R.id.ll_pay_alipay).performClick();

        activity.findViewById(R.id.ll_send).performClick();

        assertEquals(3, backend.asked("lwhb05").getJSONArray("pics").length());
    }

    /** The packet screen of the signed-in user 7 filled in: the photos picked, music, area, intro and a tag. */
    private static PopularizeRedEnvelopesActivity filledIn(Intent intent, String... pics) {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        RoadApplication.getInstance().mUser.setSearchGps(new LatLng(36.6666, 117.0478));
        PopularizeRedEnvelopesActivity activity = Robolectric.buildActivity(PopularizeRedEnvelopesActivity.class, intent).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // the picker it opens first, then the music and the area screens, each answering
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(pics))));
        activity.findViewById(R.id.rl_music).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, 100, new Intent()
                .putExtra("music", new Gson().fromJson("{\"mid\":3,\"mName\":\"轻快\"}", MusicEntity.Music.class)));
        activity.findViewById(R.id.rl_position).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, 100, new Intent()
                .putExtra("position", 1).putExtra("lat", 36.6666).putExtra("lng", 117.0478));
        ((EditText) activity.findViewById(R.id.et_intro)).setText("新店开业加油送红包");
        ((EditText) activity.findViewById(R.id.et_add_tag)).setText("美食 ");
        activity.findViewById(R.id.tv_complate).performClick();
        return activity;
    }
}
