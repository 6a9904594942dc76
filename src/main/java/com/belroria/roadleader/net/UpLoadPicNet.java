/*
 * Builds one multipart form holding the time and type fields plus every path as its own file part,
 * so all files travel in a single request. The reply's list becomes PictureEntity objects in reply
 * order. No file is deleted afterwards, and neither event carries a tag.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PictureEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the chosen files (pictures, or a cover with its recording) to the upload server that
 * GetServerUrlNet gave. Success posts 42013 with one PictureEntity per file (name, url, thumb url),
 * failure 42014.
 */
public class UpLoadPicNet extends BaseProtocol {
    private String TAG = UpLoadPicNet.class.getSimpleName();
    private String time;
    private String type;
    private List<String> paths;
    private String url;

    public UpLoadPicNet(String time, String type, List<String> paths, String url) {
        this.time = time;
        this.type = type;
        this.paths = paths;
        this.url = url;
    }

    @Override
    protected RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("time", time)
                .addFormDataPart("type", type);
        // Parts are named by position, e.g. three paths give file1, file2 and file3; an empty list
        // sends only time and type.
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            // Each part reads its file when the body is written, so the files must exist until the
            // request has been sent.
            builder.addFormDataPart("file" + (i + 1), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        LogUtils.d(TAG, "time: " + time + " type: " + type + " files: " + paths + " url: " + url);
        return builder.build();
    }

    @Override
    String getUrl() {
        return url + "luba_upload_pic";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.e(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(42014);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            JSONObject json = new JSONObject(responseBody);
            // A missing result counts as -1 and so as failure; result 0 with no list still posts
            // 42013 with an empty list.
            if (json.optInt("result", -1) == 0) {
                List<PictureEntity> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new PictureEntity(array.optJSONObject(i)));
                }
                baseEvent.setObject(list);
                baseEvent.setEventId(42013);
            } else {
                baseEvent.setEventId(42014);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Covers an unreadable body and a non-JSON reply, which both post 42014 with no
            // object.
            e.printStackTrace();
            baseEvent.setEventId(42014);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
