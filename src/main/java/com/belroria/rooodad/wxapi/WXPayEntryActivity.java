/*
 * Reads the result code and message from its intent, shows a result text, and passes the same
 * result as a BaseResp to whichever callback was last registered through setCallBack. The OK
 * button only closes the page.
 */
package com.belroria.rooodad.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroria.rooodad.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果页：微信支付结束后打开，把结果(errCode：0 成功，-1 失败，-2 取消)交给发起支付的界面
 * (setCallBack 设置的 WXPayCallBack)，并显示结果。没有结果时按支付失败处理。
 */
public class WXPayEntryActivity extends Activity {

    /**
     * 微信回传结果的 extra
     */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    public interface WXPayCallBack {
        void onWxPayCallBack(BaseResp baseResp);
    }

    /**
     * Static, so the registered callback stays referenced across instances until replaced. It must
     * be set before this page opens, or the result goes nowhere.
     */
    static WXPayCallBack mCallBack;

    public static void setCallBack(WXPayCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_wxpay_result);
        BaseResp resp = new BaseResp();
        // A missing code falls back to -1, which shows the failure text.
        resp.errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, -1);
        resp.errStr = getIntent().getStringExtra(EXTRA_ERR_STR);
        ((TextView) findViewById(R.id.wxpay_result)).setText(resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "支付已取消" : "支付失败");
        findViewById(R.id.wxpay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (mCallBack != null) {
            mCallBack.onWxPayCallBack(resp);
        }
    }
}
