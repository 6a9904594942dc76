/*
 * Reads the picture file fully into memory, sends it Base64-encoded without line breaks in a JSON
 * body with the J_Config session values, and then reads an rc/url reply. The width/height ratio is
 * measured from the local file after the upload succeeds. The optional file deletion comes only
 * after that measurement, because the bounds decode needs the file to exist. Every failure path
 * runs through onReqFailure, which also deletes the file, so the file is removed whichever way the
 * reply ends.
 */
package com.belroria.roadleader.net;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;
import com.sd.config.J_Config;

import java.io.File;
import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a chat picture. Success posts 7001 with the uploaded address ("thumb|full" or "full"),
 * the picture's width/height ratio as msg and the caller's tag; any failure posts 7002. A file the
 * compressor made for the upload (isNeedDelete) is deleted once the reply is in.
 */
public class ChatMsgImgUpLoadNet extends BaseProtocol {
    private String TAG = ChatMsgImgUpLoadNet.class.getSimpleName();
    private String path;
    private boolean isNeedDelete;
    /**
     * Echoed as the tag of both 7001 and 7002 so the caller can match the result to its message;
     * null with the two-argument constructor.
     */
    private String tag;

    public ChatMsgImgUpLoadNet(String path, boolean isNeedDelete) {
        this.path = path;
        this.isNeedDelete = isNeedDelete;
    }

    public ChatMsgImgUpLoadNet(String path, boolean isNeedDelete, String tag) {
        this(path, isNeedDelete);
        this.tag = tag;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            jsonObject.put("type", 1);
            // If the file can't be read, the IOException is only printed and the body goes out
            // without a data field.
            BufferedSource source = Okio.buffer(Okio.source(new File(path)));
            jsonObject.put("data", Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP));
            source.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:path=" + path);
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() + "yh_cy_imgmic_upload_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        deleteFile();
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7002);
        baseEvent.setTag(tag);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject jsonObject = new JSONObject(body);
            String url = jsonObject.optString("url");
            // An rc other than "0" (defaulting to "500" when absent) or an empty url both count as
            // failure.
            if (!"0".equals(jsonObject.optString("rc", "500")) || url.length() == 0) {
                onReqFailure(response, null);
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Only the bounds are decoded, so no pixels are loaded; e.g. 1200x800 gives 1.5. If
            // the file can't be decoded, the height is not positive and the ratio falls back to 1.
            float scale = options.outHeight > 0 ? (float) options.outWidth / options.outHeight : 1f;
            deleteFile();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7001);
            baseEvent.setObject(url);
            baseEvent.setMsg(String.valueOf(scale));
            baseEvent.setTag(tag);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }

    private void deleteFile() {
        if (isNeedDelete) {
            new File(path).delete();
        }
    }
}
