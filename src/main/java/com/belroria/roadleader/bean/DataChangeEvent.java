/*
 * Carries a loading status and an API identifier, both fixed at construction, plus optional result
 * lists for cars and for picture, video, traffic and user items. Each list is attached afterwards
 * through its setter and stays null until then. getMode splits events into two groups by comparing
 * the API identifier with CarTrafficNet.api. toString prints list sizes rather than contents.
 */
package com.belroria.roadleader.bean;

import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.net.CarTrafficNet;

import java.util.ArrayList;
import java.util.List;

public class DataChangeEvent {
	public static final int SUCCESS=1000;//成功
	public static final int WAITE=1010;//等待中
	public static final int LOAD=1011;//加载中
	public static final int CANCEL=1012;//取消
	public static final int ERROR=1013;//错误
	public static final int REMOVE=1014;//移除标记
	private String api;
	private int status;
	private ArrayList<ItemSmallCM> carList;
	private List<ItemMovie> picList;
	private List<ItemMovie> videoList;
	private List<ItemMovie> trafficList;
	private List<ItemMovie> userList;//用户数据

	public DataChangeEvent(int status,String api) {
		this.status=status;
		this.api=api;
	}
public int getMode(){
	// Returns 1 when api equals CarTrafficNet.api and 2 for any other value; a null api throws
	// NullPointerException because equals is called on it.
	return api.equals(CarTrafficNet.api)?1:2;
}
	public int getStatus() {
		return status;
	}

	public ArrayList<ItemSmallCM> getCarList() {
		return carList;
	}

	public void setCarList(ArrayList<ItemSmallCM> carList) {
		this.carList = carList;
	}

	public List<ItemMovie> getPicList() {
		return picList;
	}

	public void setPicList(List<ItemMovie> picList) {
		this.picList = picList;
	}

	public List<ItemMovie> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<ItemMovie> videoList) {
		this.videoList = videoList;
	}


	public List<ItemMovie> getTrafficList() {
		return trafficList;
	}

	public void setTrafficList(List<ItemMovie> trafficList) {
		this.trafficList = trafficList;
	}

	public List<ItemMovie> getUserList() {
		return userList;
	}

	public void setUserList(List<ItemMovie> userList) {
		this.userList = userList;
	}


	@Override
	public String toString() {
		// Lists that were never set print as null and the others as their size, e.g. carList=3.
		return "DataChangeEvent{" +
				"carList=" + (carList == null ? null : carList.size()) +
				", picList=" + (picList == null ? null : picList.size()) +
				", videoList=" + (videoList == null ? null : videoList.size()) +
				", trafficList=" + (trafficList == null ? null : trafficList.size()) +
				", status=" + status + '}';
	}
}
