/*
 * Requests a media URL and an isDeduct value for one BookEntity and page, writes both back onto
 * that same entity, and reports the outcome by posting a BaseEvent to the default EventBus. The
 * constructor used sets the mode. The download constructor makes success post 10283, carrying the
 * list position as its tag. The other two constructors post 10257, tagged with the caller's tag or
 * "1"/"0" from play. Every failure path posts 10258, tagged with the position.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookUrlNet extends BaseProtocol {
    private static final String TAG = GetBookUrlNet.class.getSimpleName();
    /**
     * Updated in place on success, so every holder of this reference sees the new url and
     * isDeduct, and outside download mode also the new cp.
     */
    private BookEntity bookEntity;
    private boolean play;
    private int rtype;
    private int pg;
    private String userid;
    private String tag;
    private boolean isDownload = false;
    /**
     * Stays -1 unless the download constructor is used, so failures from the other two
     * constructors are tagged "-1".
     */
    private int position = -1;

    public GetBookUrlNet(String userid, BookEntity bookEntity, int pg, boolean play, int rtype) {
        this.userid = userid;
        this.bookEntity = bookEntity;
        this.pg = pg;
        this.play = play;
        this.rtype = rtype;
    }

    /**
     * Adds a custom tag that replaces the "1"/"0" play tag on success, but only when
     * StringUtils.isValid accepts it.
     */
    public GetBookUrlNet(String userid, BookEntity bookEntity, int pg, boolean play, int rtype, String tag) {
        this.userid = userid;
        this.bookEntity = bookEntity;
        this.pg = pg;
        this.play = play;
        this.rtype = rtype;
        this.tag = tag;
    }

    /**
     * Download mode: success posts 10283, and both success and failure carry position as their
     * tag.
     */
    public GetBookUrlNet(String userid, BookEntity bookEntity, int pg, boolean play, int rtype, boolean isDownload, int position) {
        this.userid = userid;
        this.bookEntity = bookEntity;
        this.pg = pg;
        this.play = play;
        this.rtype = rtype;
        this.isDownload = isDownload;
        this.position = position;
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // bookEntity must be non-null here, because its id is read directly.
            jsonObject.put("id", bookEntity.id);
            jsonObject.put("pg", pg);
            jsonObject.put("rtype", rtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm09";
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + json);
            JSONObject resJson = new JSONObject(json);
            int result = resJson.optInt("result");
            // optInt returns 0 when "result" is missing, so a body without that field takes the
            // success branch.
            if (result == 0) {
                String url = resJson.optString("url");
                int isDeduct = resJson.optInt("isDeduct");
                bookEntity.setUrl(url);
                bookEntity.setIsDeduct(isDeduct);
                if(isDownload){
                    baseEvent.setEventId(10283);
                    baseEvent.setObject(bookEntity);
                    baseEvent.setTag(""+position);
                    // The message joins id and page with an underscore. For book 42 and page 3 it
                    // is "42_3", which tells the receiver which page finished.
                    baseEvent.setMsg(bookEntity.getId()+"_"+pg);
                }else{
                    baseEvent.setEventId(10257);
                    // Only the playback path records pg as the entity's cp. The download path
                    // leaves cp as it was.
                    bookEntity.setCp(pg);
                    baseEvent.setObject(bookEntity);
                    if(StringUtils.isValid(tag)){
                        baseEvent.setTag(tag);
                    }else {
                        baseEvent.setTag(play ? "1" : "0");
                    }
                }
            } else {
                baseEvent.setEventId(10258);
                baseEvent.setTag(""+position);
                // The server's msg is used when present; otherwise a fixed fallback text is used.
                String msg = resJson.optString("msg", "获取播放地址失败");
                baseEvent.setMsg(msg);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10258);
            baseEvent.setTag(""+position);
            baseEvent.setMsg("获取播放地址失败");
            EventBus.getDefault().post(baseEvent);
        }


    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // String concatenation renders a null response as "null" instead of throwing.
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10258);
        baseEvent.setMsg("获取播放地址失败");
        baseEvent.setTag(""+position);
        EventBus.getDefault().post(baseEvent);
    }
}
