/*
 * Contract for one request: endpoint, media type, form parameters, JSON body, path, reply parsing,
 * an attached tag, parsed result.
 */
package com.sd.http.protocol;

import android.support.v4.util.ArrayMap;

import com.squareup.okhttp.MediaType;

public interface J_IProtocol<T> {


    String url();

    MediaType mediaType();

    ArrayMap<String, String> params();

    String post();

    String path();

    T parseResponse(String responseBody) throws Exception;

    J_IProtocol tag(Object object);

    Object tag();

    T getResponse();
}
