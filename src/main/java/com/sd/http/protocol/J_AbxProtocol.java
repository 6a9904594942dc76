/*
 * Abstract base that supplies default request settings: the configured server address as URL, a
 * JSON UTF-8 media type, and null path, body and params. parseResponse runs the overridable
 * response hook and stores its value in result, which getResponse then returns.
 */
package com.sd.http.protocol;

import android.support.v4.util.ArrayMap;

import com.sd.config.J_Config;
import com.squareup.okhttp.MediaType;

/**
 *
 * 所有协议的基类，提供了很多默认的设置
 *
 */
public abstract class J_AbxProtocol<T> implements J_IProtocol<T> {

    Object mObject;
    T result;

    /**
     * Default hook parses nothing and returns the current result, which is null unless set
     * earlier.
     */
    protected T response(String json) throws Exception {
        return result;
    }

    @Override
    public T getResponse() {
        return result;
    }

    @Override
    public String url() {
        return J_Config.get().getServer();
    }

    @Override
    public String path() {
        return null;
    }

    @Override
    public String post() {
        return null;
    }

    @Override
    public ArrayMap<String, String> params() {
        return null;
    }

    @Override
    public Object tag() {
        return mObject;
    }

    @Override
    public J_IProtocol tag(Object object) {
        mObject = object;
        return this;
    }

    @Override
    public MediaType mediaType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    @Override
    public T parseResponse(String json) throws Exception {
        result = response(json);
        return result;
    }

}
