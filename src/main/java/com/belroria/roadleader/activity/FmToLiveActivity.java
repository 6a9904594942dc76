/*
 * Sets up and starts a live broadcast. The user picks a mode their account flags allow (radio,
 * video or audio), picks a cover image from the gallery, enters a topic and ticks the agreement
 * box. Every network class runs asynchronously and reports back as an EventBus event handled in
 * dataCallBack, which chains the steps. A picked image fetches an upload server address if none is
 * cached, then uploads the file and keeps the returned URL in dataUrl. Starting goes straight to
 * ChangeFmStateNet for radio, or through GetPushStreamNet and then AnchorOpenNet for video and
 * audio. Success stores the returned FMBean on the user and closes this screen.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.PublicPicAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.HostPicEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.AnchorOpenNet;
import com.belroria.roadleader.net.ChangeFmStateNet;
import com.belroria.roadleader.net.GetPushStreamNet;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.HostPicListNet;
import com.belroria.roadleader.net.UpLoadFileNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.IntentUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.MediaStoreUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmToLiveActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = FmToLiveActivity.class.getSimpleName();
	private ImageView iv_back,iv_fm,iv_video,iv_voice,iv_fm_select,iv_video_select,iv_voice_select;
	private TextView tv_site,tv_protocol,tv_to_live,tv_tip;
	private EditText et_topic;
	private SimpleDraweeView icon_cover;
	private LinearLayout ll_fm,ll_video,ll_voice;
	private CheckBox checkBox;
	private Context mContext;
	/**
	 * dataUrl is the cover URL. It is filled from the first album picture on load (7076) and
	 * replaced by each successful upload (1072). openRoom refuses video or audio while it is
	 * empty.
	 */
	private String userid,liveUrl,topic,dataUrl;
	/**
	 * initView overwrites this from the account flags. If fm_type is not 0 and neither video nor
	 * audio is allowed, it keeps 1 and no option is highlighted.
	 */
	private int type = 1;// 直播类型: 0-电台 1-视频 2-音频;
	private static final int PHOTO = 100;
	private MyGridView myGridView;
	/**
	 * The grid's click handler compares the tapped position with this list's size to detect the
	 * trailing tile that opens the gallery.
	 */
	private List<Uri> mImgList;
	/**
	 * Collects the returned URL of every successful upload, in upload order.
	 */
	private ArrayList<String>imgList;
	private PublicPicAdapter publicPicAdapter;
	private LoadingDialog loadingDialog;
	private User user;
	/**
	 * Cached after the first 1080 event, so later image picks upload directly without asking for
	 * the server address again.
	 */
	private String urlUpload;
	/**
	 * The last picked image. The 1080 handler uploads it once the server address arrives, and
	 * skips the upload while it is null.
	 */
	private File file;
	private int fmid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fm_live);
		// Registration comes before any request is sent, so replies posted to the main thread
		// reach dataCallBack.
		EventBus.getDefault().register(this);
		mContext = this;
		user = RoadApplication.getInstance().mUser;
		userid = user.getUid();
		LatLng latLng = user.getLocatedCityGPS();
		if(latLng==null){
			user.getInitLatLon();
		}
		initView();
		mImgList = new ArrayList<Uri>();
		imgList = new ArrayList<>();
		// Without a network loadingDialog stays null. The null checks elsewhere, including in
		// onActivityResult, then silently skip showing or dismissing it.
		if (CommonUtils.hasNetWork(this)) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			// Reads the album under the same key string that uploads use, so a cover uploaded
			// earlier can prefill dataUrl; the reply arrives as 7076 or 7077.
			new HostPicListNet(12,"fm_anchtor_startAlbum_"+user.getUid(),6).execute(true);
		}else{
			ToastUtils.showStringToast(this,getString(R.string.toast_no_network));
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		// Created after initView because myGridView is only looked up there.
		publicPicAdapter = new PublicPicAdapter(mImgList, mContext);
		myGridView.setAdapter(publicPicAdapter);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_site = (TextView) findViewById(R.id.tv_site);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_to_live = (TextView) findViewById(R.id.tv_to_live);
		et_topic = (EditText) findViewById(R.id.et_topic);
		icon_cover = (SimpleDraweeView) findViewById(R.id.icon_cover);
		myGridView = (MyGridView) findViewById(R.id.grid_view);

		checkBox = (CheckBox) findViewById(R.id.check_box);
		ll_fm = (LinearLayout) findViewById(R.id.ll_fm);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		
		iv_fm = (ImageView) findViewById(R.id.iv_fm);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		
		iv_fm_select = (ImageView) findViewById(R.id.iv_fm_select);
		iv_video_select = (ImageView) findViewById(R.id.iv_video_select);
		iv_voice_select = (ImageView) findViewById(R.id.iv_voice_select);
		
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		
		// Picks the initial mode. fm_type 0 selects radio and disables video and audio. Any other
		// value disables radio, then prefers video when fm_canvideo is 1 (audio stays enabled only
		// if fm_canaudio is not 0), else audio when fm_canaudio is 1.
		if(user.getFm_type()==0){
			// 能申请电台
			setSelect();
			iv_video.setImageResource(R.drawable.icon_video_disable);
			ll_video.setEnabled(false);
			iv_voice.setImageResource(R.drawable.icon_audio_disable);
			ll_voice.setEnabled(false);
			iv_fm.setSelected(true);
			iv_fm_select.setVisibility(View.VISIBLE);
			type = 0;
		}else{// 不能申请电台
			if(user.getFm_canvideo()==1){// 能申请视频
				setSelect();
				iv_fm.setImageResource(R.drawable.icon_fm_disable);
				ll_fm.setEnabled(false);
				if(user.getFm_canaudio()==0){// 不能申请音频
					iv_voice.setImageResource(R.drawable.icon_audio_disable);
					ll_voice.setEnabled(false);
				}
				iv_video.setSelected(true);
				iv_video_select.setVisibility(View.VISIBLE);
				type = 1;
			}else if(user.getFm_canaudio()==1){// 能申请音频
				// 不能申请视频
				setSelect();
				iv_video.setImageResource(R.drawable.icon_video_disable);
				ll_video.setEnabled(false);
				iv_fm.setImageResource(R.drawable.icon_fm_disable);
				ll_fm.setEnabled(false);
				iv_voice.setSelected(true);
				iv_voice_select.setVisibility(View.VISIBLE);
				type = 2;
			}
		}	

		iv_back.setOnClickListener(this);
		tv_to_live.setOnClickListener(this);
		icon_cover.setOnClickListener(this);
		ll_fm.setOnClickListener(this);
		ll_voice.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tile one past the last image reacts. With an empty list that is
				// position 0.
				if (position == getDataSize()) {
					Intent intent = IntentUtils.getSysGalleryIntent();
					if (IntentUtils.isValidIntent(intent, mContext)) {
						startActivityForResult(intent, PHOTO);
					} else {
						ToastUtils.showStringToast(mContext, R.string.newui_profile_error_open_sys_gallery);
						MobclickAgent.reportError(mContext, "Open system gallery exception and mobile model is " + Build.MODEL);
					}
				}
			}
		});

		tv_site.setText(user.getCity());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void dataCallBack(BaseEvent event) {
		switch (event.getEventId()) {
		case 1080:// 获取上传服务器地址成功
			urlUpload = (String) event.getObject();
			if(file!=null){
				new UpLoadFileNet(urlUpload,12,"fm_anchtor_startAlbum_"+user.getUid(), file,true,false).execute(true);
			}
			break;
		case 1081:// 获取上传服务器地址失败
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ToastUtils.showLongToast(mContext,getString(R.string.get_server_fail));
			break;
		case 1073:// 上传失败
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ToastUtils.showLongToast(mContext,getString(R.string.publish_fail));
			break;
		case 1072:// 上传成功
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The latest upload overrides any album prefill, so the cover sent when starting is
			// always the most recently uploaded one.
			dataUrl = (String) event.getObject();
			imgList.add(dataUrl);
			break;
		case 7076:// 获取封面图片列表成功
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			List<HostPicEntity> list = (List<HostPicEntity>) event.getObject();
			if(list != null && list.size()>0){
				// Only the first album entry is used as the cover. An empty or null list leaves
				// dataUrl and the hint text unchanged.
				dataUrl = list.get(0).getUrl();
				icon_cover.setImageURI(Uri.parse(dataUrl));
				tv_tip.setVisibility(View.GONE);
			}
			break;
		case 7077:// 获取封面图片列表失败
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			break;
		case 8149:// 获取推流地址成功
			liveUrl = (String) event.getObject();
			// The opening request takes topic and dataUrl, which openRoom checked and set before
			// asking for the stream address. liveUrl is only stored here.
			new AnchorOpenNet(userid, type, topic,dataUrl).execute(true);
			break;
		case 8150:// 获取推流地址失败
			ToastUtils.showLongToast(mContext,"获取直播地址失败");
			break;
		case 8088:// 开启直播成功
			Local.isLive=true;
			// Stored FM data is cleared before the new bean is attached to the user.
			FMDataDao.clearFM();
			List<FMBean> anchor_Lists = (List<FMBean>) event.getObject();
			if(anchor_Lists!=null&&anchor_Lists.size()>0){
				FMBean fmBean = anchor_Lists.get(0);
				fmBean.setFmLiveMode(0);
				user.setFmBean(fmBean);
				// Closes the main activity through AppManager before finishing this one, so both
				// leave the back stack together.
				AppManager.getAppManager().findFinishActivity(NewMainActivity.class);
				finish();
			}else{
				ToastUtils.showLongToast(mContext,"开启直播失败");
			}
			break;
		case 8089:// 开启直播失败
			ToastUtils.showLongToast(mContext,"开启直播失败");
			break;
		case 8137: {// 开启电台成功
			Local.isLive=true;
			List<FMBean> lists = (List<FMBean>) event.getObject();
			if(lists!=null&&lists.size()>0){
				FMBean fmBean = lists.get(0);
				// The radio path never requires a cover, so dataUrl may still be null when it is
				// copied onto the bean.
				fmBean.setCover(dataUrl);
				fmBean.setPersonalFMstatus(1);
				fmBean.setFmStyle(1);
				user.setFmBean(fmBean);
				AppManager.getAppManager().findFinishActivity(NewMainActivity.class);
				finish();
			}else{
				ToastUtils.showLongToast(mContext,"开启直播失败");
			}
			break;
		}
		case 8138:// 开启电台失败
			ToastUtils.showLongToast(mContext,"开启直播失败");
			break;
		}
	}
	
	private int getDataSize() {
		// Null-safe, returning 0 when the list is missing.
		return mImgList == null ? 0 : mImgList.size();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores results without data or a URI. The request code is checked before the image is
		// treated as a cover.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				if (requestCode == PHOTO) {
					icon_cover.setImageURI(uri);
					tv_tip.setVisibility(View.GONE);
					// Resolves the gallery URI to a file path so UpLoadFileNet can send it as a
					// File.
					String filepath = MediaStoreUtils.getPath(mContext, uri);
					file = new File(filepath);
					// On the first pick the server address is fetched, and the 1080 handler
					// uploads the file. Once the address is cached the upload starts directly.
					if(StringUtils.isEmpty(urlUpload)){
						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						new GetServerUrlNet(79).execute(true);
					}else if(file!=null){
						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						new UpLoadFileNet(urlUpload,12,"fm_anchtor_startAlbum_"+user.getUid(), file,true,false).execute(true);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops event delivery after the activity is gone, pairing the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.icon_cover:
			Intent intent = IntentUtils.getSysGalleryIntent();
			if (IntentUtils.isValidIntent(intent, mContext)) {
				startActivityForResult(intent, PHOTO);
			} else {
				ToastUtils.showStringToast(mContext, R.string.newui_profile_error_open_sys_gallery);
				MobclickAgent.reportError(mContext, "Open system gallery exception and mobile model is " + Build.MODEL);
			}
			break;
		case R.id.ll_fm:
			// Click handlers check the account flags again, matching initView. Video and audio
			// additionally need fm_type to be exactly 1.
			if(user.getFm_type()==0){
				setSelect();
				iv_fm.setSelected(true);
				iv_fm_select.setVisibility(View.VISIBLE);
				type = 0;
			}else{
				ToastUtils.showLongToast(mContext,"您不能开启电台直播");
			}
			break;
		case R.id.ll_video:
			if(user.getFm_type()==1&&user.getFm_canvideo()==1){
				setSelect();
				iv_video.setSelected(true);
				iv_video_select.setVisibility(View.VISIBLE);
				type = 1;
			}else{
				ToastUtils.showLongToast(mContext,"您不能开启视频直播");
			}
			break;
		case R.id.ll_voice:
			if(user.getFm_type()==1&&user.getFm_canaudio()==1){
				setSelect();
				iv_voice.setSelected(true);
				iv_voice_select.setVisibility(View.VISIBLE);
				type = 2;
			}else{
				ToastUtils.showLongToast(mContext,"您不能开启音频直播");
			}
			break;
		case R.id.tv_to_live:
			openRoom();
			break;
		}
	}
	
	/**
	 * Clears all three highlights so the caller can mark exactly one selected option.
	 */
	private void setSelect(){
		iv_fm.setSelected(false);
		iv_fm_select.setVisibility(View.GONE);
		iv_video.setSelected(false);
		iv_video_select.setVisibility(View.GONE);
		iv_voice.setSelected(false);
		iv_voice_select.setVisibility(View.GONE);
	}
	
	private void openRoom(){
		// Nothing starts until the agreement box is ticked.
		if (!checkBox.isChecked()) {
			ToastUtils.showLongToast(mContext,getString(R.string.check_tip));
		}else{
			topic = et_topic.getText().toString();
			// An empty topic falls back to the hint text, so a topic is always sent.
			if(StringUtils.isEmpty(topic)){
				topic = mContext.getString(R.string.fm_topic_hint);
			}
			// Radio starts with ChangeFmStateNet (reply 8137 or 8138). Video and audio need a
			// cover, then fetch a stream address (8149 or 8150), which leads to AnchorOpenNet
			// (8088 or 8089).
			if(type == 0){
				new ChangeFmStateNet(userid, 1, topic).execute(true);
			}else{
				if(StringUtils.isEmpty(dataUrl)){
					ToastUtils.showLongToast(mContext,"请上传封面图片");
				}else{
					new GetPushStreamNet(userid).execute(true);
				}
			}
		}
	}
	
}
