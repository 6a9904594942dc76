/*
 * WXPayEntryActivity is opened with an error-code extra after a static callback is set to record
 * the response it passes on. The check covers the recorded errCode and the result text shown. The
 * callback is static, so it is reset to null after each test.
 */
package com.belroria.rooodad.wxapi;

import android.content.Intent;
import android.widget.TextView;

import com.belroria.rooodad.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * This is a one-slot array, so the anonymous callback can store the response it receives.
     */
    private final BaseResp[] received = new BaseResp[1];

    private WXPayEntryActivity open(Intent intent) {
        // The callback is set before the activity is built, because setup delivers the result.
        WXPayEntryActivity.setCallBack(new WXPayEntryActivity.WXPayCallBack() {
            @Override
            public void onWxPayCallBack(BaseResp baseResp) {
                received[0] = baseResp;
            }
        });
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @After
    public void clear() {
        WXPayEntryActivity.setCallBack(null);
    }

    @Test
    public void theResultWeChatPassesReachesThePayer() {
        WXPayEntryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXPayEntryActivity.EXTRA_ERR_CODE, -2));
        assertEquals(-2, received[0].errCode);
        // Code -2 shows the cancelled text and reaches the callback unchanged.
        assertEquals("支付已取消", ((TextView) activity.findViewById(R.id.wxpay_result)).getText().toString());
    }
}
