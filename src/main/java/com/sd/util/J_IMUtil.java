/*
 * Wraps the BelroriaSocket client for chat: connecting, registering the user, joining and leaving
 * rooms, and sending room and private messages. Incoming socket events become
 * LocalBroadcastManager intents using the action constants defined here, with the payload as a
 * string in the ext extra, so screens only listen for broadcasts. All methods are static and call
 * the socket client's static API directly; only connectIM installs the listener that produces
 * those broadcasts. Outgoing messages are JSON objects carrying a type code, a generated msgid and
 * a type-specific data field.
 */
package com.sd.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.sooonersocket.IBelroriaSocketListener;
import com.belroria.sooonersocket.BelroriaSocket;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class J_IMUtil {
    public static final String TAG = "J_IMUtil";

    /**
     * Each action name is the class name with a suffix appended directly, with no separator;
     * receivers must register for these exact constants.
     */
    public static final String ACTION_ROOM_MESSAGE = J_IMUtil.class
            .getName() + "room.msg";
    public static final String ACTION_LEAVE_ROOM = J_IMUtil.class
            .getName() + "room.LEAVE";
    public static final String ACTION_JOIN_ROOM = J_IMUtil.class
            .getName() + "room.JOIN";

    public static final String ACTION_PRIVATE_MESSAGE = J_IMUtil.class
            .getName() + "private.message";

    /**
     * Broadcast when a system message reaches a signed-in user, after local login data has been
     * cleared; ext holds the message text.
     */
    public static final String ACTION_SUL_MSG = J_IMUtil.class
            .getName() + "single.user.login.message";

    /**
     * Connects to the chat server and installs one listener for all socket events.
     * onConnectListener may be null; it hears only successful connects and connect errors, while
     * disconnects and reconnect attempts are only logged.
     */
    public static void connectIM(final Context context,final OnConnectListener onConnectListener) {
        String url = "http://im.example";
        BelroriaSocket.connect(url, new IBelroriaSocketListener() {

            @Override
            public void onConnect(Object... args) {
                Log.d(TAG, "onConnect！http://im.example");
                if(onConnectListener != null) {
                    onConnectListener.onConnect();
                }
            }

            @Override
            public void onDisConnect(Object... args) {
                Log.d(TAG, "onDisConnect！");
            }

            @Override
            public void onConnectError(Object... arg0) {
                Log.d(TAG, "onConnectError！");
                if(onConnectListener != null) {
                    onConnectListener.onFailed();
                }
            }

            @Override
            public void onReconnecting(Object... arg0) {
                Log.d(TAG, "onReconnecting！");
            }


            // event join all notice
            @Override
            public void onJoin(Object... args) {
                // Join, leave and room-message events expect their first argument to be a String,
                // which is forwarded unchanged as ext.
                Log.d(TAG, "onJoin！:"+(String) args[0]
                        );
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ACTION_JOIN_ROOM).putExtra("ext", (String) args[0]));
            }

            @Override
            public void onLeave(Object... args) {
                Log.d(TAG, "onLeave！");
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ACTION_LEAVE_ROOM).putExtra("ext", (String) args[0]));
            }

            @Override
            public void onRoomMessage(Object... args) {
                Log.d(TAG, "onRoomMessage！");
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ACTION_ROOM_MESSAGE).putExtra("ext", (String) args[0]));
            }

            @Override
            public void onPrivateMessage(JSONObject jsonObject) {
                Log.d(TAG, "onPrivateMessage :" + (jsonObject !=null?String.valueOf(jsonObject.length()):"data is null"));
                // Null or empty objects are logged but not broadcast.
                if (jsonObject != null && jsonObject.length() > 0) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(ACTION_PRIVATE_MESSAGE).putExtra("ext", jsonObject.toString()));
                }
            }

            @Override
            public void onSystemMessage(Object... objects) {
                // System messages are acted on only while a J_Usr is stored in the application; at
                // any other time they are ignored without logging.
                J_Usr mJ_usr = null;
                mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
                if(mJ_usr != null) {
                    Log.d(TAG, "onSystemMessage:" + ((objects == null || objects.length == 0 || !(objects[0] instanceof String)) ? "data is null!" : (String) objects[0]));
                    // Only a non-empty string first argument counts. Login data is cleared first,
                    // the main menu is then told its data changed, and finally the message itself
                    // is broadcast.
                    if (objects != null && objects.length > 0 && objects[0] instanceof String && !TextUtils.isEmpty((String)objects[0])) {
                        J_CustomeApplication.get().cleanLoginOutData();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent(ACTION_SUL_MSG).putExtra("ext", (String) objects[0]));
                    }
                }
            }

            @Override
            public void onOfflineMessage(JSONArray jsonArray) {
                Log.d(TAG, "onOfflineMessage:" + (jsonArray == null ?
                        "data is null!" : String.valueOf(jsonArray.length())));
                // Each offline message is rebroadcast in turn as a private message, so receivers
                // handle it exactly as they would a live one.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for(int i = 0 ; i < jsonArray.length() ; i ++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(
                                    new Intent(ACTION_PRIVATE_MESSAGE).putExtra("ext", jsonObject.toString()));
                        }
                }
            }

            @Override
            public void onGroupJoin(Object... objects) {

            }

            @Override
            public void onGroupLeave(Object... objects) {

            }

            @Override
            public void onGroupMessage(Object... objects) {

            }

            @Override
            public void onGroupAdminManage(Object... objects) {

            }



        });
    }

    /**
     * Joins a room by id; the overload taking oExt also passes extra join data, which its log
     * describes as GPS.
     */
    public static void JoinRoom(String strRoomId, IBelroriaSocketAck ack) {
        Log.e(TAG, "JoinRoom");
        BelroriaSocket.joinRoom(strRoomId, ack);
    }
    public static void JoinRoom(String strRoomId, JSONObject oExt, IBelroriaSocketAck ack) {
        Log.e(TAG, "JoinRoom with gps");
        BelroriaSocket.joinRoom(strRoomId, oExt, ack);
    }

    /**
     * Builds the registration packet: the user's id, name and head image plus the session token
     * from J_Config go under a user key beside the sp value. Any exception, including one from a
     * null user, is caught and logged, and regist is then not called.
     */
    public static void Register(J_Usr mj_user) {
        JSONObject objRegInfo = new JSONObject();
        try {
            objRegInfo.put("sp", "YOUR_SP_ID");
            JSONObject objUser = new JSONObject();
            objUser.put("id", mj_user.getId());
            objUser.put("name", mj_user.getName());
            objUser.put("hImg", mj_user.getHead_img());
            objUser.put("token", J_Config.get().getSession());
            objRegInfo.put("user", objUser);
            Log.d(TAG, "Register without listener, user id:" + mj_user.getId());
            BelroriaSocket.regist(objRegInfo);
        } catch (Exception ex) {
            Log.e(TAG, "Belroria Socket Register Exception!", ex);
        }
    }
    /**
     * Builds the same packet as the overload above and hands ack to regist as well.
     */
    public static void Register(J_Usr mj_user, IBelroriaSocketAck ack) {
        JSONObject objRegInfo = new JSONObject();
        try {
            objRegInfo.put("sp", "YOUR_SP_ID");
            JSONObject objUser = new JSONObject();
            objUser.put("id", mj_user.getId());
            objUser.put("name", mj_user.getName());
            objUser.put("hImg", mj_user.getHead_img());
            objUser.put("token", J_Config.get().getSession());
            objRegInfo.put("user", objUser);
            Log.d(TAG, "Register with listener, user id:" + mj_user.getId());
            BelroriaSocket.regist(objRegInfo, ack);
        } catch (Exception ex) {
            Log.e(TAG, "Belroria Socket Register Exception!", ex);
        }
    }

    public static void sendMessage(String data,long len,String roomId,J_Usr mj_user,int type) {
        sendMessage(data,len,roomId,mj_user,type,null);
    }
    // type (消息类型)  0：文本消息  1：语音   2：拍照(待定)  3：表情(待定)  10：麦克风灵敏   100：进入房间  200：gps坐标
    public static void sendMessage(String data,long len,String roomId,J_Usr mj_user,int type,String coordinate) {
        // Sends to the current room. data is interpreted according to type, while len is sent as
        // given for every type.
        JSONObject jsonObject = new JSONObject();
        try {
            // Because this expression is string concatenation from left to right, the random
            // number and then the digits 1000 are appended as text. For example, a clock of 5000
            // ms and a random value of 42 give the msgid 5000421000.
            jsonObject.put("msgid", ""+System.currentTimeMillis() + new Random().nextInt(9000) + 1000+"");
            jsonObject.put("type", type);
            // For voice, data is a file path whose bytes are Base64-encoded, and only voice may
            // carry a coordinate. Photo data gets a leading 0, and every other type sends data as
            // given.
            switch (type){
                case 0://文字
                    jsonObject.put("data",data);
                    break;
                case 1://语音
                    jsonObject.put("data", J_Base64.encode(J_FileUtils.toByteArray(data)));
                    if(coordinate != null) {
                        jsonObject.put("coordinate", coordinate);
                    }
                    break;
                case 2://拍照
                    jsonObject.put("data","0"+data);
                    break;
                case 3://表情
                    jsonObject.put("data",data);
                    break;
                default:
                    jsonObject.put("data",data);
            }
            // Any exception while building the packet is logged, and nothing is sent.
            jsonObject.put("len", len);
            Log.d(TAG, "sendMessage type:" + type + ", len:" + len);
            BelroriaSocket.sendRoomMessage(jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "sendMessage Exception!", e);
        }
    }

    /**
     * Sends a short text to one user as a user object holding id and name plus a msg object
     * holding t set to 1 and c set to the text. A JSON error is ignored and whatever was built is
     * still sent; the ack only logs the recipient id.
     */
    public static void sendPrivateMessage(J_Usr jUsr, String msg){
        JSONObject packet= new JSONObject();
        try {
            JSONObject objTo = new JSONObject();
            objTo.put("id", jUsr.getId());
            objTo.put("name", jUsr.getName());

            JSONObject objMsg=new JSONObject();
            objMsg.put("t", "1");
            objMsg.put("c", msg);
            packet.put("user", objTo);
            packet.put("msg", objMsg);
        }catch (JSONException ex){

        }

        BelroriaSocket.sendPrivateMessage(packet, new IBelroriaSocketAck() {
            @Override
            public void call(Object... arg0) {
                Log.e("IMutil","send private msg to :"+ jUsr.getId());
            }
        });
    }

    /**
     * Registers a bare id with an empty name and no token or image. A JSON error is logged and
     * regist still runs with the partial packet; the ack only logs the id.
     */
    public static void Register(String userid) {
        JSONObject objRegInfo = new JSONObject();

        //注册的数据格式如下
        try {
            //sp必填内容，由服务器分配的系统标识
            objRegInfo.put("sp", "YOUR_SP_ID");

            JSONObject objUser = new JSONObject();
            objUser.put("id", userid);// 必填，用户ID
            objUser.put("name", "");// 必填，用户名称
            objRegInfo.put("user", objUser);
        } catch (JSONException ex) {
            Log.e("socket:", "Json parse error :" + ex.getMessage());
        }

        BelroriaSocket.regist(objRegInfo, new IBelroriaSocketAck() {
            @Override
            public void call(Object... arg0) {
                Log.e("IMutil","Register userid :"+ userid);
            }
        });
    }



    // type (消息类型)  0：文本消息  1：语音   2：拍照(待定)  3：表情(待定)  10：麦克风灵敏   100：进入房间  200：GPS坐标
    public static void sendPrivateMessage(String data,float time,int type,String toUserid,String toUserName,String toUserHeadImg, J_Usr fromUser,Context context) {
        // Delegates to the full overload with no image URL, no scale and no local paths.
        sendPrivateMessage(data,time,type,toUserid,toUserName,toUserHeadImg,fromUser,context,null,null,null,null);
    }


    // type (消息类型)  0：文本消息  1：语音   2：拍照(待定)  3：表情(待定)  10：麦克风灵敏   100：进入房间  200：GPS坐标
    public static void sendPrivateMessage(String data,float time,int type,String toUserid,String toUserName,String toUserHeadImg, J_Usr fromUser,Context context
    ,String chatImgMsgUrl,String chatImgMsgScale,String chatImgLocalPath,String chatImgLocalCachePath){
        // An empty timestamp keeps the time field out of the outgoing packet. A null packet means
        // JSON building failed, and nothing is sent.
        JSONObject packet= getSendObj(data, time, type, toUserid, toUserName, toUserHeadImg, fromUser, "",chatImgMsgUrl,chatImgMsgScale);

        if(packet == null) return;

        BelroriaSocket.sendPrivateMessage(packet, new IBelroriaSocketAck() {
            @Override
            public void call(Object... arg0) {
                // The first argument of the server reply is parsed as JSON for its time field; if
                // that fails, timestamp stays none.
                String timestamp = "none";
                try {
                    timestamp = (new JSONObject((String) arg0[0])).optString("time");
                } catch (Exception e){
                    Log.e(TAG, "Make JSONObject Exception!", e);
                }
                Log.d("IMutil","time :"+ timestamp);
                // The packet is rebuilt with the reply's timestamp and broadcast locally as a
                // private message, so a sent message reaches the same receivers as incoming ones.
                // The extras add the display name, avatar and local image paths that the wire
                // packet lacks. Rebuilding generates a new msgid and, for voice, reads and encodes
                // the file again.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PRIVATE_MESSAGE)
                        .putExtra("ext", getSendObj(data, time, type, toUserid, toUserName, toUserHeadImg, fromUser, timestamp,chatImgMsgUrl,chatImgMsgScale).toString())
                        .putExtra("toUserName",toUserName)
                        .putExtra("toUserHeadImg",toUserHeadImg)
                        .putExtra("chatImgLocalPath",chatImgLocalPath)
                        .putExtra("chatImgLocalCachePath",chatImgLocalCachePath)
                );
            }
        });
    }

    // type (消息类型)  0：文本消息  1：语音   2：拍照(待定)  3：表情(待定)  10：麦克风灵敏   100：进入房间  200：GPS坐标
    private static JSONObject getSendObj(String data, float time, int type, String toUserid, String toUserName, String toUserHeadImg, J_Usr fromUser, String timestamp
            ,String chatImgMsgUrl,String chatImgMsgScale) {
        // Builds a msg object holding type, msgid and type-specific fields, next to a user object
        // that holds only the recipient id. Returns null on a JSON error.
        JSONObject packet= new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONObject objTo = new JSONObject();// 必填，接收者ID
        try {
            objTo.put("id", toUserid);

            jsonObject.put("type", type);
            jsonObject.put("msgid", ""+System.currentTimeMillis() + new Random().nextInt(9000) + 1000+"");
            // Text carries data, the url, and the scale as text under len. Voice Base64-encodes
            // the file at path data and puts the duration in len. Type 3 passes data; type 10
            // sends data with time as len; type 200 sends time as status and data as coordinate.
            // Any other type, including 2, carries only type and msgid.
            switch (type){
                case 0://文字
                    jsonObject.put("data",data);
                    jsonObject.put("url",chatImgMsgUrl);
                    jsonObject.put("len", String.valueOf(chatImgMsgScale));
                    break;
                case 1://语音
                    jsonObject.put("data", J_Base64.encode(J_FileUtils.toByteArray(data)));
                    jsonObject.put("len", time);
                    break;
                case 3://表情
                    jsonObject.put("data",data);
                    break;
                case 10://麦克风灵敏
                    jsonObject.put("data",data);
                    jsonObject.put("len", time);
                    break;
                case 200://GPS坐标
                    jsonObject.put("status",time);
                    jsonObject.put("coordinate", data);
                    break;
                default:
            }

            // An empty timestamp adds no time. Any other timestamp shorter than ten characters,
            // such as none, is replaced by the current local time in milliseconds. A timestamp of
            // ten or more characters is stored as the given string.
            if (timestamp.length() < 10) {
                if (!timestamp.equals("")) jsonObject.put("time", System.currentTimeMillis());
            } else {
                jsonObject.put("time", timestamp);
            }
            packet.put("msg", jsonObject);
            packet.put("user", objTo);

            return packet;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }




    public static void Leave(String strRoomId){
        BelroriaSocket.leaveRoom(strRoomId);
    }
    
    public static boolean isConnect() {
        return BelroriaSocket.connected();
    }

    /**
     * Notified from connectIM: onConnect after a successful connection and onFailed after a
     * connection error.
     */
    public interface OnConnectListener{
        void onConnect();
        void onFailed();
    }
}
