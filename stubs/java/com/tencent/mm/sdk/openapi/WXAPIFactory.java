// Stand-in for WeChat's open API factory (pay). There is no WeChat app here: the handle says the app
// is not installed and sendReq answers false, so nothing is paid. Only a test's own call to
// setWXAppInstalled(true) makes it accept requests (the payment result then comes from that test).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static boolean installed = false;

    /** For tests only: pretend the WeChat app is (or is not) installed. */
    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return installed;
            }
        };
    }
}
