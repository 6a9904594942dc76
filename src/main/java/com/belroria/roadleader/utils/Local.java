/*
 * Holds numeric result codes and some process-wide state as static members of one class. Most
 * members are final int codes in success/failure pairs, where the failure is usually the success
 * plus one, so code that gets a result can tell the outcome by comparing a single integer. The
 * non-final fields are isLive, isFirst, showTrafficDetail, isComplete, MODE, TOP_HIGH, BOTTOM_HIGH
 * and some request codes. Any code can write or read them, so their value at a given moment
 * depends on the order of calls elsewhere. VIDEO_MUSICDATA is the only member computed at class
 * initialization, from a storage root and RoadApplication.app_identity.
 */
package com.belroria.roadleader.utils;

import com.belroria.roadleader.RoadApplication;

/*
* 常量值
* */
public class Local {
    /**
     * PLAY and PAUSE are 1 and 2. With OIL 3, RECOMMENT 4, MUSIC 5 and BOOK 6, these six codes
     * fill 1 to 6 with no gaps or repeats. As final int literals they are compile-time constants,
     * so they can be switch case labels and their values are copied into each compiled caller.
     */
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    /**
     * Declaration order is not value order here: MUSIC comes before OIL yet is larger, so anything
     * that ranges over or sorts these codes must go by the numbers 1 to 6, not by position in the
     * list.
     */
    public static final int MUSIC = 5;
    public static final int RECOMMENT = 4;
    public static final int OIL = 3;
    public static final int BOOK = 6;
    /**
     * Process-wide flag that starts false and changes only by outside assignment. It is a plain
     * non-volatile static, so a write made on one thread is not guaranteed to be visible on
     * another without other synchronization.
     */
    public static boolean isLive = false;
    /**
     * These request and result codes are not final, so they are not constant expressions: they
     * cannot be switch case labels, any code may reassign them, and the first read of one
     * initializes Local and so computes VIDEO_MUSICDATA.
     */
    public static int INTO_SEARCH = 2000;
    public static int INTO_PLAN = 1000;
    /**
     * RESULT_CODE, RESULT_LIST and RESULT_INFO step by 100 from 200 to 400, and TAKE_PIC at 500
     * and SELECT_CITY at 600 continue the same hundreds.
     */
    public static int RESULT_CODE = 200;
    public static int RESULT_LIST = 300;
    public static int RESULT_INFO = 400;
    public static int TAKE_PIC = 500;
    /**
     * This is the only flag here that starts true, so the first reader sees true, and it stays
     * true until a caller sets it false.
     */
    public static boolean isFirst = true; //首次是否进入路况播报
    /**
     * The eight mode codes run without gaps from 2000 for traffic to 2007 for FM, so a check of
     * 2000 to 2007 inclusive matches exactly these values.
     */
    public static final int MODE_TRAFFIC= 2000;    //路况
    public static final int MODE_INDEX= 2001;    //首页
    public static final int MODE_INTERACTIVE= 2002;    //互动
    public static final int MODE_DISCOVERY= 2003;    //发现
    public static final int MODE_CAR_INFO= 2004;    //车宝
    public static final int MODE_MIME= 2005;    //我的
    public static final int MODE_LIVE= 2006;    //直播
    public static final int MODE_FM= 2007; //声音
    /**
     * Never initialized here, so MODE starts at 0, which equals none of the mode codes 2000 to
     * 2007. Any comparison of MODE against one of them is false until a caller assigns it.
     */
    public static int MODE;
    /**
     * Unlike the request codes above it, this one is final, so its value 600 is inlined into
     * callers at compile time and a change takes effect only after they are recompiled.
     */
    public static final int SELECT_CITY = 600;    //选择城市
    /**
     * Starts false and, like isLive, is shared mutable state with no synchronization in this
     * class.
     */
    public static boolean showTrafficDetail = false;
    /**
     * Starts false, and no code in this class assigns it.
     */
    public static boolean isComplete = false;    //车宝是否开启

    /**
     * Publishing uses four codes, 1070 to 1073: the plain outcome first and the voice outcome at
     * +2, each failure one above its success. For example, PUBLISH_SUCCESS_VOICE is 1072 and
     * PUBLISH_FAIL_VOICE is 1073.
     */
    public static final int PUBLISH_SUCCESS = 1070;
    public static final int PUBLISH_FAIL = 1071;
    public static final int PUBLISH_SUCCESS_VOICE = 1072;
    public static final int PUBLISH_FAIL_VOICE = 1073;

    /**
     * Share outcomes take their own hundreds block: success 1200, error one above at 1201.
     */
    public static final int SHARE_SUCCESS = 1200;

    public static final int SHARE_ERROR = 1201;

    /**
     * Camera picture codes use the tens-block layout that INDEX (1010, 1011, 1013) and HIGH (1030,
     * 1031, 1033) also use: success at the base 1040, error at 1041, and start at 1043 further
     * down.
     */
    public static final int CAMERA_PIC_SUCCESS = 1040;

    public static final int CAMERA_PIC_ERROR = 1041;


    public static final int HIGH_SUCCESS = 1030;

    public static final int HIGH_ERROR = 1031;


    public static final int INDEX_SUCCESS = 1010;

    public static final int INDEX_ERROR = 1011;

    /**
     * CAR fills the 1020 block with only success and error, so no member of this class takes 1022
     * or 1023.
     */
    public static final int CAR_SUCCESS = 1020;

    public static final int CAR_ERROR = 1021;

    /**
     * Start codes sit at base plus 3 and leave base plus 2 free, so INDEX_START 1013 follows
     * INDEX_ERROR 1011 with 1012 skipped.
     */
    public static final int INDEX_START = 1013;


    public static final int HIGH_START = 1033;


    public static final int CAMERA_PIC_START = 1043;

    /**
     * The traffic block orders its codes differently from INDEX and HIGH: start is the base 1050,
     * success 1051 and error 1052. Here the error is still success plus one, but start is success
     * minus one.
     */
    public static final int TRAFFIC_START = 1050;

    public static final int TRAFFIC_SUCCESS = 1051;

    public static final int TRAFFIC_ERROR = 1052;

    /**
     * Stream outcomes sit at 1060 and 1061, between traffic at 1050 and publish at 1070.
     */
    public static final int STREAM_SUCCESS = 1060;

    public static final int STREAM_ERROR = 1061;

    /**
     * Picture and video outcomes leave the 1000s: GS uses 4001 and 4002, and traffic below uses
     * 3001 and 3002, with success ending in 1 and failure in 2 in both.
     */
    public static final int GS_PICVIDEO_SUCCESS = 4001;


    public static final int GS_PICVIDEO_FAIL = 4002;

    public static final int TRAFFIC_PICVIDEO_SUCCESS = 3001;

    public static final int TRAFFIC_PICVIDEO_FAIL = 3002;

    /**
     * From 1080 to 1101 each request gets its own tens block with failure at +1: server 1080/1081,
     * city camera 1090/1091, my PD 1100/1101.
     */
    public static final int GET_SERVER_SUCCESS = 1080;

    public static final int GET_SERVER_FAIL = 1081;

    public static final int GET_CITY_CAM_SUCCESS = 1090;

    public static final int GET_CITY_CAM_FAIL = 1091;

    public static final int GET_MY_PD_SUCCESS = 1100;

    public static final int GET_MY_PD_FAIL = 1101;


    public static final int PIC_LIST_ERROR = 20001;

    public static final int PIC_LIST_SUCCESS = 2000;

    /**
     * Room codes run from 20002 to 20007 with no gaps, as three success/error pairs for create,
     * search and delete, each error one above its success.
     */
    public static final int CREATE_ROOM_SUCCESS = 20002;
    public static final int CREATE_ROOM_ERROR = 20003;

    public static final int SEARCH_ROOM_SUCCESS = 20004;
    public static final int SEARCH_ROOM_ERROR = 20005;

    public static final int DELETE_ROOM_SUCCESS = 20006;
    public static final int DELETE_ROOM_ERROR = 20007;

    /**
     * Live list, live create and favour outcomes take 6001 to 6006, three pairs with success odd
     * and failure even.
     */
    public static final int GET_LIVE_PLLIST_SUCCESS = 6001;
    public static final int GET_LIVE_PLLIST_FAIL = 6002;

    public static final int CREATE_LIVE_PL_SUCCESS = 6003;
    public static final int CREATE_LIVE_PL_FAIL = 6004;

    public static final int LIVE_FAVOUR_SUCCESS = 6005;
    public static final int LIVE_FAVOUR_FAIL = 6006;

    /**
     * Codes 7001 to 7016 form eight success/failure pairs, odd for success and even for failure,
     * so each failure is its success plus one. For example, the gas QR code uses 7007 and 7008.
     */
    public static final int CHAT_MSG_IMAGE_UPLOAD_SUCCESS = 7001; //聊天场景图片上传成功

    public static final int CHAT_MSG_IMAGE_UPLOAD_FAIL = 7002; //聊天场景图片上传失败

    public static final int GAS_STATION_MARKER_SUCCESS = 7003; //加油站红包标记获取成功

    public static final int GAS_STATION_MARKER_FAIL = 7004; //加油站红包标记获取失败

    public static final int MY_ORDER_LIST_SUCCESS = 7005; //获取加油站订单列表成功

    public static final int MY_ORDER_LIST_FAIL = 7006; //获取加油站订单列表失败

    public static final int GAS_QR_CODE_SUCCESS = 7007; //获取加油站二维码链接成功

    public static final int GAS_QR_CODE_FAIL = 7008; //获取加油站二维码链接失败

    public static final int ADD_PLATE_NUMBER_SUCCESS = 7009; //添加营运车辆车牌号成功

    public static final int ADD_PLATE_NUMBER_FAIL = 7010; //添加营运车辆车牌号失败

    public static final int COLLECTION_SUCCESS = 7011;   //搜藏成功

    public static final int COLLECTION_FAIL = 7012; //搜藏失败

    public static final int COLLECTION_INFO_SUCCESS = 7013;

    public static final int COLLECTION_INFO_FAIL = 7014;


    public static final int INSURANCE_ASK_PRICE_SUCCESS = 7015; //询价成功

    public static final int INSURANCE_ASK_PRICE_FAIL = 7016; //询价失败

    /**
     * This request has two success codes, 7017 for all events and 7018 for the list below, which
     * share the one failure 7019. The pairs that follow therefore start on even numbers, e.g.
     * EVENT_DETAIL 7020/7021.
     */
    public static final int HIGH_ALL_EVENT_SUCCESS = 7017; //获取事件成功

    public static final int HIGH_LIST_EVENT_SUCCESS = 7018; //获取事件成功

    public static final int HIGH_EVENT_FAIL = 7019; //获取事件失败

    public static final int EVENT_DETAIL_SUCCESS = 7020;

    public static final int EVENT_DETAIL_FAIL = 7021;

    public static final int ROAD_EVENT_SUCCESS = 7022; //获取指定路段事件成功

    public static final int ROAD_EVENT_FAIL = 7023;//获取指定路段事件失败


    public static final int NEAR_EVENT_SUCCESS = 7024; //获取附近事件成功

    public static final int NEAR_EVENT_FAIL = 7025; //获取附近事件失败

    /**
     * No member here takes 7026 to 7029. Index road picks up the even success, odd failure pattern
     * again at 7030/7031.
     */
    public static final int INDEX_ROAD_SUCCESS = 7030;
    public static final int INDEX_ROAD_FAIL = 7031;

    public static final int HIGH_TOTAL_SUCCESS = 7032;
    public static final int HIGH_TOTAL_FAIL = 7033;

    public static final int TRAFFIC_CAMERA_VOTE_LIST_SUCCESS = 7034;
    public static final int TRAFFIC_CAMERA_VOTE_LIST_FAIL = 7035;

    public static final int REFRESH_INTER_PHONE_MARKER_SUCCESS = 7036;
    public static final int REFRESH_INTER_PHONE_MARKER_FAIL = 7037;

    public static final int CHEAP_CHARGE_SUCCESS = 7037;
    public static final int CHEAP_CHARGE_FAIL = 7038;

    /**
     * From 7039 the pairs start on odd numbers again, with success odd and failure even, from
     * CHEAP_CHARGE_LOG 7039/7040 through INSURANCE_COLLECT_MONEY 7045/7046.
     */
    public static final int CHEAP_CHARGE_LOG_SUCCESS = 7039;
    public static final int CHEAP_CHARGE_LOG_FAIL = 7040;

    public static final int GAS_USER_INFO_SUCCESS = 7041;
    public static final int GAS_USER_INFO_FAIL = 7042;

    public static final int GAS_CHARGE_SUCCESS = 7043;
    public static final int GAS_CHARGE_FAIL = 7044;

    public static final int INSURANCE_COLLECT_MONEY_SUCCESS = 7045;
    public static final int INSURANCE_COLLECT_MONEY_FAIL = 7046;

    public static final int TV_LIVE_SUCCESS = 7047;
    public static final int TV_LIVE_FAIL = 7048;

    public static final int LIVE_IO_REQUEST = 7048;

    /**
     * Codes 7050 to 7079 form fifteen back-to-back pairs with even success and odd failure, e.g.
     * GET_CONFIG 7060/7061.
     */
    public static final int HIGH_SPEED_GEO_FENCE_SUCCESS = 7050;
    public static final int HIGH_SPEED_GEO_FENCE_FAIL = 7051;

    public static final int CHANNEL_USER_INFO_SUCCESS = 7052;
    public static final int CHANNEL_USER_INFO_FAIL = 7053;

    public static final int HIGH_SPEED_GEO_FENCE_DETAILS_SUCCESS = 7054;
    public static final int HIGH_SPEED_GEO_FENCE_DETAILS_FAIL = 7055;

    public static final int GASOLINE_STATION_MARKER_SUCCESS = 7056;
    public static final int GASOLINE_STATION_MARKER_FAIL = 7057;

    public static final int GASOLINE_BALANCE_SUCCESS = 7058;
    public static final int GASOLINE_BALANCE_FAIL = 7059;

    public static final int GET_CONFIG_SUCCESS = 7060;
    public static final int GET_CONFIG_FAIL = 7061;

    public static final int HIGH_SPEED_ALERT_CONTENT_SUCCESS = 7062;
    public static final int HIGH_SPEED_ALERT_CONTENT_FAIL = 7063;

    public static final int INDEX_NEWS_SUCCESS = 7064;
    public static final int INDEX_NEWS_FAIL = 7065;

    public static final int NEWS_LIST_SUCCESS = 7066;
    public static final int NEWS_LIST_FAIL = 7067;

    public static final int ADD_MY_CAR_INFO_SUCCESS = 7068;
    public static final int ADD_MY_CAR_INFO_FAIL = 7069;

    public static final int MY_CAR_LIST_SUCCESS = 7070;
    public static final int MY_CAR_LIST_FAIL = 7071;

    public static final int SET_IS_MY_CAR_SUCCESS = 7072;
    public static final int SET_IS_MY_CAR_FAIL = 7073;

    public static final int DELETE_MY_CAR_SUCCESS = 7074;
    public static final int DELETE_MY_CAR_FAIL = 7075;

    public static final int HOST_PIC_LIST_SUCCESS = 7076;
    public static final int HOST_PIC_LIST_FAIL = 7077;

    public static final int GET_ROAD_SUCCESS = 7078;
    public static final int GET_ROAD_FAIL = 7079;

    /**
     * No member takes 7080, so CLOSE_FM pairs odd success 7081 with even failure 7082.
     */
    public static final int CLOSE_FM_SUCCESS = 7081;
    public static final int CLOSE_FM_FAIL = 7082;

    /**
     * Room, live and FM codes restart at 8078 with even success and odd failure, e.g. GET_FM_LIST
     * 8082/8083 and CHANGE_FM 8088/8089.
     */
    public static final int GET_ROOM_INFO_SUCCESS = 8078; //获取房间信息成功


    public static final int GET_ROOM_INFO_FAIL = 8079; //获取房间信息失败

    public static final int OPEN_LIVE_SUCCESS = 8080; //开播成功

    public static final int OPEN_LIVE_FAIL = 8081; //开播失败

    public static final int GET_FM_LIST_SUCCESS = 8082; //获取电台列表成功

    public static final int GET_FM_LIST_FAIL = 8083; //获取电台列表失败

    public static final int GET_PROGRAM_LIST_SUCCESS = 8084; //获取节目成功

    public static final int GET_PROGRAM_LIST_FAIL = 8085; //获取节目失败


    public static final int GET_LIVE_FM_SUCCESS = 8086; //获取直播频道成功

    public static final int GET_LIVE_FM_FAIL = 8087; //获取直播频道失败

    public static final int CHANGE_FM_SUCCESS = 8088; //修改频道成功

    public static final int CHANGE_FM_FAIL = 8089; //修改频道失败


    /**
     * Focus outcomes keep the even/odd pairing: set focus 8090/8091, get focus 8092/8093, get all
     * focus 8094/8095.
     */
    public static final int FOCUS_SUCCESS = 8090;

    public static final int FOCUS_FAIL = 8091;

    public static final int GET_FOCUS_SUCCESS = 8092;

    public static final int GET_FOCUS_FAIL = 8093;

    public static final int GET_ALL_FOCUS_SUCCESS = 8094;

    public static final int GET_ALL_FOCUS_FAIL = 8095;

    public static final int UPLOAD_VOICE_SUCCESS = 8094;

    public static final int UPLOAD_VOICE_FAIL = 8095;

    public static final int FM_TRAFFIC_CHANGE_SUCCESS = 8096; //修改频道成功

    public static final int FM_TRAFFIC_CHANGE_FAIL = 8097; //修改频道失败


    public static final int FM_TRAFFIC_LIKE_SUCCESS = 8098;

    public static final int FM_TRAFFIC_LIKE_FAIL = 8099;


    /**
     * Room messages have two success codes, 8100 and 8101 for the waiting variant, which share the
     * one failure 8102. The pairs after it therefore start on odd numbers, from DEL_FOCUS
     * 8103/8104 all the way to OIL_SIGN 8189/8190.
     */
    public static final int GET_FM_MSG_SUCCESS = 8100; //获取房间消息success

    public static final int GET_WAIT_FM_MSG_SUCCESS = 8101; //获取房间消息of


    public static final int GET_FM_MSG_FAIL = 8102; //获取房间消息fail


    public static final int DEL_FOCUS_SUCCESS = 8103; //删除关注success


    public static final int DEL_FOCUS_FAIL = 8104; //删除关注fail

    public static final int GET_FM_TOPIC_SUCCESS = 8105; //获取专题消息success


    public static final int GET_FM_TOPIC_FAIL = 8106; //获取专题消息fail

    public static final int GET_FM_RED_LOGS_SUCCESS = 8107; //获取红包记录success


    public static final int GET_FM_RED_LOGS_FAIL = 8108; //获取红包记录fail

    public static final int INTERACTION_SUCCESS = 8109; //互动

    public static final int INTERACTION_FAIL = 8110;

    public static final int GET_USER_DETAILS_SUCCESS = 8111;

    public static final int GET_USER_DETAILS_FAIL = 8112;

    public static final int LET_USER_SHUTUP_SUCCESS = 8113; //禁言用户

    public static final int LET_USER_SHUTUP_FAIL = 8114;//禁言用户

    public static final int CHECK_USER_SHUTUP_STATE_SUCCESS = 8115; //检查用户是否被禁言

    public static final int CHECK_USER_SHUTUP_STATE_FAIL = 8116;//检查用户是否被禁言


    public static final int FM_INFO_SUCCESS = 8117;


    public static final int FM_INFO_FAIL = 8118;

    public static final int FM_ATTENTION_ANCHOR_SUCCESS = 8119; //关注主播success


    public static final int FM_ATTENTION_ANCHOR_FAIL = 8120;

    public static final int FM_ANCHOR_COMMENT_LIST_SUCCESS = 8121; //获取评论列表success


    public static final int FM_ANCHOR_COMMENT_LIST_FAIL = 8122; //获取评论列表fail


    public static final int FM_COMMENT_SUCCESS = 8123; //评论success


    public static final int FM_COMMENT_FAIL = 8124; //评论 fail


    public static final int FM_COMMENT_ZAN_SUCCESS = 8125; //评论点赞success


    public static final int FM_COMMENT_ZAN_FAIL = 8126; //评论点赞fail

    public static final int FM_ZAN_SUCCESS = 8127;


    public static final int FM_ZAN_FAIL = 8128;

    public static final int EXCHANGE_RED_PACKET_SUCCESS = 8129; //兑换红包success


    public static final int EXCHANGE_RED_PACKET_FAIL = 8130; //兑换红包fail

    public static final int GET_EXCHANGE_LOG_SUCCESS = 8131; //兑换兑换记录success


    public static final int GET_EXCHANGE_LOG_FAIL = 8132; //兑换记录fail

    public static final int GET_RULE_SUCCESS = 8133; //获取兑换规则success


    public static final int GET_RULE_FAIL = 8134;

    public static final int FM_INNER_COMMENT_ZAN_SUCCESS = 8135; //评论点赞success


    public static final int FM_INNER_COMMENT_ZAN_FAIL = 8136; //评论点赞fail


    /**
     * Anchor open, change, gift, leave-or-back and close each take their own odd/even pair, 8137
     * to 8148, so a handler can tell both the request and its outcome from one value.
     */
    public static final int ANCHOR_OPEN_SUCCESS = 8137;


    public static final int ANCHOR_OPEN_FAIL = 8138;

    public static final int ANCHOR_CHANGE_SUCCESS = 8139; //切换主播success


    public static final int ANCHOR_CHANGE_FAIL = 8140; //切换主播fail


    public static final int GET_ANCHOR_GIFT_SUCCESS = 8141;

    public static final int GET_ANCHOR_GIFT_FAIL = 8142;


    public static final int ANCHOR_LEAVE_OR_BACK_SUCCESS = 8143; //主播离开或返回success


    public static final int ANCHOR_LEAVE_OR_BACK_FAIL = 8144; //主播离开或返回fail


    public static final int SEND_GIFT_SUCCESS = 8145;


    public static final int SEND_GIFT_FAIL = 8146;

    public static final int ANCHOR_CLOSE_SUCCESS = 8147; //关播success

    public static final int ANCHOR_CLOSE_FAIL = 8148; //关播fail

    public static final int GET_PUSH_STREAM_SUCCESS = 8149; //获取推流地址

    public static final int GET_PUSH_STREAM_FAIL = 8150; //获取推流地址


    public static final int GET_ANCHOR_PERMISSION_SUCCESS = 8151; //主播权限


    public static final int GET_ANCHOR_PERMISSION_FAIL = 8152; //主播权限

    public static final int GET_LIVE_PLAY_URL_SUCCESS = 8153; //观众获取播放url地址


    public static final int GET_LIVE_PLAY_URL_FAIL = 8154; //观众获取播放url地址

    /**
     * Report codes 8155/8156 differ from LIVING_KEEP_ALIVE's 8161/8162 even though the two share a
     * description, so handlers can tell the requests apart by value.
     */
    public static final int REPORT_SUCCESS = 8155; //远程服务心跳包上报


    public static final int REPORT_FAIL = 8156; //远程服务心跳包上报


    public static final int GET_MORE_FM_SUCCESS = 8157; //更多推荐主播


    public static final int GET_MORE_FM_FAIL = 8158; //更多推荐主播


    public static final int GET_FM_INFO_SUCCESS = 8159;


    public static final int GET_FM_INFO_FAIL = 8160;


    public static final int LIVING_KEEP_ALIVE_SUCCESS = 8161; //远程服务心跳包上报


    public static final int LIVING_KEEP_ALIVE_FAIL = 8162; //远程服务心跳包上报


    public static final int COMPLETE_INFO_SUCCESS = 8163;


    public static final int COMPLETE_INFO_FAIL = 8164;

    public static final int NEED_COMPLETE_INFO_SUCCESS = 8165;


    public static final int NEED_COMPLETE_INFO_FAIL = 8166;

    public static final int FRIEND_LIST_SUCCESS = 8167; //好友列表


    public static final int FRIEND_LIST_FAIL = 8168; //好友列表


    public static final int UPLOAD_CONTACT_SUCCESS = 8169; //上传通讯录


    public static final int UPLOAD_CONTACT_FAIL = 8170; //上传通讯录


    public static final int MESSAGE_LIST_RELATION_SUCCESS = 8171; //获取会话在连续多少天聊过天


    public static final int MESSAGE_LIST_RELATION_FAIL = 8172; //获取会话在连续多少天聊过天

    public static final int FUN_TEST_LIST_SUCCESS = 8173; //获取好玩测试


    public static final int FUN_TEST_LIST_FAIL = 8174; //获取好玩测试


    public static final int NEWS_MEDIA_LIST_SUCCESS = 8175; //获取友盟接口


    public static final int NEWS_MEDIA_LIST_FAIL = 8176; //获取友盟接口

    public static final int LATLNG_UPLOAD_SETTINGS_SUCCESS = 8177; //设置位置是否上传


    public static final int LATLNG_UPLOAD_SETTINGS_FAIL = 8178; //设置位置是否上传

    /**
     * Oil station codes take six consecutive pairs from 8179 to 8190, each failure its success
     * plus one, e.g. taking a friend's oil at 8187/8188.
     */
    public static final int OIL_MY_OIL_SUCCESS = 8179; //获取我的加油站加油信息


    public static final int OIL_MY_OIL_FAIL = 8180; //获取我的加油站加油信息

    public static final int OIL_TAKE_OIL_MAIN_SUCCESS = 8181; //首页加油信息


    public static final int OIL_TAKE_OIL_MAIN_FAIL = 8182; //首页加油信息

    public static final int OIL_TAKE_OIL_USER_COIN_LIST_SUCCESS = 8183; //加油用户油币排行榜


    public static final int OIL_TAKE_OIL_USER_COIN_LIST_FAIL = 8184; //加油用户油币排行榜

    public static final int OIL_TAKE_MY_OIL_SUCCESS = 8185; //加油站加自己的油


    public static final int OIL_TAKE_MY_OIL_FAIL = 8186; //加油站加自己的油

    public static final int OIL_TAKE_OTHRES_OIL_SUCCESS = 8187; //加油站加好友的油


    public static final int OIL_TAKE_OTHRES_OIL_FAIL = 8188; //加油站加好友的油

    public static final int OIL_SIGN_SUCCESS = 8189; //天天来加油


    public static final int OIL_SIGN_FAIL = 8190; //天天来加油

    /**
     * The LKHB and red packet group has its own 9000s range with three pairs, 9001 to 9006, odd
     * success and even failure.
     */
    public static final int GET_LKHB_RULE_SUCCESS = 9001;
    public static final int GET_LKHB_RULE_FAIL = 9002;

    public static final int GET_LKHB_HOME_SUCCESS = 9003;
    public static final int GET_LKHB_HOME_FAIL = 9004;

    public static final int RECEIVE_REDPACKET_SUCCESS = 9005;
    public static final int RECEIVE_REDPACKET_FAIL = 9006;

    /**
     * The 10177 to 10188 block is declared from the top down: voice 10187/10188 first, then
     * comments 10183 to 10186, then the route pairs going down to 10177. Each failure is still its
     * success plus one.
     */
    public static final int PUBLISH_VOICE_SUCCESS = 10187; //发表语音


    public static final int PUBLISH_VOICE_FAIL = 10188; //发表语音

    public static final int LEAVE_COMMENTS_SUCCESS = 10183; //发表评论


    public static final int LEAVE_COMMENTS_FAIL = 10184; //发表评论

    public static final int GET_COMMENTS_SUCCESS = 10185; //评论列表


    public static final int GET_COMMENTS_FAIL = 10186; //评论列表

    /**
     * Each of the three route providers gets its own pair: 10181/10182 here, and 10179/10180 and
     * 10177/10178 below. The code alone tells which provider answered and whether it succeeded.
     */
    public static final int TENCENT_NAV_ROUTE_SUCCESS = 10181;


    public static final int TENCENT_NAV_ROUTE_FAIL = 10182;

    public static final int BAIDU_NAV_ROUTE_SUCCESS = 10179; //百度导航测路


    public static final int BAIDU_NAV_ROUTE_FAIL = 10180; //百度导航测路

    public static final int AMAP_NAV_ROUTE_SUCCESS = 10177; //高德测路


    public static final int AMAP_NAV_ROUTE_FAIL = 10178; //高德测路

    /**
     * A single completion code with no failure partner, placed one above the highest value of the
     * block above.
     */
    public static final int SELECT_DESTINATION_COMPLETE = 10189; //选择目的地


    /**
     * Text to speech has two success codes, 10190 and, below, 10192 for immediate playback, which
     * share the failure code 10191.
     */
    public static final int TEXT_TO_SPEECH_SUCCESS = 10190;


    public static final int TEXT_TO_SPEECH_FAIL = 10191;

    public static final int TEXT_TO_SPEECH_SUCCESS_PLAY_NOW = 10192;


    public static final int CHOOSE_TAG_SUCCESS = 10193; //选择标签


    public static final int CHOOSE_TAG_FAIL = 10194;

    /**
     * These pairs spell failure as FALL but keep the same scheme, odd success and even failure,
     * from authentication proving 10195/10196 through the sign-in inquiry 10205/10206.
     */
    public static final int AUTENTICATION_PROVING_SUCCESS = 10195; //身份验证


    public static final int AUTENTICATION_PROVING_FALL = 10196;

    public static final int AUTENTICATION_SUCCESS = 10197; //身份验证


    public static final int AUTENTICATION_FALL = 10198;


    public static final int BIND_CAR_SUCCESS = 10199; //应用绑定


    public static final int BIND_CAR_FALL = 10200;


    public static final int EXCHANGE_LIST_SUCCESS = 10201; //商品兑换列表


    public static final int EXCHANGE_LIST_FALL = 10202; //商品兑换列表


    public static final int COMMODITY_EXCHANGE_SUCCESS = 10203; //商品兑换


    public static final int COMMODITY_EXCHANGE_FALL = 10204; //商品兑换


    public static final int SIGN_IN_AND_INQUIRY_SUCCESS = 10205; //获取兑换积分


    public static final int SIGN_IN_AND_INQUIRY_FALL = 10206; //获取兑换积分


    /**
     * GET_RANK_LIST and GET_DROP_LIST carry the same description but different codes, 10207/10208
     * and 10209/10210, so each stays a separate case.
     */
    public static final int GET_RANK_LIST_SUCCESS = 10207; //获取积分列表


    public static final int GET_RANK_LIST_FAIL = 10208; //获取积分列表

    public static final int GET_DROP_LIST_SUCCESS = 10209; //获取积分列表


    public static final int GET_DROP_LIST_FAIL = 10210; //获取积分列表

    public static final int GET_COIN_LIST_SUCCESS = 10211; //获取我的车币列表


    public static final int GET_COIN_LIST_FAIL = 10212; //获取我的车币列表


    public static final int UPLOAD_OIL_SUCCESS = 10213;


    public static final int UPLOAD_OIL_FAIL = 10214;

    public static final int GET_WITHOUT_LIST_SUCCESS = 10215; //获取免流量地图列表


    public static final int GET_WITHOUT_LIST_FAIL = 10216; //获取免流量地图列表

    public static final int GET_HIGH_SPEED_SUCCESS = 10217; //获取高速列表地图列表


    public static final int GET_HIGH_SPEED_FAIL = 10218; //获取高速列表地图列表

    /**
     * The two NOT_REFRESH codes, 10219 and 10220, are success-only variants with no failure of
     * their own. The pairs after them therefore start on odd numbers again, e.g.
     * GET_HIGH_LIVE_LIST 10221/10222.
     */
    public static final int GET_HIGH_SPEED_NOT_REFRESH_SUCCESS = 10219; //获取高速列表地图列表


    public static final int HIGH_LIST_EVENT_NOT_REFRESH_SUCCESS = 10220; //获取高速列表地图列表


    public static final int GET_HIGH_LIVE_LIST_SUCCESS = 10221; //获取高速列表地图列表


    public static final int GET_HIGH_LIVE_LIST_FAIL = 10222; //获取高速列表地图列表

    public static final int GET_HIGH_PIC_LIST_SUCCESS = 10223; //获取高速列表地图列表


    public static final int GET_HIGH_PIC_LIST_FAIL = 10224; //获取高速列表地图列表

    public static final int GET_HIGH_LIVE_SUCCESS = 10225; //获取当前车的直播列表


    public static final int GET_HIGH_LIVE_FAIL = 10226; //获取当前车的直播列表

    public static final int GET_HIGH_LIVE_ITEM_SUCCESS = 10227; //直播详情


    public static final int GET_HIGH_LIVE_ITEM_FAIL = 10228; //直播详情


    public static final int GET_ISSUE_RED_ENVELOPES_SUCCESS = 10229; //发放红包


    public static final int GET_ISSUE_RED_ENVELOPES_FAIL = 10230; //发放红包


    public static final int CHOOSE_MUSIC_SUCCESS = 10231; //选择音乐


    public static final int CHOOSE_MUSIC_FAIL = 10232; //选择音乐

    public static final int RED_PACKET_INDEX_SUCCESS = 10233; //红包雨信息


    public static final int RED_PACKET_INDEX_FAIL = 10234; //红包雨信息


    public static final int FIND_SCAN_SUCCESS = 10235; //扫一扫判断真伪


    public static final int FIND_SCAN_FAIL = 10236; //扫一扫判断真伪


    public static final int GET_SPORT_GAME_SUCCESS = 10237; //获取体育赛事的比分


    public static final int GET_SPORT_GAME_FAIL = 10238; //获取体育赛事的比分


    public static final int RECEIVE_RED_SUCCESS = 10239;


    public static final int RECEIVE_RED_FAIL = 10240;


    public static final int GET_COMMENT_SUCCESS = 10241; //获取评论


    public static final int GET_COMMENT_FAIL = 10242; //获取评论


    public static final int SEND_COMMENT_SUCCESS =10243;


    public static final int SEND_COMMENT_FAIL =10244;


    public static final int SEND_GAME_SCORE_SUCCESS =10245;


    public static final int SEND_GAME_SCORE_FAIL =10246;

    /**
     * Pairs continue with odd success and even failure from 10221 to 10268, e.g. this red
     * envelopes pair 10247/10248 and TRAFFIC_NEW_REPORT 10267/10268.
     */
    public static final int GET_POPULARIZE_RED_ENVELOPES_SUCCESS =10247; //获取红包列表


    public static final int GET_POPULARIZE_RED_ENVELOPES_FAIL =10248; //获取红包列表


    public static final int GET_MUSIC_LIST_SUCCESS =10249; //获取有声目录列表


    public static final int GET_MUSIC_LIST_FAIL =10250; //获取有声目录列表

    public static final int GET_BOOK_LIST_SUCCESS =10251; //获取有声书列表


    public static final int GET_BOOK_LIST_FAIL =10252; //获取有声书列表


    public static final int COLLECT_SUCCESS =10253;


    public static final int COLLECT_FAIL =10254;

    public static final int GET_LIBRARY_SUCCESS =10255; //获取有声书列表


    public static final int GET_LIBRARY_FAIL =10256; //获取有声书列表


    public static final int GET_BOOK_URL_SUCCESS =10257; //获取有声书下载链接


    public static final int GET_BOOK_URL_FAIL =10258; //获取有声书下载链接

    public static final int GET_PLAY_LIST_SUCCESS =10259; //获取播放列表


    public static final int GET_PLAY_LIST_FAIL =10260; //获取播放列表


    public static final int GET_NEW_VERSION_INDEX_SUCCESS =10261;


    public static final int GET_NEW_VERSION_INDEX_FAIL =10262;

    public static final int GET_TRAFFIC_REPORT_SUCCESS =10263;
    public static final int GET_TRAFFIC_REPORT_FAIL =10264;

    public static final int TRAFFIC_REPORT_ERROR_SUCCESS =10265;
    public static final int TRAFFIC_REPORT_ERROR_FAIL =10266;

    public static final int TRAFFIC_NEW_REPORT_SUCCESS =10267;
    public static final int TRAFFIC_NEW_REPORT_FAIL =10268;

    /**
     * Comment submission has one success code per target, camera, FM, music and book at 10269 to
     * 10272, all sharing the failure 10273, so the handler learns both result and target from one
     * value.
     */
    public static final int COMMIT_COMMENT_CAMERA_SUCCESS =10269; //提交摄像头评论
    public static final int COMMIT_COMMENT_FM_SUCCESS =10270; //提交电台评论
    public static final int COMMIT_COMMENT_MUSIC_SUCCESS =10271; //提交音乐评论
    public static final int COMMIT_COMMENT_BOOK_SUCCESS =10272; //提交书评论

    public static final int COMMIT_COMMENT_FAIL =10273; //提交评论失败


    /**
     * Comment fetching uses the same scheme but skips 10277: camera 10274, FM 10275, music 10276
     * and book 10278, with the shared failure 10279 next.
     */
    public static final int GET_COMMENT_CAMERA_SUCCESS =10274;
    public static final int GET_COMMENT_FM_SUCCESS =10275;
    public static final int GET_COMMENT_MUSIC_SUCCESS =10276;
    public static final int GET_COMMENT_BOOK_SUCCESS =10278;

    public static final int GET_NEW_COMMENT_FAIL =10279;

    public static final int GET_BOOK_DETAIL_SUCCESS =10280;//获取书详情

    public static final int GET_BOOK_DETAIL_FAIL =10281;


    /**
     * Three single codes follow with no failure partner, 10282 to 10284.
     */
    public static final int GET_BOOK_MEDIA_SUCCESS =10282;
    public static final int GET_BOOK_URL_SUCCESS_DOWNLOAD =10283;
    public static final int MUSIC_DOWNLOAD =10284;
    public static final int REMOVE_BOOK_SUCCESS =10285;


    /**
     * One-buy codes pair odd success with even failure from 10285/10286 through the cart modify
     * pair 10337/10338, each failure its success plus one.
     */
    public static final int GET_ONE_BUY_ADVERTISING_SUCCESS =10285; //广告
    public static final int GET_ONE_BUY_ADVERTISING_FAIL =10286; //广告
    public static final int GET_ONE_BUY_LIST_OF_GOODS_SUCCESS =10287; //商品列表
    public static final int GET_ONE_BUY_LIST_OF_GOODS_FAIL =10288; //商品列表

    public static final int GET_ONE_BUY_LUCKY_DRAW_SUCCESS =10289; //揭晓结果
    public static final int GET_ONE_BUY_LUCKY_DRAW_FAIL =10290; //揭晓结果
    public static final int GET_ONE_BUY_REIKI_STONE_SUCCESS =10291; //聚灵石
    public static final int GET_ONE_BUY_REIKI_STONE_FAIL =10292; //聚灵石
    /**
     * The versioned variant has its own pair, 10293/10294, next to the base pair 10291/10292, so a
     * handler can treat the two requests separately. The same holds for 10307/10308 and
     * 10321/10322 below.
     */
    public static final int GET_ONE_BUY_REIKI_STONE_FIFTH_SUCCESS =10293; //聚灵石5.0
    public static final int GET_ONE_BUY_REIKI_STONE_FIFTH_FAIL =10294; //聚灵石5.0

    public static final int GET_ONE_BUY_PAYMENT_RESULT_SUCCESS =10295; //支付结果
    public static final int GET_ONE_BUY_PAYMENT_RESULT_FAIL =10296; //支付结果

    public static final int GET_ONE_BUY_DETAILS_SUCCESS =10297; //商品详情
    public static final int GET_ONE_BUY_DETAILS_FAIL =10298; //商品详情

    public static final int GET_ONE_BUY_UPCOMING_SUCCESS =10299; //即将揭晓
    public static final int GET_ONE_BUY_UPCOMING_FAIL =10300; //即将揭晓

    public static final int GET_ONE_BUY_JOIN_RECORD_SUCCESS =10301; //参与记录

    public static final int GET_ONE_BUY_JOIN_RECORD_FAIL =10302; //参与记录

    public static final int GET_ONE_BUY_MY_NUMBER_SUCCESS =10303; //用户号码
    public static final int GET_ONE_BUY_MY_NUMBER_FAIL =10304; //用户号码
    public static final int GET_ONE_BUY_CONFIRM_ADDRESS_SUCCESS =10305; //确认收货
    public static final int GET_ONE_BUY_CONFIRM_ADDRESS_FAIL =10306; //确认收货
    public static final int GET_ONE_BUY_CONFIRM_ADDRESS_TWELFTH_SUCCESS =10307; //确认收货12.0
    public static final int GET_ONE_BUY_CONFIRM_ADDRESS_TWELFTH_FAIL =10308; //确认收货12.0

    public static final int GET_ONE_BUY_SUNLIGHT_SHEET_SUCCESS =10309; //晒单
    public static final int GET_ONE_BUY_SUNLIGHT_SHEET_FAIL =10310; //晒单


    public static final int GET_ONE_BUY_CALCULATION_RESULT_SUCCESS =10311; //计算结果
    public static final int GET_ONE_BUY_CALCULATION_RESULT_FAIL =10312; //计算结果


    public static final int GET_ONE_BUY_DRYING_LIST_SUCCESS =10313; //已晒单列表
    public static final int GET_ONE_BUY_DRYING_LIST_FAIL =10314; //已晒单列表

    public static final int GET_ONE_BUY_MARQUEE_VIEW_SUCCESS =10315; //跑马灯
    public static final int GET_ONE_BUY_MARQUEE_VIEW_FAIL =10316; //跑马灯

    public static final int GET_ONE_BUY_TRANSACTION_SUCCESS =10317; //交易记录
    public static final int GET_ONE_BUY_TRANSACTION_FAIL =10318; //交易记录

    public static final int GET_ONE_BUY_SHOPPING_CART_SUCCESS =10319; //购物车
    public static final int GET_ONE_BUY_SHOPPING_CART_FAIL =10320; //购物车
    public static final int GET_ONE_BUY_SHOPPING_CART_NINETEENTH_SUCCESS =10321; //购物车1.9
    public static final int GET_ONE_BUY_SHOPPING_CART_NINETEENTH_FAIL =10322; //购物车1.9
    public static final int GET_ONE_BUY_ORDER_SUCCESS =10323; //创建订单
    public static final int GET_ONE_BUY_ORDER_FAIL =10324; //创建订单
    public static final int GET_ONE_BUY_ORDER_LIST_SUCCESS =10325; //订单列表
    public static final int GET_ONE_BUY_ORDER_LIST_FAIL =10326; //订单列表
    public static final int CREATE_ONE_BUY_UPGRADE_SUCCESS =10327;
    public static final int CREATE_ONE_BUY_UPGRADE_FAIL =10328;
    public static final int GET_ONE_BUY_LIST_OF_COMPETING_SUCCESS =10329; //正在参与
    public static final int GET_ONE_BUY_LIST_OF_COMPETING_FAIL =10330; //正在参与
    public static final int GET_ONE_BUY_ANSWER_QUESTIONS_SUCCESS =10331;
    public static final int GET_ONE_BUY_ANSWER_QUESTIONS_FAIL =10332;
    public static final int GET_ONE_BUY_TAP_SUCCESS =10333;
    public static final int GET_ONE_BUY_TAP_FAIL =10334;
    public static final int GET_ONE_BUY_SHOPPING_CART_DEL_SUCCESS =10335;
    public static final int GET_ONE_BUY_SHOPPING_CART_DEL_FAIL =10336;
    public static final int GET_ONE_BUY_SHOPPING_CART_MODIFY_SUCCESS =10337;
    public static final int GET_ONE_BUY_SHOPPING_CART_MODIFY_FAIL =10338;
    /**
     * Answer submission has three outcomes, success 10339, failure 10340 and a separate error
     * 10341, so a handler that checks only success and failure leaves 10341 unmatched.
     */
    public static final int GET_ONE_BUY_ANSWER_SUBMISSION_SUCCESS=10339;//提交猜底价答案
    public static final int GET_ONE_BUY_ANSWER_SUBMISSION_FAIL=10340;//提交猜底价答案
    public static final int GET_ONE_BUY_ANSWER_SUBMISSION_ERROR=10341;//提交猜底价答案
    /**
     * The two single codes 10342 and 10343 shift the pairs that follow to even success and odd
     * failure, from 10344/10345 up to the tag pair 10360/10361.
     */
    public static final int ONE_BUY_GOODS_UPDATE=10342;//在售更新
    public static final int ONE_BUY_ANSWER=10343;//答题奖励
    public static final int GET_ONE_BUY_JOIN_RECORD_COMPETITION_SUCCESS =10344; //参与记录
    public static final int GET_ONE_BUY_JOIN_RECORD_COMPETITION_FAIL =10345; //参与记录
    public static final int GET_ONE_BUY_RESULTS_INQUIRY_SUCCESS =10346;
    public static final int GET_ONE_BUY_RESULTS_INQUIRY_FAIL =10347;
    public static final int GET_ONE_BUY_ACHIEVEMENTS_SUCCESS=10348;//走访成就
    public static final int GET_ONE_BUY_ACHIEVEMENTS_FAIL=10349;//走访成就
    public static final int GET_ONE_BUY_MODIFY_USER_ADDRESS_SUCCESS=10350;//修改用户收货地址列表
    public static final int GET_ONE_BUY_MODIFY_USER_ADDRESS_FAIL=10351;//修改用户收货地址列表
    public static final int GET_ONE_BUY_RULES_AND_ISSUE_SUCCESS=10352;//规则和期号
    public static final int GET_ONE_BUY_RULES_AND_ISSUE_FAIL=10353;//规则和期号
    public static final int GET_ONE_BUY_REAL_TIME_QUERY_SUCCESS =10354; //今日实时查询
    public static final int GET_ONE_BUY_REAL_TIME_QUERY_FAIL =10355; //今日实时查询

    /**
     * The GG report token pair 10356/10357 sits inside the one-buy run and keeps its even/odd
     * pattern.
     */
    public static final int GET_GG_REPORT_TOKEN_SUCCESS =10356;
    public static final int GET_GG_REPORT_TOKEN_FAIL =10357;



    public static final int GET_ONE_BUY_USER_INFORMATION_SUCCESS=10358;//用户中奖信息
    public static final int GET_ONE_BUY_USER_INFORMATION_FAIL=10359;//用户中奖信息
    public static final int GET_ONE_BUY_TAG_SUCCESS=10360;//一元购标签
    public static final int GET_ONE_BUY_TAG_FAIL=10361;//一元购标签

    /**
     * User and profile codes jump to 42001 and pair odd success with even failure, e.g. GET_SIGNA
     * 42003/42004, up to SUBMIT_SCORE 42015/42016.
     */
    public static final int GET_USER_INFO_SUCCESS = 42001;
    public static final int GET_USER_INFO_FAIL = 42002;
    public static final int GET_SIGNA_SUCCESS = 42003;
    public static final int GET_SIGNA_FAIL = 42004;
    public static final int GET_SAVE_INFO_SUCCESS = 42005;
    public static final int GET_SAVE_INFO_FAIL = 42006;
    public static final int SET_FOCUS_SUCCESS = 42007;
    public static final int SET_FOCUS_FAIL = 42008;
    public static final int GET_FM_USER_SUCCESS = 42009;
    public static final int GET_FM_USER_FAIL = 42010;
    public static final int GET_USER_LIST_SUCCESS = 42011;
    public static final int GET_USER_LIST_FAIL = 42012;
    public static final int SUBMIT_ANSWER_SUCCESS = 42013;
    public static final int SUBMIT_ANSWER_FAIL = 42014;
    public static final int UPLOAD_PIC_SUCCESS = 42013;
    public static final int UPLOAD_PIC_FAIL = 42014;
    public static final int SUBMIT_SCORE_SUCCESS = 42015;
    public static final int SUBMIT_SCORE_FAIL = 42016;

    /**
     * Score and skip test codes use 45001 to 45004, two pairs with success odd and failure even.
     */
    public static final int GET_SCORE_TEST_SUCCESS = 45001;
    public static final int GET_SCORE_TEST_FAIL = 45002;
    public static final int GET_SKIP_TEST_SUCCESS = 45003;
    public static final int GET_SKIP_TEST_FAIL = 45004;

    /**
     * Share and favour outcomes use 50001 to 50004, two pairs laid out the same way.
     */
    public static final int GET_SHARE_SUCCESS = 50001;
    public static final int GET_SHARE_FAIL = 50002;
    public static final int GET_FAVOR_SUCCESS = 50003;
    public static final int GET_FAVOR_FAIL = 50004;

    /**
     * Both default to 0 until a caller assigns them, so any read before then gets 0.
     */
    public static int TOP_HIGH;
    public static int BOTTOM_HIGH;
    /**
     * Built once, during class initialization, by joining the storage root, app_identity and the
     * music folder, so later changes to either source are not reflected and app_identity must hold
     * its value before Local is first initialized. The first read of any non-final member, such as
     * isLive, triggers this, while reading only final int codes does not. The trailing slash lets
     * callers append a file name directly.
     */
    public static  String VIDEO_MUSICDATA = FileUtils.getSDcardRoot()+"/"+ RoadApplication.app_identity+"/music/";



}
