/*
 * Requests traffic data for a list of road codes between two GPS points and reports over the
 * default EventBus. It posts event 1050 when the object is built, 1051 with the parsed entity list
 * on success, and 1052 on any failure. The overridden methods plug into BaseProtocol, which also
 * supplies getHost and MEDIA_TYPE_JSON.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficNet extends BaseProtocol {

	public static final int TYPE_IMAGE = 1;
	
	private String TAG = TrafficNet.class.getSimpleName();
	private String uid;
	private List<String> roadCode;
	private String startGps;
	private String endGps;
	private int type;//1表示返回图片

	
	public TrafficNet(String uid,List<String> roadCode, String startGps,String endGps,int type) {
		this.uid = uid;
		this.roadCode = roadCode;
		this.startGps = startGps;
		this.endGps = endGps;
		this.type = type;
		// Event 1050 is posted at construction, not when the request runs.
		BaseEvent baseEvent = new BaseEvent();
		baseEvent.setEventId(1050);
		EventBus.getDefault().post(baseEvent);

	}

	@Override
	protected RequestBody getRequestBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", uid);
			JSONArray roadCodes = new JSONArray();
			for(String code:roadCode){
				roadCodes.put(code);
			}
			jsonObject.put("roadCode",roadCodes);
			jsonObject.put("startGps", startGps);
			jsonObject.put("endGps", endGps);
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
		return body;
	}

	@Override
	String getUrl() {
		return getHost()+"luba_gslk_traffic";
	}

	@Override
	void onReqFailure(Response response, Exception e) {
		BaseEvent baseEvent = new BaseEvent();
		baseEvent.setEventId(1052);
		EventBus.getDefault().post(baseEvent);
	}

	@Override
	void onReqSuccess(Response response) {
		try {
			String responseBody = response.body().string();
			String message = response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + responseBody : "Request Error!";
			LogUtils.d(TAG, message);
			// Any exception while reading or parsing the body is caught below and reported as
			// 1052, the same event as a transport failure.
			JSONObject jsonObject = new JSONObject(responseBody);
			parseJson(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			BaseEvent baseEvent = new BaseEvent();
			baseEvent.setEventId(1052);
			EventBus.getDefault().post(baseEvent);
		}
	}

	private void parseJson(JSONObject jsonObject) {
		// optInt yields 0 when result is missing or not numeric, so such a reply counts as
		// success.
		int status = jsonObject.optInt("result");
		// A non-zero result posts event 1052.
		if(status==0){
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			ArrayList<HighResEntity> highResList = new ArrayList<>();
			// A missing list still posts 1051, carrying an empty list.
			if(jsonArray!=null){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonHighRes =jsonArray.optJSONObject(i);
					highResList.add(new HighResEntity(jsonHighRes));
				}
			}
			BaseEvent event = new BaseEvent();
			event.setObject(highResList);
			event.setEventId(1051);
			EventBus.getDefault().post(event);
		}else{
			BaseEvent baseEvent = new BaseEvent();
			baseEvent.setEventId(1052);
			EventBus.getDefault().post(baseEvent);
		}
	}
}
