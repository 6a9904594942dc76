// Stand-in for WeChat's open API handle (pay): see WXAPIFactory; it answers unpaid.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(PayReq req);
}
