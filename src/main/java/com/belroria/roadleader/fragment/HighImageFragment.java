/*
 * Shows a grid of pictures. The pictures come either from high-resolution entries passed in the
 * fragment arguments or from results that arrive over EventBus after a network request. initData
 * records the request mode in status and starts a HighPmListNet or a TrafficNet request, chosen by
 * highTagEvent.isTag(). getPicData then reads status to decide whether to replace, reload or
 * append the list. Pull-to-refresh sends a REFRESH request, and a drag on the grid hides or shows
 * a bottom bar owned by the host activity. The EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.ShowLargePicActivity;
import com.belroria.roadleader.adapter.ImageAdapter;
import com.belroria.roadleader.bean.HighTagEvent;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.HighPmListNet;
import com.belroria.roadleader.net.TrafficNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.GridViewWithHeaderAndFooter;
import com.belroria.roadleader.view.LoadingDialog;

import in.srain.cube.sub.ptr.PtrClassicFrameLayout;
import in.srain.cube.sub.ptr.PtrDefaultHandler;
import in.srain.cube.sub.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighImageFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {
	private static final String TAG = HighImageFragment.class.getSimpleName();
	private Context mContext;
	private ImageAdapter imageAdapter;
	private List<PicVideoEntity> trafficPicList;
	private ArrayList<HighResEntity> resEntities;
	private GridViewWithHeaderAndFooter gridView;
	private LoadingDialog loadingDialog;
	private User user;
	private View layout_bottom;
	private PtrClassicFrameLayout mPtrFrame;
	private static final int INIT = 0;
	private static final int REFRESH = 1;
	private static final int LOAD = 2;
	/**
	 * True until the first touch event of a gesture seeds lastY; ACTION_UP sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Mode of the most recent initData call; getPicData reads it to choose how to apply an
	 * incoming result.
	 */
	private int status;
	/**
	 * Y of the last touch point that counted as a move, in view pixels.
	 */
	private float lastY;
	/**
	 * Parameters for the network request in initData; read from the arguments in onCreateView or
	 * replaced through setHighTagEvent.
	 */
	HighTagEvent highTagEvent;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_pic_list, null);
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_view);
		// Looked up in the activity's layout, not in this fragment's view, so hiding it hides the
		// activity's bottom bar.
		layout_bottom =getActivity().findViewById(R.id.rl_bottom);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Every pull-to-refresh shows the bottom bar again before reloading.
				if (layout_bottom.getVisibility() != View.VISIBLE) {
					layout_bottom.setVisibility(View.VISIBLE);
				}
				initData(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh may start only when the grid cannot scroll further up, that is, when it
				// is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
			}
		});
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);
		user = RoadApplication.getInstance().mUser;

		// getArguments() must be non-null here. "entity" holds an optional preloaded list and
		// "event" holds the request parameters.
		resEntities = (ArrayList<HighResEntity>) getArguments().getSerializable("entity");
		highTagEvent = (HighTagEvent) getArguments().getSerializable("event");
		// With a non-empty preloaded list, no request is sent and the converted entries are shown
		// at once.
		if (resEntities != null && resEntities.size() > 0) {
			changeData(resEntities);
			imageAdapter = new ImageAdapter(trafficPicList, mContext);
			gridView.setAdapter(imageAdapter);
		} else {
			// Otherwise the grid has no adapter until getPicData receives the INIT result.
			initData(INIT);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, ShowLargePicActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("location", GPSHelper.getGPSString(user.getSearchGps()));
		// Passes the whole list together with the tapped position, so the full-size viewer can
		// page through it.
		intent.putParcelableArrayListExtra("trafficPicList", (ArrayList<? extends Parcelable>) trafficPicList);
		startActivity(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getPicData(BaseEvent baseEvent) {
		// 4001 / 4002: picture list loaded / failed
		if (baseEvent.getEventId() == 4001) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// status holds whatever the last initData call set, so a reply is applied under the
			// most recent mode.
			switch (status) {
				case INIT:
					trafficPicList = (List<PicVideoEntity>) baseEvent.getObject();
					imageAdapter = new ImageAdapter(trafficPicList, mContext);
					gridView.setAdapter(imageAdapter);
					break;
				case REFRESH:
					trafficPicList = (List<PicVideoEntity>) baseEvent.getObject();
					// On an empty refresh result the adapter is not reloaded and keeps the items
					// it already had.
					if (trafficPicList == null || trafficPicList.size() == 0) {
						ToastUtils.showStringToast(mContext, getResources().getString(R.string.toast_refresh_no_data));
						mPtrFrame.refreshComplete();
					} else {
						// REFRESH creates imageAdapter if neither INIT nor the arguments supplied
						// data.
						if (imageAdapter == null) {
							imageAdapter = new ImageAdapter(trafficPicList, mContext);
							gridView.setAdapter(imageAdapter);
						} else {
							imageAdapter.reloadData(trafficPicList);
						}
						imageAdapter.notifyDataSetChanged();
						// refreshComplete is called on each REFRESH outcome to close the pull-down
						// header.
						mPtrFrame.refreshComplete();
					}
					break;
				case LOAD:
					List<PicVideoEntity> addList = (List<PicVideoEntity>) baseEvent.getObject();
					if (addList == null || addList.size() <= 0) {
						ToastUtils.showStringToast(mContext, getResources().getString(R.string.toast_load_no_data));
					} else {
						// addData's return value becomes trafficPicList, so taps and getMaxDis
						// also see the appended items.
						trafficPicList = imageAdapter.addData(addList);
						imageAdapter.notifyDataSetChanged();
					}
					break;
			}
		} else if (baseEvent.getEventId() == 4002) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A failure leaves the current list and adapter untouched.
			switch (status) {
				case INIT:
					ToastUtils.showStringToast(mContext, getString(R.string.toast_get_data_fail));
					break;
				case REFRESH:
					ToastUtils.showStringToast(mContext, getString(R.string.toast_refresh_fail));
					mPtrFrame.refreshComplete();
					break;
				case LOAD:
					ToastUtils.showStringToast(mContext, getString(R.string.toast_get_data_fail));
					break;
			}
		}else if (baseEvent.getEventId()==1051){
			// 1051 / 1052: high-resolution list loaded / failed
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// This result replaces the list whatever status is, and each time a new adapter is
			// built.
			ArrayList<HighResEntity> highList= (ArrayList<HighResEntity>) baseEvent.getObject();
			changeData(highList);
			imageAdapter = new ImageAdapter(trafficPicList, mContext);
			gridView.setAdapter(imageAdapter);
			mPtrFrame.refreshComplete();
		}else if (baseEvent.getEventId()==1052){
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ToastUtils.showStringToast(mContext, getString(R.string.toast_get_data_fail));
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Converts each HighResEntity into a PicVideoEntity in the same order and copies dis
	 * separately. Null input leaves trafficPicList as it was, and an empty list yields an empty
	 * list.
	 */
	private void changeData(ArrayList<HighResEntity> highList) {
		if (highList!=null){
			trafficPicList=new ArrayList<>();
			for (HighResEntity highResEntity:highList){
				PicVideoEntity picVideoEntity=new PicVideoEntity(highResEntity.getTime(),
						highResEntity.getGps(),highResEntity.getLocation(),highResEntity.getU(),
						highResEntity.getTu());
				picVideoEntity.setDis(highResEntity.getDis());
				trafficPicList.add(picVideoEntity);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initData(int status) {
		// status is stored before the network check, so both the later event and the no-network
		// branch see the current mode.
		this.status = status;
		if (CommonUtils.hasNetWork(mContext)) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.show();
			// Tag events request HighPmListNet with the event's gps. Other events request
			// TrafficNet with a one-element code list and the start and end gps.
			if (highTagEvent.isTag()){
				HighPmListNet pmListNet = new HighPmListNet(user.getUid(), 1, highTagEvent.getGps(), 1,"", null, 3);
				pmListNet.execute(true);
			}else {
				ArrayList<String> codeList=new ArrayList<>();
				codeList.add(highTagEvent.getCode());
				TrafficNet trafficNet=new TrafficNet(user.getUid(),codeList,highTagEvent.getStartGps(),
						highTagEvent.getEndGps(),1);
				trafficNet.execute(true);
			}
		} else {
			ToastUtils.showStringToast(mContext, getString(R.string.toast_no_network));
			// Without a network no request is sent, and only a REFRESH has an open header to
			// close.
			if (status == REFRESH) {
				mPtrFrame.refreshComplete();
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Parses each item's time with DateUtil.getLong, keeps the smallest and formats it. For
	 * example, 500, 300 and 800 give 300; a null or empty list returns "".
	 */
	private String getltime() {
		String ltime = "";
		if (trafficPicList != null && trafficPicList.size() > 0) {
			long min = Long.MAX_VALUE;
			long temp;
			for (PicVideoEntity picVideoEntity : trafficPicList) {
				temp = DateUtil.getLong(picVideoEntity.getTime());
				if (min > temp) {
					min = temp;
				}
			}
			ltime = DateUtil.getRefreshTime(min);
		}
		return ltime;
	}

	/**
	 * Returns the dis of the last item, which is the largest only if the list is ordered by
	 * increasing distance; 0 when the list is null or empty.
	 */
	public float getMaxDis() {
		float dis = 0;
		if (trafficPicList != null && trafficPicList.size() > 0) {
			dis=trafficPicList.get(trafficPicList.size()-1).getDis();
		}
		return dis;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Seeds lastY from the first event seen after isFirst was set, so the first MOVE compares
		// with a point from the same gesture.
		if (isFirst) {
			lastY = event.getY();
			isFirst = false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				// Moves smaller than 50 px are ignored without updating lastY, so slow drags add
				// up. For example, from lastY 200, a move to 230 is skipped, while a move to 260
				// counts as a downward drag and sets lastY to 260.
				if (Math.abs(moveY - lastY) < 50) {
					break;
				}
				// A finger moving up hides the bar; a finger moving down shows it.
				if (moveY < lastY) {
					if (layout_bottom.getVisibility() != View.INVISIBLE) {
						layout_bottom.setVisibility(View.INVISIBLE);
					}
				} else {
					if (layout_bottom.getVisibility() != View.VISIBLE) {
						layout_bottom.setVisibility(View.VISIBLE);
					}
				}
				lastY = moveY;
				break;
			case MotionEvent.ACTION_UP:
				lastY = event.getY();
				isFirst = true;
				break;
		}
		// Returns false so the grid still scrolls and handles item clicks.
		return false;
	}

	/**
	 * onCreateView assigns highTagEvent from the arguments, so a value set before it runs is
	 * overwritten.
	 */
	public void setHighTagEvent(HighTagEvent highTagEvent) {
		this.highTagEvent = highTagEvent;
	}
}
