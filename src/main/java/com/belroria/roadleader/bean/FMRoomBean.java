/*
 * Holds a parsed room response: a detail record (MsgEntity), two strings rc and des, and a list of
 * FmlstEntity entries. Both inner classes are non-static, so each of their instances belongs to an
 * enclosing FMRoomBean. One process-wide instance can be kept in the static fmRoomBean field and
 * fetched later, so code that reads it depends on something having called setFMRoomBean first.
 * getJ_Friend converts the detail record into a J_Friend, and getImgList filters the image list in
 * place each time it is read.
 */
package com.belroria.roadleader.bean;

import com.sd.bean.J_Friend;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FMRoomBean extends BaseEntity {
	

	private MsgEntity msg;
	private String rc;
	private String des;
	private List<FmlstEntity> fmlst;

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public void setRc(String rc) {
		this.rc = rc;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setFmlst(List<FmlstEntity> fmlst) {
		this.fmlst = fmlst;
	}

	public MsgEntity getMsg() {
		return msg;
	}

	public String getRc() {
		return rc;
	}

	public String getDes() {
		return des;
	}

	public List<FmlstEntity> getFmlst() {
		return fmlst;
	}

	/**
	 * Detail record of the room; every field is a string except follow_count and imglst, and
	 * imglst is reached through getImgList/setImgList rather than under its own field name.
	 */
	public class MsgEntity {
		private String chatimgurl3;
		private String is_follow;
		private String chatimgurl1;
		private String headimg;
		private String fm_no;
		private String interaction_no;
		private String starttime;
		private String userid;
		private String pull;
		private String chattitle;
		private int follow_count;
		private String nickname;
		private String chatimgurl6;
		private String chatimgurl4;
		private String chatimgurl5;
		private String chatimgurl2;
		private String state;
		private ArrayList<String> imglst;
		private String num;

		public void setChatimgurl2(String chatimgurl2) {
			this.chatimgurl2 = chatimgurl2;
		}

		public void setChatimgurl3(String chatimgurl3) {
			this.chatimgurl3 = chatimgurl3;
		}

		public void setIs_follow(String is_follow) {
			this.is_follow = is_follow;
		}

		public void setChatimgurl1(String chatimgurl1) {
			this.chatimgurl1 = chatimgurl1;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
		}

		public void setFm_no(String fm_no) {
			this.fm_no = fm_no;
		}

		public void setInteraction_no(String interaction_no) {
			this.interaction_no = interaction_no;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setPull(String pull) {
			this.pull = pull;
		}

		public void setChattitle(String chattitle) {
			this.chattitle = chattitle;
		}

		public void setFollow_count(int follow_count) {
			this.follow_count = follow_count;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setChatimgurl6(String chatimgurl6) {
			this.chatimgurl6 = chatimgurl6;
		}

		public void setChatimgurl4(String chatimgurl4) {
			this.chatimgurl4 = chatimgurl4;
		}

		public void setChatimgurl5(String chatimgurl5) {
			this.chatimgurl5 = chatimgurl5;
		}

	

		public String getChatimgurl2() {
			return chatimgurl2;
		}

		public String getChatimgurl3() {
			return chatimgurl3;
		}

		public String getIs_follow() {
			return is_follow;
		}

		public String getChatimgurl1() {
			return chatimgurl1;
		}

		public String getHeadimg() {
			return headimg;
		}

		public String getFm_no() {
			return fm_no;
		}

		public String getInteraction_no() {
			return interaction_no;
		}

		public String getStarttime() {
			return starttime;
		}

		public String getUserid() {
			return userid;
		}

		public String getPull() {
			return pull;
		}

		public String getChattitle() {
			return chattitle;
		}

		public int getFollow_count() {
			return follow_count;
		}

		public String getNickname() {
			return nickname;
		}

		public String getChatimgurl6() {
			return chatimgurl6;
		}

		public String getChatimgurl4() {
			return chatimgurl4;
		}

		public String getChatimgurl5() {
			return chatimgurl5;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		/**
		 * Removes each entry that StringUtils.isEmpty reports as empty from the stored list
		 * itself, then returns that same list, so later callers also get the filtered list. The
		 * list must already be set. After a removal, stepping i back rechecks the slot that the
		 * next entry has shifted into: for entries a, empty, b, the empty one at index 1 is
		 * removed, i goes back to 0 and then up to 1, where b is checked, leaving a, b.
		 */
		public ArrayList<String> getImgList() {
			for (int i = 0; i < imglst.size(); i++) {
				String path = imglst.get(i);
				if (StringUtils.isEmpty(path)) {
					imglst.remove(path);
					i--;
				}
			}
			return imglst;
		}

		public void setImgList(ArrayList<String> imglst) {
			this.imglst = imglst;
		}

		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
	}

	public class FmlstEntity {
		private String chattitle;
		private String fm_no;
		private String headimg;
		private String nickname;

		public void setChattitle(String chattitle) {
			this.chattitle = chattitle;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setFm_no(String fm_no) {
			this.fm_no = fm_no;
		}

		public String getChattitle() {
			return chattitle;
		}

		public String getHeadimg() {
			return headimg;
		}

		public String getNickname() {
			return nickname;
		}

		public String getFm_no() {
			return fm_no;
		}
	}

	/**
	 * Shared slot for one FMRoomBean across the whole process; it is public, so it can be replaced
	 * without the setter, and it stays null until a bean is stored.
	 */
	public static FMRoomBean fmRoomBean;

	public static void setFMRoomBean(FMRoomBean fm) {
		fmRoomBean = fm;
	}

	public static FMRoomBean getFmRoomBean() {
		return fmRoomBean;
	}

	/**
	 * Builds a new J_Friend from the detail record: id from userid, follow flag from is_follow,
	 * type fixed to "1", name from nickname, a fixed birthday string and the head image. msg must
	 * be non-null, or reading its fields throws a NullPointerException.
	 */
	public J_Friend getJ_Friend() {
		J_Friend j_friend = new J_Friend();
		j_friend.setId(msg.userid);
		j_friend.setIs_gz(msg.is_follow);
		j_friend.setType("1");
		j_friend.setName(msg.nickname);
		j_friend.setBirthday("1989-10-10");
		j_friend.setHead_img(msg.headimg);
		return j_friend;
	}

}
