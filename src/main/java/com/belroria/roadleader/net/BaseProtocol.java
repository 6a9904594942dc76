/*
 * Base class that runs one HTTP request per instance for the app's network protocols. A subclass
 * supplies getUrl, optionally a body and headers, and the two result callbacks. execute() builds
 * the request on the caller's thread and enqueues it on a single OkHttp client shared by all
 * protocols. The reply is delivered on either the worker thread or the main thread. The response
 * is closed right after onReqSuccess or onReqFailure returns, so a subclass must read the body
 * inside the callback.
 */
package com.belroria.roadleader.net;

import android.os.Handler;
import android.os.Looper;

import com.sd.config.J_Config;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the app's requests. A protocol gives its url, and optionally a body (POST, otherwise GET)
 * and headers; execute() sends it on OkHttp's worker threads and hands the reply to onReqSuccess
 * (2xx) or onReqFailure (any other status, with the response, or a transport error, with a null
 * response). The protocols report their results through EventBus.
 */
public abstract class BaseProtocol {

    /**
     * This is the content type subclasses use for their JSON request bodies.
     */
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /** Host of the FM requests. */
    private static final String FM_HOST = "http://if.app.fmhost.example:8080/";

    /**
     * A single static client lets all protocols share one connection pool and one set of timeouts.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    abstract String getUrl();

    abstract void onReqSuccess(Response response);

    abstract void onReqFailure(Response response, Exception e);

    /**
     * The request body; null sends a GET.
     */
    protected RequestBody getRequestBody() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    /**
     * The app server, ending with a separator.
     */
    String getHost() {
        // The host is read on every request, so a change in the configured server applies to the
        // next execute.
        return J_Config.get().getServer();
    }

    String getFMHost() {
        return FM_HOST;
    }

    /**
     * Sends the request off the calling thread. With onMainThread the reply is read on the worker
     * and the callback runs on the main thread; otherwise the callback runs on the worker.
     */
    public void execute(final boolean onMainThread) {
        // getUrl, getHeaders and getRequestBody all run on the caller's thread, before the request
        // is queued.
        Request.Builder builder = new Request.Builder().url(getUrl());
        Map<String, String> headers = getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value under the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        RequestBody body = getRequestBody();
        if (body != null) {
            // When no body is given, the builder stays a GET.
            builder.post(body);
        }
        // enqueue returns immediately, and the callbacks below run on one of OkHttp's threads.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                deliver(onMainThread, new Runnable() {
                    @Override
                    public void run() {
                        // A transport error such as a timeout or an unreachable host gives a null
                        // response.
                        onReqFailure(null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Response reply;
                if (onMainThread) {
                    // the body is read here, since the main thread may not touch the network
                    ResponseBody body = response.body();
                    try {
                        reply = response.newBuilder()
                                .body(ResponseBody.create(body.contentType(), body.bytes()))
                                .build();
                    } catch (final IOException e) {
                        // A failure while reading the body is reported like a transport error,
                        // with a null response.
                        deliver(true, new Runnable() {
                            @Override
                            public void run() {
                                onReqFailure(null, e);
                            }
                        });
                        return;
                    }
                } else {
                    reply = response;
                }
                deliver(onMainThread, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isSuccessful covers codes 200 to 299; any other code goes to
                            // onReqFailure with the reply and a message such as "HTTP 404 Not
                            // Found".
                            if (reply.isSuccessful()) {
                                onReqSuccess(reply);
                            } else {
                                onReqFailure(reply, new IOException("HTTP " + reply.code() + " " + reply.message()));
                            }
                        } finally {
                            // The reply is closed after either callback returns, even when it
                            // throws.
                            reply.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * For worker delivery the callback runs inline; for main-thread delivery it is posted to a new
     * Handler on the main looper.
     */
    private static void deliver(boolean onMainThread, Runnable callback) {
        if (!onMainThread) {
            callback.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
