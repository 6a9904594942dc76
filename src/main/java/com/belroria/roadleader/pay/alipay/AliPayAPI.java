/*
 * Hands out one shared instance, created lazily under the class lock. Each answer is posted to the
 * main looper, so the listener never runs inside sendPayReq, even when sendPayReq is called from
 * the main thread.
 */
package com.belroria.roadleader.pay.alipay;

import android.os.Handler;
import android.os.Looper;

/**
 * Billing stand-in for the app's Alipay client: no Alipay service or app is reachable here, so
 * every payment ends unpaid. sendPayReq answers on the main thread through the request's
 * listener with onPayFailure and Alipay's "user cancelled" status (6001); it never reports a
 * payment as made.
 */
public class AliPayAPI {
    /** Alipay's result status for a payment the user did not complete. */
    private static final String STATUS_CANCELLED = "6001";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AliPayAPI sInstance;

    public static synchronized AliPayAPI getInstance() {
        if (sInstance == null) {
            sInstance = new AliPayAPI();
        }
        return sInstance;
    }

    public void sendPayReq(final AliPayReq aliPayReq) {
        final AliPayReq.OnAliPayListener listener = aliPayReq.getOnAliPayListener();
        // A request with no listener gets no answer at all.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFailure("resultStatus={" + STATUS_CANCELLED + "};memo={支付未完成};result={}");
            }
        });
    }
}
