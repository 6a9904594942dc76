/*
 * Holds one user's profile as plain String and int fields, read and written through getters and
 * setters that do no checks. convertToJ_Friend copies part of that profile into a new J_Friend,
 * and the other fields stay only on this object.
 */
package com.belroria.roadleader.entity;

import com.sd.bean.J_Friend;

public class UserDetailsEntity {

	private String msg;//账号

	private String glzh;//'关联账号'

	private String sex;//'性别'

	private String headimgurl;//'用户头像'

	/**
	 * As an int it reads 0 until setResult is called, so a result that was never set cannot be
	 * told apart from a stored 0.
	 */
	private int result;//修改结果

    private String userid;  //用户ID

    private String xm;     //昵称

    /**
     * xm carries the same comment, but convertToJ_Friend takes only nic as the friend's name, so a
     * value held only in xm never reaches J_Friend.
     */
    private String nic;     //昵称
    private String photoimgurl;//得到的图片地址

    private String car_aid;//: 车辆定位服务id

    private String car_name;//: 车辆名称

    private String car_img;//: 车辆图片url

    private String tel;//: 手机号码

    private String zcsj;//: 注册时间

    /**
     * Longitude and latitude are kept as text and never parsed here, so callers must convert them
     * before doing any numeric work.
     */
    private String lon;//: 经度值

    private String lat;//: 纬度值

    private String zcfs;//: 注册方式

    private String birthday;//(用户的生日)

    /**
     * This flag is handed on unchanged as the J_Friend shutup state and reads 0 until it is set.
     */
    private int notSpeaking;//是否禁言
    

    public String getNic() {
		return nic;
	}
	public void setNic(String nic) {
		this.nic = nic;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getGlzh() {
		return glzh;
	}
	public void setGlzh(String glzh) {
		this.glzh = glzh;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getZcsj() {
		return zcsj;
	}
	public void setZcsj(String zcsj) {
		this.zcsj = zcsj;
	}
	public String getCar_name() {
		return car_name;
	}
	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getNotSpeaking() {
		return notSpeaking;
	}
	public void setNotSpeaking(int notSpeaking) {
		this.notSpeaking = notSpeaking;
	}
	public String getCar_aid() {
		return car_aid;
	}
	public void setCar_aid(String car_aid) {
		this.car_aid = car_aid;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getZcfs() {
		return zcfs;
	}
	public void setZcfs(String zcfs) {
		this.zcfs = zcfs;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPhotoimgurl() {
		return photoimgurl;
	}
	public void setPhotoimgurl(String photoimgurl) {
		this.photoimgurl = photoimgurl;
	}
	public String getCar_img() {
		return car_img;
	}
	public void setCar_img(String car_img) {
		this.car_img = car_img;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * Builds a new J_Friend on each call from nine of the nineteen fields. nic becomes the name,
	 * userid the id and notSpeaking the shutup state, and null values pass through as null. msg,
	 * glzh, result, xm, photoimgurl, car_aid, zcsj, lon, lat and zcfs are not copied.
	 */
	public J_Friend convertToJ_Friend() {
		J_Friend f = new J_Friend();
		f.setName(this.getNic());
		f.setHead_img(this.getHeadimgurl());
		f.setTel(this.getTel());
		f.setCar_img(this.getCar_img());
		f.setCar_name(this.getCar_name());
		f.setSex(this.getSex());
		f.setId(this.getUserid());
		f.setBirthday(this.getBirthday());
		f.setShutupState(this.getNotSpeaking());
		return f;
	}
}
