/*
 * Models a radio or live room read from JSON and works out which playback mode applies to the
 * signed-in user. fromJson fills most fields from a full room object, getFocusState builds a slim
 * bean, and plain accessors expose the rest. getFmLiveMode derives a mode code from fmStyle,
 * liveState, personalFMstatus and whether kbUser matches the current user from the application
 * singleton, unless setFmLiveMode forced a mode. isAnchorMode and the type checks all read that
 * mode, and getUrl swaps in a stream address built from kbUser when fmStyle is 1.
 */
package com.belroria.roadleader.bean;

import com.sd.bean.J_Usr;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mode codes 0, 1 and 2 are anchor modes, 3 and 4 are audience modes of a plain radio room, and 5
 * and 6 are audience modes of a personal room; getFmLiveMode returns -1 when no case matches.
 */
public class FMBean extends BaseEntity {

	/*普通电台直播状态*/
	//已结束
	public final static String CLOSE_LIVE = "2";
	//回到电台
	public final static String COME_BACK = "1";
	//视频开始
	public final static String START_VIDEO_LIVE = "3";
	//音频开始
	public final static String START_AUDIO_LIVE = "4";
	public static final String STEP_OUT = "0";
	//封面层显示状态
	public static final String COVER_SHOW = "1";
	public static final String COVER_HIDDEN = "0";
	//是否使用腾讯云SDK
	public static final boolean USE_TENCENT_SDK = true;

	//使用公共电台
	public static final int MODE_USER_FM_BROADCAST = 4;

	/**
	 * 主播用户模式：源自kbUser，personalFMstatus
	 */
	//主播-视频连线中
	public static final int MODE_ANCHOR_USER_VIDEO = 1;
	//主播-语音连线中
	public static final int MODE_ANCHOR_USER_AUDIO = 2;
	//主播-等待连线
	public static final int MODE_ANCHOR_LIVE = 0;

	/**
	 * 非主播：源自personalFMstatus
	 */
	//观众-视频直播
	public static final int MODE_USER_VIDEO_LIVE = 5;
	//观众-语音直播
	public static final int MODE_USER_AUDIO_LIVE = 6;
	//观众-电台直播
	public static final int MODE_USER_FM_LIVE = 3;

	private String abs_tract;//电台基本描述
	private String name;//当前电台名称
	private String url;//当前播放的流
	private String roomID;//聊天室唯一标识
	private String logo;//电台logo
	private String currentProgram;//当前节目
	private String cityCode;
	private int cityTop;//是否是当前城市直播
	private int rid;
	private OnlineNum onlineNum;//在线人数统计
	private int hdState;//房间状态
	private ArrayList<String> hdUserID;//房间用户id

	private String topic;//主题
	/**
	 * fromJson fills this from the JSON key attend, while getFocusState fills the attend field
	 * below from the same key; neither factory sets the other field, so which one holds data
	 * depends on how the bean was built.
	 */
	private int attends;//关注人数
	private String cityName;
	private String kbUser;
	private int kbTime;
	private int cpStartTime;
	private int cpEndTime;
	private int liveState;
	private String rules;
	private int fans;//粉丝数
	private int attend;//关注状态

	private int leaveStatus;//脱离状态
	//1，是，已脱离，可以上麦
	//0，否，未脱离，不可上麦

	private String cover;
	private int totalVisit;
	private int showcover; //电台视频是否正常显示, 0 不显示， 1 显示
	private int goodNum;
	private int goodStatus;
	private List<ProgramBean> Programs;
	private int personalFMstatus;
	/**
	 * -1 means no forced mode, so getFmLiveMode recomputes from the current fields on every call;
	 * any other value stored by setFmLiveMode is returned as it is.
	 */
	private int mFmLiveMode = -1;
	//0，PC电台 1，个人视频
	private int fmStyle;
	/**
	 * Starts true and is not read from JSON; only setAutoPlay changes it.
	 */
	private boolean autoPlay = true;

	/**
	 * Missing keys become empty strings or zeros, since optString and optInt fall back to those
	 * defaults; isleave defaults to 1 instead. Programs, fans, attend and the forced mode keep
	 * their field defaults.
	 */
	public static FMBean fromJson(JSONObject jo) {


		FMBean bean = new FMBean();
		bean.abs_tract = jo.optString("abstract");
		bean.name = jo.optString("name");
		bean.url = jo.optString("url");
		bean.roomID = jo.optString("roomID");
		bean.logo = jo.optString("logo");
		bean.currentProgram = jo.optString("currentProgram");
		bean.cityCode = jo.optString("cityCode");
		bean.rid = jo.optInt("rid");
		// OnlineNum.fromJson accepts null and returns zero counts, so onlineNum is non-null for
		// beans built here.
		bean.onlineNum = OnlineNum.fromJson(jo.optJSONObject("onlineNum"));
		bean.hdState = jo.optInt("hdState");
		JSONArray array = jo.optJSONArray("hdUserID");
		// Always a fresh list, empty when hdUserID is missing or not an array; each element is
		// read through optString.
		bean.hdUserID = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String s = array.optString(i);
				bean.hdUserID.add(s);
			}
		}
		bean.topic = jo.optString("topic");
		bean.attends = jo.optInt("attend");
		bean.cityName = jo.optString("cityName");
		bean.kbUser = jo.optString("kbUser");
		bean.kbTime = jo.optInt("kbTime");
		bean.cpStartTime = jo.optInt("cpStartTime");
		bean.cpEndTime = jo.optInt("cpEndTime");
		bean.liveState = jo.optInt("liveState");
		bean.rules = jo.optString("rules");
		bean.cityTop = jo.optInt("cityTop");
		bean.goodNum = jo.optInt("goodNum");
		bean.setGoodStatus(jo.optInt("goodStatus"));
		// An absent isleave counts as 1, the already-left state described on leaveStatus.
		bean.leaveStatus = jo.optInt("isleave", 1);
		bean.cover = jo.optString("coverurl");
		bean.totalVisit = jo.optInt("totalVisit");
		bean.showcover = jo.optInt("showcover", 0);
		//0，PC电台 1，个人视频
		bean.fmStyle = jo.optInt("fmStyle", 0);
		//0	开始电台，1	等待视频，2	等待语音
		bean.personalFMstatus = jo.optInt("personalFMstatus", 0);
		return bean;
	}

	/**
	 * 构造对象
	 */
	public static FMBean getFocusState(JSONObject jo) {

		// Only rid, name (from the key rname), fans and attend are set; fields such as url,
		// kbUser, onlineNum and hdUserID stay null, and fmStyle and liveState stay 0.
		FMBean bean = new FMBean();

		bean.rid = jo.optInt("rid");
		bean.name = jo.optString("rname");
		bean.fans = jo.optInt("fans", 0);

		bean.attend = jo.optInt("attend", 0);
		return bean;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		// For fmStyle 1 the stored url is ignored and the address comes from getFmLivingStreamUrl,
		// so setUrl only affects the result for other styles.
		return fmStyle == 1 ? getFmLivingStreamUrl() : url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCurrentProgram() {
		return currentProgram;
	}

	public void setCurrentProgram(String currentProgram) {
		this.currentProgram = currentProgram;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAbs_tract() {
		return abs_tract;
	}

	public void setAbs_tract(String abs_tract) {
		this.abs_tract = abs_tract;
	}

	public OnlineNum getOnlineNum() {
		return onlineNum;
	}

	public void setOnlineNum(OnlineNum onlineNum) {
		this.onlineNum = onlineNum;
	}

	public int getHdState() {
		return hdState;
	}

	public void setHdState(int hdState) {
		this.hdState = hdState;
	}

	public ArrayList<String> getHdUserID() {
		return hdUserID;
	}

	public void setHdUserID(ArrayList<String> hdUserID) {
		this.hdUserID = hdUserID;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getAttend() {
		return attend;
	}

	public void setAttend(int attend) {
		this.attend = attend;
	}

	public int getAttends() {
		return attends;
	}

	public void setAttends(int attends) {
		this.attends = attends;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getKbUser() {
		return kbUser;
	}

	public void setKbUser(String kbUser) {
		this.kbUser = kbUser;
	}

	public int getKbTime() {
		return kbTime;
	}

	public void setKbTime(int kbTime) {
		this.kbTime = kbTime;
	}

	public int getCpStartTime() {
		return cpStartTime;
	}

	public void setCpStartTime(int cpStartTime) {
		this.cpStartTime = cpStartTime;
	}

	public int getCpEndTime() {
		return cpEndTime;
	}

	public void setCpEndTime(int cpEndTime) {
		this.cpEndTime = cpEndTime;
	}

	public int getLiveState() {
		return liveState;
	}

	public void setLiveState(int liveState) {
		this.liveState = liveState;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public int getCityTop() {
		return cityTop;
	}

	public void setCityTop(int cityTop) {
		this.cityTop = cityTop;
	}

	public int getLeaveStatus() {
		return leaveStatus;
	}

	public void setLeaveStatus(int leaveStatus) {
		this.leaveStatus = leaveStatus;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getTotalVisit() {
		return totalVisit;
	}

	public void setTotalVisit(int totalVisit) {
		this.totalVisit = totalVisit;
	}

	public int getShowcover() {
		return showcover;
	}

	public void setShowcover(int showcover) {
		this.showcover = showcover;
	}

	public int getFmStyle() {
		return fmStyle;
	}

	public void setFmStyle(int fmStyle) {
		this.fmStyle = fmStyle;
	}

	public int getPersonalFMstatus() {
		return personalFMstatus;
	}

	public void setPersonalFMstatus(int personalFMstatus) {
		this.personalFMstatus = personalFMstatus;
	}

	public List<ProgramBean> getPrograms() {
		return Programs;
	}

	public void setPrograms(List<ProgramBean> programs) {
		Programs = programs;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public int getGoodStatus() {
		return goodStatus;
	}

	public void setGoodStatus(int goodStatus) {
		this.goodStatus = goodStatus;
	}

	public int getFmLiveMode() {
		if (mFmLiveMode != -1) {
			return mFmLiveMode;
		}

		//按电台类型区分主播与观众的模式
		J_Usr user = RoadApplication.getInstance().mUser.getJ_Usr();
		if (fmStyle == 0) {
			if (getLiveState() == 0) {
				return MODE_USER_FM_BROADCAST;
			} else if (getLiveState() == 1) {
				if (user != null && getKbUser() != null && getKbUser().equals(user.getId())) {
					return MODE_ANCHOR_LIVE;
				} else {
					return MODE_USER_FM_LIVE;
				}
			}
		} else if (fmStyle == 1) {
			// A personal room that has not started reports the audience video mode even when the
			// signed-in user is its anchor.
			if (getLiveState() == 0) {//没开始
				return MODE_USER_VIDEO_LIVE;
			} else if (getLiveState() == 1) {//在线
				//主播
				if (user != null && getKbUser() != null && getKbUser().equals(user.getId())) {
					// Example: fmStyle 1, liveState 1, kbUser equal to the user's id and
					// personalFMstatus 2 gives MODE_ANCHOR_USER_AUDIO (2); with personalFMstatus
					// 0, neither branch matches and the method falls through to -1.
					if (getPersonalFMstatus() == 1) {
						return MODE_ANCHOR_USER_VIDEO;
					} else if (getPersonalFMstatus() == 2) {
						return MODE_ANCHOR_USER_AUDIO;
					}
				} else {
					//观众
					if (getPersonalFMstatus() == 0 || getPersonalFMstatus() == 1) {
						return MODE_USER_VIDEO_LIVE;
					} else if (getPersonalFMstatus() == 2) {
						return MODE_USER_AUDIO_LIVE;
					}

				}
			}
		}
		// Reached for fmStyle or liveState values other than 0 and 1, for an anchor whose
		// personalFMstatus is neither 1 nor 2, and for an audience member whose status is not 0, 1
		// or 2.
		return -1;
	}

	/**
	 * Returns this so the call can be chained after a factory; passing -1 goes back to the
	 * computed mode.
	 */
	public FMBean setFmLiveMode(int mFmLiveMode) {
		this.mFmLiveMode = mFmLiveMode;
		return this;
	}

	public boolean isAnchorMode() {
		int mode = getFmLiveMode();
		return mode == MODE_ANCHOR_LIVE || mode == MODE_ANCHOR_USER_AUDIO || mode == MODE_ANCHOR_USER_VIDEO;
	}

	/**
	 * 是否是普通的电台类型
	 */
	public boolean isFmType() {
		int mode = getFmLiveMode();
		// MODE_ANCHOR_LIVE counts both as an anchor mode and as plain radio, so a radio anchor
		// passes both isAnchorMode and isFmType.
		return mode == MODE_ANCHOR_LIVE || mode == MODE_USER_FM_BROADCAST || mode == MODE_USER_FM_LIVE;
	}

	/**
	 * 是否是用户直播类型
	 */
	public boolean isUserLiveType() {
		// A mode of -1 is not a radio mode, so an unresolved room reports true here.
		return !isFmType();
	}

	/**
	 * anchorUserAudio  userAudioLive
	 */
	public boolean isUserAudioLiveType() {
		int mode = getFmLiveMode();
		return mode == MODE_ANCHOR_USER_AUDIO || mode == MODE_USER_AUDIO_LIVE;
	}


	/**
	 * 主播是否在直播(被连接)
	 */
	public boolean isAnchorUserOnLiving() {
		// A personalFMstatus of 1 or 2 is enough whatever fmStyle is; otherwise the computed mode
		// must be the plain radio audience mode, e.g. fmStyle 0 and liveState 1 in another user's
		// room.
		return getPersonalFMstatus() == 1 || getPersonalFMstatus() == 2 || getFmLiveMode() == MODE_USER_FM_LIVE;
	}

	/**
	 * 主播私有直播流
	 */
	public String getFmLivingStreamUrl() {
		// The address joins a fixed pull prefix, the MD5Util.getMD5String result of a fixed tag
		// joined with kbUser, and an .flv suffix; a null kbUser is joined as the text null.
		String url="http://pull.streamapp.example/streamapp/" + MD5Util.getMD5String("streamapp&" + getKbUser()) + ".flv";
		return url;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public static class OnlineNum extends BaseEntity {
		private int clinks;
		private int total;

		/**
		 * A null object yields zero clinks and total rather than null.
		 */
		public static OnlineNum fromJson(JSONObject jo) {
			OnlineNum onlineNum = new OnlineNum();
			if (jo != null) {
				onlineNum.clinks = jo.optInt("clinks");
				onlineNum.total = jo.optInt("total");
			}
			return onlineNum;
		}

		public int getClinks() {
			return clinks;
		}

		public void setClinks(int clinks) {
			this.clinks = clinks;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}



	}
}
