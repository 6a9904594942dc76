// Stand-in for WeChat's response to a request (pay result): callers read errCode.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
