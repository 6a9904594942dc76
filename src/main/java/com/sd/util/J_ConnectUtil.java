/*
 * Uploads the signed-in user's position once a minute while started. start schedules run on a
 * Handler a minute later and asks the location helper for a one-shot fix. Each fix arrives in
 * onLocation, which writes it into the shared address object. Each run sends that address,
 * requests a fresh fix and reposts itself. stop removes both the location listener and any pending
 * run.
 */
package com.sd.util;

import android.os.Handler;

import com.J_CustomeApplication;
import com.amap.api.maps.model.LatLng;
import com.sd.bean.J_Address;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_PositionUploadProtocol;

public class J_ConnectUtil implements Runnable,J_Callback<Object>,J_LocationUtil.OnLocationListener{
	static J_ConnectUtil util=new J_ConnectUtil();
	Handler mHandler=new Handler();
	
	private J_ConnectUtil(){
		
	}
	
	public static J_ConnectUtil get(){
		if(util==null){
			util=new J_ConnectUtil();
		}
		return util;
	}
	
	J_Address mJAddress=new J_Address();
	
	public void start(J_Address j_address){
		if(mHandler!=null){
			mHandler.postDelayed(this, 60*1000);
		}
		J_LocationUtil.get().addListener(this, this);
		J_LocationUtil.get().startOnce();//一次定位
	}
	
	public void stop(){
		J_LocationUtil.get().remove(this);
		
		mHandler.removeCallbacks(this);
	}
	
	public void setJAddress(J_Address JAddress) {
		this.mJAddress = JAddress;
	}
	
	@Override
	public void run() {
		// Returning here skips the repost below, so the minute cycle ends until start is called
		// again.
		if(mJAddress==null) return;
		if(getJ_Usr()==null) return;
		
		J_ClientApi.get()
         .progress(false)
         .makeRequest(new J_PositionUploadProtocol(mJAddress).tag(this), this, J_ClientApi.ProtocolType.TEXT);
		
		J_LocationUtil.get().startOnce();//一次定位
		
		mHandler.postDelayed(this, 60*1000);
	}
	
	@Override
	public <T> void onSuccess(J_IProtocol protocol, String response) {
		
	}	
	
	@Override
	public <T> void onFailed(J_IProtocol protocol, Exception e) {
		
	}

	@Override
	public void onLocation(LatLng latLng) {
		if(mJAddress!=null) {
			mJAddress.setLatitude(String.valueOf(latLng.latitude));
			mJAddress.setLongitude(String.valueOf(latLng.longitude));
		}
	}

	/**
	 * Looks up the object the application stores under the J_Usr class name and returns it only if
	 * it is a J_Usr, otherwise null.
	 */
	public J_Usr getJ_Usr() {
		J_Usr user=null;
		J_CustomeApplication application=J_CustomeApplication.get();
		if(application==null) return user;
		
		Object obj= application.get(J_Usr.class.getName());
		if(obj==null) return user;
		
		if(obj instanceof J_Usr) user=(J_Usr) obj;
		
		return user;
	}
	
}
