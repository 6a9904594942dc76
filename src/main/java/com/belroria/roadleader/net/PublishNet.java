/*
 * Uploads one file, together with userid, type and gps, as a multipart form to a path under a
 * caller-supplied base url, and posts 1070 or 1071 over EventBus. The file goes out as the binary
 * part file1, next to file1.md5, which MD5Util computes from the file's contents. Result 0 in the
 * JSON reply gives 1070. Any other result, a transport failure or an exception while reading the
 * reply gives 1071, the last through onReqFailure.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.MD5Util;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishNet extends BaseProtocol {
    private String TAG = PublishNet.class.getSimpleName();

    private String userid;
    private int type;
    private String gps;
    /**
     * Must be non-null: getRequestBody reads its name, path and contents.
     */
    private File file;
    /**
     * The base address; getUrl appends the path segment directly, so it must already end with its
     * separator.
     */
    private String url;

    public PublishNet(String userid, int type, String gps, File file, String url) {
        this.userid = userid;
        this.type = type;
        this.gps = gps;
        this.file = file;
        this.url = url;
    }

    @Override
    protected RequestBody getRequestBody() {

        // OkHttp reads the file when the request is written, so the file must still exist at that
        // point.
        RequestBody requestBodyFile = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                file);

        // Passed to the builder in place of the random boundary MultipartBody would otherwise
        // generate.
        String boundary = "xx---------------------xx";     //数据分隔线

        MultipartBody requestBody = new MultipartBody.Builder(boundary)
                .setType(MultipartBody.FORM)
                .addFormDataPart("userid", userid)
                .addFormDataPart("type", type + "")
                .addFormDataPart("gps", gps)
                .addFormDataPart("file1", file.getName(), requestBodyFile)
                .addFormDataPart("file1.md5", MD5Util.getFileMD5String(file))
                .build();
        // MD5Util is called again for this message, so the file is hashed a second time.
        LogUtils.d(TAG, "userid: " + userid +
                " type: " + type +
                " gps: " + gps +
                " file1: " + file.getPath() +
                " file1.md5" + MD5Util.getFileMD5String(file) +
                "url: " + url);
        return requestBody;
    }

    @Override
    String getUrl() {
        // A base ending in a separator gives base followed directly by luba_zjblk_trreport.
        return url + "luba_zjblk_trreport";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.e(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1071);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String responseBody = response.body().string();
            JSONObject json = new JSONObject(responseBody);
            // optInt gives 0 for a missing result, which posts 1070.
            int result = json.optInt("result");

            BaseEvent baseEvent = new BaseEvent();
            if (result == 0) {
                baseEvent.setEventId(1070);
            } else {
                baseEvent.setEventId(1071);
            }
            EventBus.getDefault().post(baseEvent);

            LogUtils.d(TAG, response != null ?
                    ("Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + responseBody)
                    : "Request Error!");
        } catch (Exception e) {
            // Routed to onReqFailure so subscribers get the same 1071 as for a transport failure.
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }

}
