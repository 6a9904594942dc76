/*
 * Builds a multipart form holding the type, the name and the file under file1, and can add the
 * file's MD5 as another part. It posts the form to the given server base with luba_upload_file
 * appended. The reply must have result 0 and a non-empty url; any other reply, an unreadable body
 * or an exception goes to onReqFailure. The tag is fixed at construction and is the same for both
 * outcomes, so a caller uploading several files can tell the results apart.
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

/**
 * Uploads one file (voice, picture or video) to the upload server that GetServerUrlNet gave, under
 * the given name and type. Success posts 1072 with the file's address, failure 1073; both carry
 * the name, followed by the extra tag when one is given, as tag. withMd5 sends the file's MD5
 * along; isNeedDelete deletes the file once the reply is in.
 */
public class UpLoadFileNet extends BaseProtocol {
    private String TAG = UpLoadFileNet.class.getSimpleName();
    private String url;
    private int type;
    private String name;
    private File file;
    private boolean withMd5;
    private boolean isNeedDelete;
    private String tag;

    public UpLoadFileNet(String url, int type, String name, File file) {
        this.url = url;
        this.type = type;
        this.name = name;
        this.file = file;
        // The shorter constructors tag events with the name alone. The seven-argument one
        // overwrites this with the name followed by the tag, e.g. name "a" and tag "_2" give
        // "a_2"; a null tag appends the text "null".
        this.tag = name;
    }

    public UpLoadFileNet(String url, int type, String name, File file, boolean withMd5, boolean isNeedDelete) {
        this(url, type, name, file);
        this.withMd5 = withMd5;
        this.isNeedDelete = isNeedDelete;
    }

    public UpLoadFileNet(String url, int type, String name, File file, boolean withMd5, boolean isNeedDelete, String tag) {
        this(url, type, name, file, withMd5, isNeedDelete);
        this.tag = name + tag;
    }

    @Override
    protected RequestBody getRequestBody() {
        RequestBody requestBodyFile = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", type + "")
                .addFormDataPart("name", name)
                .addFormDataPart("file1", file.getName(), requestBodyFile);
        // The MD5 is computed over the whole file, on the thread that builds the body.
        if (withMd5) {
            builder.addFormDataPart("file1.md5", MD5Util.getFileMD5String(file));
        }
        LogUtils.d(TAG, "type: " + type + " name: " + name + " file1: " + file.getPath() + " url: " + url);
        return builder.build();
    }

    @Override
    String getUrl() {
        // The base is a plain prefix, e.g. a base ending in "/" gives base + "luba_upload_file";
        // no separator is added.
        return url + "luba_upload_file";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.e(TAG, "onReqFailure response=" + response + ";e=" + e);
        deleteFile();
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1073);
        baseEvent.setTag(tag);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            JSONObject json = new JSONObject(responseBody);
            String fileUrl = json.optString("url");
            if (json.optInt("result", -1) != 0 || fileUrl.length() == 0) {
                onReqFailure(response, null);
                return;
            }
            deleteFile();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1072);
            baseEvent.setObject(fileUrl);
            baseEvent.setTag(tag);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }

    private void deleteFile() {
        if (isNeedDelete) {
            file.delete();
        }
    }
}
