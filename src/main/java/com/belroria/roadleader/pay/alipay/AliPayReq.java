/*
 * The request carries only its listener. The builder accepts an activity and signed order text but
 * keeps neither, and create returns a request with no listener. setOnAliPayListener must therefore
 * be called before sendPayReq, or AliPayAPI returns without any answer.
 */
package com.belroria.roadleader.pay.alipay;

import android.app.Activity;

/**
 * Billing stand-in: one Alipay payment request of the app's Alipay client (an order already signed
 * by the server). No Alipay service is reachable here, so AliPayAPI answers every request unpaid:
 * the listener's onPayFailure is called, never onPaySuccess.
 */
public class AliPayReq {
    private OnAliPayListener mOnAliPayListener;

    public AliPayReq setOnAliPayListener(OnAliPayListener onAliPayListener) {
        this.mOnAliPayListener = onAliPayListener;
        return this;
    }

    /**
     * Package-private, so only classes in this package, such as AliPayAPI, read the listener.
     */
    OnAliPayListener getOnAliPayListener() {
        return mOnAliPayListener;
    }

    public static class Builder {
        public Builder with(Activity activity) {
            return this;
        }

        public Builder setSignedAliPayOrderInfo(String signedAliPayOrderInfo) {
            return this;
        }

        public AliPayReq create() {
            return new AliPayReq();
        }
    }

    /** What a payment ended in: paid, failed or cancelled, being confirmed, or the status checked. */
    public interface OnAliPayListener {
        void onPaySuccess(String resultInfo);

        void onPayFailure(String resultInfo);

        void onPayConfirmimg(String resultInfo);

        void onPayCheck(String status);
    }
}
