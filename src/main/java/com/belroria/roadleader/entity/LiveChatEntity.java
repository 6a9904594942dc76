/*
 * Holds one live-chat comment, built either from JSON or from explicit values, whose body is text
 * or voice. saveAudioFileToLocal writes audio data under the comments cache, in one folder per
 * user and one file per comment id. It then points content at the saved file and records the
 * outcome in voice_status. Comments sort by their time through DateUtil.
 */
package com.belroria.roadleader.entity;

import com.sd.util.J_FileUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class LiveChatEntity implements Comparable<LiveChatEntity> {
    private static String TAG=LiveChatEntity.class.getSimpleName();

    private String id;//评论ID

    private String userid;

    private String username;

    private String headurl;//头像链接

    private String pltime;//评论时间

    private String content;

    private String pdid;

    private String ctype;//消息体类型 1-图文 2-语音(mp3,注意：发评论未填则为1) 3-新增文字

    private String curl;//ctype为2时候，mp3访问链接

    private String clen;//ctype为2时候，时长（单位秒）

    private String sum;//语音转文字后的文字，非必填项

    /**
     * Starts at 0. saveAudioFileToLocal sets 3 on success and 2 on failure; 1 can only come from
     * setVoice_status.
     */
    private int voice_status=0;//1正在转换2转换异常3转换完成

    public boolean isPlaying=false;

    public LiveChatEntity(String id, String userid, String username, String headurl, String pltime, String content, String pdid, String ctype, String curl, String clen, String sum) {
        this.id = id;
        this.userid = userid;
        this.username = username;
        this.headurl = headurl;
        this.pltime = pltime;
        this.content = content;
        this.pdid = pdid;
        this.ctype = ctype;
        this.curl = curl;
        this.clen = clen;
        this.sum = sum;
    }

    public LiveChatEntity(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.userid = jsonObject.optString("userid");
        this.username = jsonObject.optString("username");
        this.headurl = jsonObject.optString("headurl");
        // Strips every backslash from the avatar link, turning escaped slashes such as "\/" into
        // "/".
        if (headurl.contains("\\")) {
            headurl = headurl.replaceAll("\\\\", "");
        }
        this.pltime = jsonObject.optString("pltime");
        this.content = jsonObject.optString("content");
        this.pdid = jsonObject.optString("pdid");
        this.ctype = jsonObject.optString("ctype");
        this.curl = jsonObject.optString("curl");
        this.clen = jsonObject.optString("clen");
        this.sum = jsonObject.optString("sum");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getPltime() {
        return pltime;
    }

    public void setPltime(String pltime) {
        this.pltime = pltime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    /**
     * Passes 3 to NumberUtil.parseInt as its default for ctype values it cannot read.
     */
    public int getCtype() {
        return NumberUtil.parseInt(ctype, 3);
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    /**
     * An empty clen returns 0 without parsing; otherwise it is parsed with 0 as the default.
     */
    public int getClen() {
        if (!StringUtils.isEmpty(clen)) {
            return NumberUtil.parseInt(clen, 0);
        } else {
            return 0;
        }
    }

    public void setClen(String clen) {
        this.clen = clen;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public int getVoice_status() {
        return voice_status;
    }

    public void setVoice_status(int voice_status) {
        this.voice_status = voice_status;
    }

    /**
     * Orders comments by pltime, earliest first, converting both strings with DateUtil.getDate.
     */
    @Override
    public int compareTo(LiveChatEntity another) {
        return DateUtil.getDate(this.pltime).compareTo(DateUtil.getDate(another.getPltime()));
    }

    /**
     * Synchronized on this entity only, so saves for different comments may run at the same time.
     * Any exception, including the path check, logs the error, sets voice_status to 2 and returns
     * null.
     */
    public synchronized String saveAudioFileToLocal(String data) {
        String filePath = null;
        try {
            String foldPath = J_FileUtils.COMMENTS_CACHE + "/" + userid;
            String fileName = id;
            File mayorDir = new File(foldPath);
            // Compares canonical paths and throws into the catch below when userid or id would
            // place the file outside the comments cache, for example a userid of "..".
            if (!isInsideDir(new File(J_FileUtils.COMMENTS_CACHE), new File(foldPath + "/" + fileName))) {
                throw new IOException("Audio file path outside comments cache: " + userid + "/" + id);
            }
            if (!FileUtils.isExist(mayorDir)) {
                FileUtils.makeDir(mayorDir);
            }
            filePath = foldPath + "/" + fileName;
            File voiceFile = new File(filePath);
            // An existing file for the same comment id is deleted and recreated, so the newest
            // data replaces it.
            if (FileUtils.isExist(voiceFile)) {
                voiceFile.delete();
            }
            voiceFile.createNewFile();
            byte[] audio = J_FileUtils.toByteArray(data);
            FileOutputStream fos = new FileOutputStream(voiceFile);
            fos.write(audio);
            fos.close();
            // content switches from the comment text to the local file path once the audio is
            // written.
            content = voiceFile.getAbsolutePath();
            filePath = voiceFile.getAbsolutePath();
            voice_status = 3;
        } catch (Exception e) {
            LogUtils.e(TAG, "Save audio file to local Exception!", e);
            voice_status = 2;
            filePath = null;
        }
        return filePath;
    }

    /**
     * Appends a separator to the base path before the prefix test, so a sibling folder such as
     * "cache2" does not count as inside "cache".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

}
