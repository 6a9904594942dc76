package com.sd.http.protocol;

/**
 *
 * 请求回调接口
 *
 */
public interface J_Callback<T>{

    <T> void onSuccess(J_IProtocol protocol, String resp);

    <T> void onFailed(J_IProtocol protocol, Exception e);
}
