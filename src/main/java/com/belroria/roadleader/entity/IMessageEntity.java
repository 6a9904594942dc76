/*
 * Builds and stores chat messages for the t_im_message table from incoming JSON. fromJson parses
 * the text and hands it to fromJsonForDB, which fills sender, recipient and time from a "user" and
 * a "msg" object. It then reads the payload according to the message type: audio is base64-decoded
 * into a file under the chat cache, and photos, collections and traffic reports get their own
 * fields. The static curReadID, shared by all instances, decides whether a new message is stored
 * as read or unread.
 */
package com.belroria.roadleader.entity;

import android.text.TextUtils;

import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.entity.inter.Column;
import com.belroria.roadleader.entity.inter.Table;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息
 */

@Table(value = "t_im_message")
public class IMessageEntity extends BaseEntity {

    /**
     * These values are compared with msg.type; only photo, audio, collection and the two traffic
     * types get dedicated handling, and every other type keeps msg.data as content.
     */
    public static final int MESSAGE_TYPE_PHOTO = 0;
    public static final int MESSAGE_TYPE_AUDIO = 1;
    public static final int MESSAGE_TYPE_GIF = 2;
    public static final int MESSAGE_TYPE_TXT = 3;
    public static final int MESSAGE_TYPE_COLLECTION = 10;
    public static final int MESSAGE_TYPE_TRAFFIC_PHOTO = 201;
    public static final int MESSAGE_TYPE_TRAFFIC_VIDEO = 202;
    public static final int MESSAGE_TYPE_START_PUSH = 200;

    /**
     * fromJsonForDB picks STATUS_READ only when the sender matches curReadID.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_READ = 1;
    public static final String TAG = "IMessageEntity";

    @Column
    public String imageUrl;

    @Column
    public float imageScale;

    @Column
    public String imageLocalPath;

    @Column
    public int type;

    @Column
    public String fromId;

    @Column
    public String toId;

    @Column
    public String timestamp;

    @Column
    public int messageType;

    @Column
    public String messageId;

    @Column
    public String fromName;

    @Column
    public String toName;

    @Column
    public String fromHeadImg;

    @Column
    public String toHeadImg;

    @Column
    public String content;

    @Column
    public int status;

    @Column
    public int audioTime;

    @Column
    public boolean isPlaying = false;

    public int itemWidth = 0;

    public int itemHeight = 0;

    private String relation;

    public String audio;
    public String lk;
    public String aTime;
    /**
     * Filled only for traffic photo and video messages that include a "list" array; otherwise it
     * stays null.
     */
    public List<TrafficBean> list;


    public static class TrafficBean{
        public String address;
        public String len;
        public String url;
        public String data;

    }

    /**
     * Returns null when the text is not valid JSON, when "msg" or "user" is missing, or when
     * parsing throws. This includes a NumberFormatException from a non-numeric "len" on a photo or
     * collection message, since the catch takes any Exception.
     */
    public static IMessageEntity fromJson(String jsonMsg) {
        IMessageEntity messageEntity = null;
        try {
            JSONObject price_json = new JSONObject(jsonMsg);
            messageEntity = fromJsonForDB(price_json);
        } catch (Exception e) {
            LogUtils.e(TAG, "Make JSONObject Exception!", e);
        }

        return messageEntity;
    }

    private static IMessageEntity fromJsonForDB(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        JSONObject msgJson = jsonObject.optJSONObject("msg");
        JSONObject userJson = jsonObject.optJSONObject("user");
        // Both objects are required; a message lacking either one is dropped.
        if (msgJson == null || userJson == null) return null;

        IMessageEntity chatEntity = new IMessageEntity();
        String messageId = jsonObject.optString("msgid");
        // With a top-level msgid, the user object describes the sender, the current user is the
        // recipient and the time comes from the top level. Without it, the current user is the
        // sender, the user object is the recipient, and the time comes from msg.
        if (StringUtils.isValid(messageId)) { // 离线消息
            chatEntity.timestamp = jsonObject.optString("time");
            chatEntity.fromId = userJson.optString("id");
            chatEntity.fromName = userJson.optString("name");
            chatEntity.fromHeadImg = userJson.optString("hImg");
            chatEntity.toId = RoadApplication.getInstance().mUser.getUid();
        } else {
            chatEntity.fromId = RoadApplication.getInstance().mUser.getJ_Usr().getId();
            chatEntity.fromName = RoadApplication.getInstance().mUser.getJ_Usr().getName();
            chatEntity.fromHeadImg = RoadApplication.getInstance().mUser.getJ_Usr().getHead_img();
            chatEntity.timestamp = msgJson.optString("time");
            chatEntity.toId = userJson.optString("id");
        }

        chatEntity.messageType = msgJson.optInt("type"); // 消息类型：1语音、0图片
        String content = msgJson.optString("data"); // 内容，语音为一段base64流
        // This msgid, read from msg rather than the top level, also becomes the audio file name.
        chatEntity.messageId = msgJson.optString("msgid");

        if (MESSAGE_TYPE_AUDIO == chatEntity.messageType) { // 语音时长单位为秒
            chatEntity.audioTime = msgJson.optInt("len");
            // Both ids go into the path. The check below resolves it and writes only when the file
            // would land under CHAT_CACHE; otherwise content stays null.
            String audioPath = J_FileUtils.CHAT_CACHE + chatEntity.toId + "/" + chatEntity.fromId; // 缓存文件夹目录
            String savePath = null;
            if (isInsideDir(new File(J_FileUtils.CHAT_CACHE), new File(audioPath + "/" + chatEntity.messageId))) {
                savePath = saveAudioFileToLocal(content, audioPath, chatEntity.messageId);
            }
            // For audio, content holds the saved file path rather than the base64 data, and it is
            // null when the check or the save failed.
            chatEntity.content = savePath; // 保存路径
        } else if (chatEntity.messageType == MESSAGE_TYPE_PHOTO) {
            String url = msgJson.optString("url");
            if (!TextUtils.isEmpty(url)) {
                chatEntity.imageUrl = url;
            }
            // For photos, "len" carries the image scale as text; an empty value leaves imageScale
            // at 0.
            String  s_scale = msgJson.optString("len");
            if (!TextUtils.isEmpty(s_scale)) {
                chatEntity.imageScale = Float.parseFloat(s_scale);
            }
            chatEntity.content = msgJson.optString("data");
        } else if (MESSAGE_TYPE_COLLECTION == chatEntity.messageType) {
            chatEntity.content = msgJson.optString("data");
            String s_scale =msgJson.optString("len");
            if (!TextUtils.isEmpty(s_scale)) {
                chatEntity.imageScale = Float.parseFloat(s_scale);
            }

        }else if(MESSAGE_TYPE_TRAFFIC_PHOTO == chatEntity.messageType
                || MESSAGE_TYPE_TRAFFIC_VIDEO == chatEntity.messageType){

            chatEntity.audio = msgJson.optString("audio");
            chatEntity.lk = msgJson.optString("lk");
            chatEntity.aTime = msgJson.optString("aTime");

            // Array entries that are not JSON objects are logged and skipped, so list can be
            // shorter than the array.
            JSONArray array = msgJson.optJSONArray("list");
            if (array!=null) {
                List<TrafficBean> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    TrafficBean trafficBean = new TrafficBean();
                    JSONObject jo = null;
                    try {
                        jo = array.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(jo != null){
                        trafficBean.len = jo.optString("len");
                        trafficBean.data = jo.optString("data");
                        trafficBean.url = jo.optString("url");
                        trafficBean.address = jo.optString("address");
                        list.add(trafficBean);
                    }


                }
                chatEntity.list = list;
            }
        } else {
            chatEntity.content = content;
        }

        // A message from the sender whose chat is currently being viewed is stored as read; any
        // other sender gets STATUS_INIT.
        if (StringUtils.isValid(curReadID) && chatEntity.fromId.equals(curReadID)) {
            chatEntity.status = STATUS_READ;
        } else {
            chatEntity.status = STATUS_INIT;
        }

        // Both timestamps are set from one reading, so a new entity has equal create and update
        // dates.
        long nowTime = DateUtil.getNowTime();
        chatEntity.createDate = nowTime;
        chatEntity.updateDate = nowTime;

        return chatEntity;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
     * separator keeps a sibling such as "/cache/chat2" from passing for base "/cache/chat". An
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            LogUtils.e(TAG, "Resolve audio file path Exception!", e);
            return false;
        }
    }

    /**
     * 存储语音文件
     *
     * @param base64Audio base64编码的数据
     * @return 文件保存路径
     */
    public static synchronized String saveAudioFileToLocal(String base64Audio, String filePath, String fileName) {
        // Static and synchronized, so only one save runs at a time across all callers. It creates
        // the directory if needed, replaces any file of the same name, writes the decoded bytes
        // and returns the absolute path, or null if any step throws.
        String saveFilePath = null;
        try {
            File file = null;

            File saveFile = new File(filePath);
            if (!FileUtils.isExist(saveFile)) {
                FileUtils.makeDir(saveFile);
            }

            filePath += "/" + fileName;

            file = new File(filePath);

            // A file saved earlier under the same message id is deleted and written again.
            if (FileUtils.isExist(file)) { // 如果文件存在,则删除
                file.delete();
            }

            file.createNewFile();

            byte[] audioBytes = J_Base64.decode(base64Audio); // 按BASE64方式解码，转化为byte流

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(audioBytes);
            fos.close();

            saveFilePath = file.getAbsolutePath(); // 保存后，记录文件绝对路径
        } catch (Exception e) {
            LogUtils.e(TAG, "Save audio file to local Exception!", e);
        }
        return saveFilePath;
    }


    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }


    // 当前正在查看的单聊离线消息ID，只处理当前正在查看的单聊消息，别人的消息标记未读
    public static String curReadID = "";
}
