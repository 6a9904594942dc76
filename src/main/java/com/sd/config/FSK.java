/*
 * Collects shared string constants in one place: preference key names (the SPK_ entries), a WeChat
 * app id, mall page addresses, and the names and URL templates used to build and read share links.
 * The URL entries are java.util.Formatter templates with positional %n$s slots, so callers fill
 * them with String.format, passing arguments in the slot order.
 */
package com.sd.config;

public class FSK {
    /**
     * Preference key names; changing one of these strings leaves any value already saved under the
     * old key unread.
     */
    public final static String SPK_FIRST_START = "firstStart123456";
    public final static String CAN_USE_4G_PLAY = "isCanUse4GPlay";
    public final static String SPK_PRE_ALERT_TIMESTAMP = "preAlertTimestamp";
    public final static String SPK_IS_NEED_SHOW_MY_TRAFFIC_RED_TIPS = "isNeedShowMyTrafficRedTips";
    public final static String SPK_HOME_ADDRESS_LATLNG_POINT = "homeAddressLatLng";
    public final static String SPK_COMPANY_ADDRESS_LATLNG_POINT = "companyAddressLatLng";
    public final static String SPK_UNION_ID = "unionid";
    public final static String SPK_SEARCH_HISTORY_TIPS = "searchHistoryTips";
    public final static String SPK_IS_SHOW_MOED = "isShowMode";
    public final static String SPK_PHONE_NUM_JSON = "phoneNumJson";
    public final static String SPK_ROOM_ID = "roomId";
    public final static String SPK_CHANNEL_TYPE = "channelType";
    public final static String SPK_CHANNEL_DISPLAY_LIVEROOM = "channel_display_liveroom";
    public final static String SPK_CHANNEL_DISPLAY_ONLINE = "channel_display_online";
    public final static String SPK_CHANNEL_DISPLAY_PHOTO = "channel_display_photo";
    public final static String SPK_CHANNEL_POSITION = "channelPosition";
    public final static String SPK_TRIP_MODE_INT = "tripModeInt";

    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Carries the same four slots as the full mall URLs below, in the order c_s, userid, phoneno,
     * unionid.
     */
    public final static String URL_WX_MALL_SUFFIX = "&c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s";
    /**
     * For example String.format(URL_WX_MALL_INDEX, "1", "42", "555", "u") fills the four slots to
     * give ...taxiStore?c_s=1&userid=42&phoneno=555&unionid=u.
     */
    public final static String URL_WX_MALL_INDEX = "http://mall.example/rooodad/taxiStore?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s";
    public final static String URL_WX_MALL_GAS_STATION = "http://mall.example/rooodad/hjq?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s";
    public final static String URL_WX_MALL_BUS = "http://mall.example/rooodad/lushu_index?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s";
    public final static String URL_WX_MALL_ORDER = "http://mall.example/rooodad/order?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s";
    public final static String URL_WX_MALL_MY_INSURANCE = "http://mall.example/rooodad/gathering?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s";

    /**
     * actionType values, matching the actionType parameter fixed inside the two share URLs below.
     */
    public final static String SCHEME_ACTION_TYPE_CHATROOM = "chatroom";
    public final static String SCHEME_ACTION_TYPE_CHANNEL = "channel";
    public final static String SCHEME_ACTION_TYPE_CHANNEL_NAME = "pd_name";
    public final static String SCHEME_JOIN_CHATROOM = "rooodadShareJoinChatroomAction";
    public final static String SCHEME_JOIN_CHANNEL = "rooodadShareJoinChannelAction";
    /**
     * One slot, filled with the chatroom id.
     */
    public final static String SHARE_CHATROOM_URL = "http://app.example//static/mine/shareLkpd.html?chatroom_id=%1$s&actionType=chatroom";
    /**
     * Three slots, filled in order with the channel id, channel type and channel name.
     */
    public final static String SHARE_CHANNEL_URL = "http://app.example//static/mine/shareLkpd.html?pd_id=%1$s&pd_type=%2$s&actionType=channel&pd_name=%3$s";
    /**
     * Query parameter names used to read values back out of a share link, matching the keys
     * written into the share URLs above.
     */
    public final static String SCHEME_KEY_PD_ID = "pd_id";
    public final static String SCHEME_KEY_PD_TYPE = "pd_type";
    public final static String SCHEME_KEY_ACTION_TYPE = "actionType";
    public final static String SCHEME_KEY_CHATROOM_ID = "chatroom_id";
}
