/*
 * Builds a JSON request body for OkHttp whose content type is plain application/json with no
 * charset parameter, while the text itself is encoded as UTF-8.
 */
package com.belroria.roadleader.net.base;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

/** Json */
public class RequestBodyWithoutCharset extends RequestBody {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json");

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

    }

    /**
     * Returns OkHttp's own byte-array body rather than an instance of this class, so only the
     * media type comes from here.
     */
    public static RequestBody create(String content) {
        byte[] bytes = content.getBytes(Util.UTF_8);
        return RequestBody.create(CONTENT_TYPE, bytes);
    }

}
