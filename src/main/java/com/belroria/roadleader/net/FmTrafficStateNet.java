/*
 * Sends a request that changes the state of one radio traffic-report record and announces the
 * outcome on the default EventBus. The constructor captures the user, record id, remark and target
 * state, getRequestBody serialises them as JSON, and getUrl appends the endpoint name to the host
 * from BaseProtocol. Both callbacks build a BaseEvent tagged with the record id, so subscribers
 * can match a reply to its record, and choose its message by the same state that was sent.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FmTrafficStateNet extends BaseProtocol {
    /**
     * 电台播路况（路况广播信息 ）改变状态
     * 状态 -1 举报 0 取消 ，待播 1 ，待播，播出（电台播路况） 2 发红包 3
     */
    public static final int DEFAULT = 0;
    public static final int WAIT = 1;
    public static final int REPORT = -1;
    public static final int READ = 2;
    public static final int SEND = 3;

    private String TAG = FmTrafficStateNet.class.getSimpleName();

    private String userid;
    private int rcID;
    /**
     * The target state sent to the server. Every callback also switches on it to pick the message
     * text, so it must be one of the five constants above for a message to be set.
     */
    private int state;
    private String remark;

    public FmTrafficStateNet(String userid, int rcID, String remark, int state) {
        this.userid = userid;
        this.rcID = rcID;
        this.state = state;
        this.remark = remark;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException caught here only prints its trace, so any field that failed to be put is
        // missing and the body is still sent with the rest.
        try {
            jsonObject.put("token", "YOUR_API_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("rcID", rcID);
            jsonObject.put("state", state);
            jsonObject.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        // No separator is added, so the endpoint name is joined directly onto whatever getHost
        // returns.
        return getHost() + "fm_modify_lkhb_state";
    }


    @Override
    void onReqFailure(Response response, Exception ex) {
        // Failure callback: the event uses id 8097, the same id as a server-side rejection in
        // onReqSuccess, so subscribers cannot tell the two apart by id.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setTag(String.valueOf(rcID));
        baseEvent.setEventId(8097);
        // A state outside the five constants matches no case, and the event is posted with no
        // message set.
        switch (state) {
            case REPORT: {
                baseEvent.setMsg("举报失败");
            }
            break;
            case DEFAULT: {
                baseEvent.setMsg("取消待播失败");
            }
            break;
            case WAIT: {
                baseEvent.setMsg("待播失败");
            }
            break;
            case READ: {
                baseEvent.setMsg("播出失败");
            }
            break;
            case SEND: {
                baseEvent.setMsg("发红包失败");
            }
            break;
        }
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setTag(String.valueOf(rcID));
        try {
            // string() consumes the response body, so it is read once here and the text is reused
            // for both logging and parsing.
            String resultS = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resultS);
            JSONObject resJson = new JSONObject(resultS);
            // optInt returns 0 when "result" is missing or not numeric, so such a reply takes the
            // success branch.
            int result = resJson.optInt("result");
            if (result == 0) {
                LogUtils.d(TAG, "state: " + state);
                baseEvent.setEventId(8096);
                switch (state) {
                    case REPORT: {
                        baseEvent.setMsg("举报成功");
                    }
                    break;
                    case DEFAULT: {
                        baseEvent.setMsg("取消待播");
                    }
                    break;
                    case WAIT: {
                        baseEvent.setMsg("待播成功");
                    }
                    break;
                    case READ: {
                        baseEvent.setMsg("播出成功");
                    }
                    break;
                    case SEND: {
                        baseEvent.setMsg("发红包成功");
                        // SEND is the only branch that attaches data: the rbId string from the
                        // reply, or optString's default if the key is absent.
                        baseEvent.setObject(resJson.optString("rbId"));
                    }
                    break;
                }
            } else {
                // A non-zero result, for example 1, gives event 8097 with the same messages that
                // onReqFailure uses.
                baseEvent.setEventId(8097);
                switch (state) {
                    case REPORT: {
                        baseEvent.setMsg("举报失败");
                    }
                    break;
                    case DEFAULT: {
                        baseEvent.setMsg("取消待播失败");
                    }
                    break;
                    case WAIT: {
                        baseEvent.setMsg("待播失败");
                    }
                    break;
                    case READ: {
                        baseEvent.setMsg("播出失败");
                    }
                    break;
                    case SEND: {
                        baseEvent.setMsg("发红包失败");
                    }
                    break;
                }
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception ex) {
            // Reading or parsing errors, including a body that is not JSON, land here before the
            // post inside the try is reached, so this posts a failure event in their place.
            ex.printStackTrace();
            baseEvent.setEventId(8097);
            switch (state) {
                case REPORT: {
                    baseEvent.setMsg("举报失败");
                }
                break;
                case DEFAULT: {
                    baseEvent.setMsg("取消待播失败");
                }
                break;
                case WAIT: {
                    baseEvent.setMsg("待播失败");
                }
                break;
                case READ: {
                    baseEvent.setMsg("播出失败");
                }
                break;
                case SEND: {
                    baseEvent.setMsg("发红包失败");
                }
                break;
            }
            EventBus.getDefault().post(baseEvent);
        }
    }
}
