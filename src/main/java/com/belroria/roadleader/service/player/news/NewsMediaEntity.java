/*
 * Holds one playable item for the news broadcast queue, whatever its source. The four static
 * convertTo factories build an item from a traffic message, a route traffic bean, a music track or
 * a book chapter, and set type to match the source. The type field then steers getPath, which
 * picks a local file, the url or the audio address, while getId falls back from mid to messageId.
 * Each factory fills only the fields of its own source, so the other fields keep their defaults.
 * NewsPlayer raises playProgress as playback moves on.
 */
package com.belroria.roadleader.service.player.news;

import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.MusicsEntity;
import com.belroria.roadleader.service.player.IQueuePlayerItemEntity;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.MD5Util;

import java.util.List;

/**
 * 　* @Description: 新闻播报的包含的音频实体
 */

public class NewsMediaEntity implements IQueuePlayerItemEntity {
    /**
     * Values stored in type; 201 and 202 are compared directly with IMessageEntity.messageType in
     * convertTo, so they must stay equal to the message types used there.
     */
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_BOOK = 2;
    public static final int TYPE_TRAFFIC_PHOTO = 201;
    public static final int TYPE_TRAFFIC_VIDEO = 202;
    public static final int TYPE_TRAFFIC_DESTINATION = 203;
    public static final int TYPE_NEWS_AUDIO = 0;
    /**
     * Values for downloadStatus; a new instance starts at STATUS_NORMAL.
     */
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOADED = 3;

    //新闻ID
    private String mid;
    /**
     * NewsPlayer.queueDistinct keeps every item whose class_id is 2, even when its id repeats an
     * earlier item.
     */
    private int class_id;
    //关键字
    private List<String> tags;
    //背景音频
    private String backgroud;
    //新闻url
    private String url;
    //来源
    private String source;
    //时效
    private int ttl;
    //播音员
    private String announcer;
    //播音员性别
    private String announcer_sex;
    //频道名
    private String class_name;
    //试听时间
    private int affairs_flag;
    //偏序
    private int order_index;

    private int top;
    //个数
    private int acount;
    //标题
    private String title;
    //关键词代表的区域
    private String region;
    //播放位置
    private float playProgress;


    public String aTime;        //音频消息播放时间：秒
    /**
     * Defaults to TYPE_NEWS_AUDIO (0), so an item that no factory has retyped counts as news
     * audio, and getPath returns its url.
     */
    private int type = TYPE_NEWS_AUDIO;
    /**
     * The factories for traffic items set this instead of mid; getId uses it only when mid is
     * null.
     */
    public String messageId;
    //信息内容
    public List<IMessageEntity.TrafficBean> list;
    //详情地址
    private String lk;
    //音频地址
    private String audio;
    //时间  sendtime
    private String time;
    //消息发送者的昵称
    private String nick;
    //半径
    private int s_type;
    //经纬度
    private String s_link;
    /**
     * 是否朗读 0：未读，1：正在朗读，2：已读
     */
    private int isPlay = 0;

    //书
    private BookEntity bookEntity;

    //下载状态
    private int downloadStatus = STATUS_NORMAL;

    //路况定制 实体
    public NaviRouteBean naviRouteBean;

    /**
     * Copies the traffic fields only for photo or video traffic messages; any other messageType
     * yields a bare item of type TYPE_NEWS_AUDIO with every field unset, whose getPath is a null
     * url.
     */
    public static NewsMediaEntity convertTo(IMessageEntity message) {
        NewsMediaEntity entity = new NewsMediaEntity();
        if (message.messageType == TYPE_TRAFFIC_PHOTO || message.messageType == TYPE_TRAFFIC_VIDEO) {
            //类型
            entity.type = message.messageType;
            //ID
            entity.messageId = message.messageId;
            //音频地址
            entity.audio = message.audio;
            //界面所需地址
            entity.lk = message.lk;
            //消息内容
            entity.list = message.list;
            //音频消息播放时间：秒
            entity.aTime = message.aTime;

        }
        return entity;
    }

    /**
     * @Description: 转换路况定制
     */

    public static NewsMediaEntity convertTo(NaviRouteBean message) {
        NewsMediaEntity entity = new NewsMediaEntity();
        entity.type = TYPE_TRAFFIC_DESTINATION;
        //ID
        entity.messageId = MD5Util.getMD5String(message.roadInfo);
        //音频地址
        entity.audio = message.audio;
        // Called after the MD5 id is taken and before roadInfo is copied into lk; if this call
        // changes roadInfo, the id and lk come from different values.
        message.getRoadInfo(false);
        //界面所需地址
        entity.lk = message.roadInfo;
        entity.naviRouteBean = message;
        entity.setTitle("路况定制播报");
        return entity;
    }

    /**
     * Music keeps the track id in mid, which getPath uses to look for a cached file before
     * streaming url; the singer goes into nick and the play count into acount.
     */
    public static NewsMediaEntity convertTo(MusicsEntity musicsEntity) {
        NewsMediaEntity newsMedia = new NewsMediaEntity();
        newsMedia.type = NewsMediaEntity.TYPE_MUSIC;
        newsMedia.mid = musicsEntity.getId();
        newsMedia.title = musicsEntity.getName();
        newsMedia.url = musicsEntity.getUrl();
        newsMedia.backgroud = musicsEntity.getTu();
        newsMedia.source = musicsEntity.getSr();
        newsMedia.tags = musicsEntity.getTags();
        newsMedia.acount = musicsEntity.getPv();
        newsMedia.nick = musicsEntity.getSinger();
        return newsMedia;
    }

    public static NewsMediaEntity convertTo(BookEntity bookEntity) {
        NewsMediaEntity newsMedia = new NewsMediaEntity();
        newsMedia.type = NewsMediaEntity.TYPE_BOOK;
        // The mid joins the book id and the current chapter, e.g. book 42 at chapter 7 gives 42_7,
        // the same naming NewsPlayer uses for cached chapter files.
        newsMedia.mid = bookEntity.getId() + "_" + bookEntity.getCurCp();
        int chapter = bookEntity.getCurCp();
        String curCp;
        // Pads the chapter to three digits for the title: 7 becomes 007, 42 becomes 042, and 123
        // stays 123.
        if(chapter<10) curCp="00"+chapter;
        else if(10<=chapter && chapter<100) curCp="0"+chapter;
        else curCp=""+chapter;
        newsMedia.title = bookEntity.getName()+"-"+curCp;
        newsMedia.backgroud = bookEntity.getTu();
        newsMedia.source = bookEntity.getAuthor();
        newsMedia.tags = bookEntity.getTags();
        newsMedia.nick = bookEntity.getAn();
        newsMedia.url = bookEntity.getUrl();
        // Kept so that NewsPlayer can save reading progress and look up the next chapter from this
        // book.
        newsMedia.bookEntity = bookEntity;
        return newsMedia;
    }

    @Override
    public String getId() {
        // Music and book items carry mid, while the traffic factories set only messageId, so this
        // returns whichever one is set, or null when neither is.
        return mid != null ? mid : messageId;
    }

    @Override
    public String getPath() {
        if (type == TYPE_MUSIC) {
            // Plays the cached file Local.VIDEO_MUSICDATA + mid when it exists and streams url
            // otherwise; e.g. mid 88 checks VIDEO_MUSICDATA + "88".
            return FileUtils.isExist(Local.VIDEO_MUSICDATA + mid) ? Local.VIDEO_MUSICDATA + mid : url;
        } else if (type == TYPE_NEWS_AUDIO || type == TYPE_MUSIC || type == TYPE_BOOK) {
            return url;
        } else {
            // Traffic photo, video and destination items play their audio address.
            return audio;
        }
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getBackgroud() {
        return backgroud;
    }

    public void setBackgroud(String backgroud) {
        this.backgroud = backgroud;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public String getAnnouncer_sex() {
        return announcer_sex;
    }

    public void setAnnouncer_sex(String announcer_sex) {
        this.announcer_sex = announcer_sex;
    }

    public int getAffairs_flag() {
        return affairs_flag;
    }

    public void setAffairs_flag(int affairs_flag) {
        this.affairs_flag = affairs_flag;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getAcount() {
        return acount;
    }

    public void setAcount(int acount) {
        this.acount = acount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassName() {
        return class_name;
    }

    public void setClassName(String className) {
        class_name = className;
    }


    /**
     * Fraction already played, 0 to 1; NewsPlayer stores a new rate only when it is higher, and
     * sets 1 on completion.
     */
    public float getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(float playProgress) {
        this.playProgress = playProgress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getS_link() {
        return s_link;
    }

    public void setS_link(String s_link) {
        this.s_link = s_link;
    }

    public int getS_type() {
        return s_type;
    }

    public void setS_type(int s_type) {
        this.s_type = s_type;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public BookEntity getBookEntity() {
        return bookEntity;
    }

    public void setBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

}
