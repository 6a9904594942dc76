/*
 * Requests an advertisement list from a start id and a count. It posts 7066 with the parsed
 * NewsListEntity when its rc is "0", and 7067 with the entity's description otherwise. The whole
 * reply is mapped by Gson first and the status is then read from the entity. Transport failures
 * post 7067. An IOException while reading the body is only printed and posts no event.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.NewsListEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//静态广告列表
//http://service.example/rooodad/hsad_list_1_0.do
// * 描述：
// * 1、返回数据结构
// {

//     "rc":￥return cade，￥rc 数值为"0"为正常，其它为失败。}
//     与描述
//     “msg：”
//     {
//         “des”：￥return describe ￥描述字符串,
//     "slide":[{ "id":"广告编号",
//			  "title": ￥title 字符串,
//				"picurl": ￥picurl 字符串,
//				"share_url": ￥wapurl 字符串,
//         "type":"广告类型1 广告 2站外链接",
//	        "sum":"轮播图总数"
//	         },
//               {........},
//                 ......]

//    "hd":[{ "id":"广告编号",
//			  "title": ￥title 字符串,
// 			  "picurl": ￥picurl 字符串,
// 			  "wapurl": ￥wapurl 字符串,
//         "type":"广告类型1 广告 2站外链接",
//	       "sum":"轮播图总数"
//	      },
//          {
//                  ......
//          }

//        ]

//         "dt":[
//          { "id":"广告编号",
// 			 "title": ￥title 字符串,
// 			 "picurl": ￥picurl 字符串,
// 			 "wapurl": ￥wapurl 字符串,
//         "type":"广告类型1 广告 2站外链接",
//	       "sum":"轮播图总数"
//	     },
//          { .......}
//        ]
//       }
//     }
public class NewsListNet  extends BaseProtocol{

    /**
     * Both values are kept as strings and sent unchanged as "start_id" and "sum".
     */
    private String start_id;
    private String sum;

    public NewsListNet(String start_id,String sum){
        this.start_id=start_id;
        this.sum=sum;
    }
    @Override
    String getUrl()
    {
        return  "http://service.example/rooodad/hsad_list_1_0.do";

    }


    @Override
    protected RequestBody getRequestBody(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_id", start_id);
            jsonObject.put("sum", sum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e)
    {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7067);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response)
    {
        try {
            String json = response.body().string();
            BaseEvent baseEvent = new BaseEvent();
            NewsListEntity  newsListEntity =  new Gson().fromJson(json, NewsListEntity.class);
            // "0".equals tolerates a null rc, which then takes the failure branch.
            if ("0".equals(newsListEntity .getRc())) {
                baseEvent.setObject(newsListEntity);
                baseEvent.setEventId(7066);
            } else {
                // Forwards the server description so the subscriber can show why the request
                // failed.
                baseEvent.setMsg(newsListEntity.getDes());
                baseEvent.setEventId(7067);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
