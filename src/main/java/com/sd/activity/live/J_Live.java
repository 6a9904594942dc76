/*
 * Screen that starts a broadcast. It asks for one location fix at start and keeps the coordinates.
 * The start button sends a create request with the title, the type and that address. For video,
 * the camera preview streams to the returned live_url, and the same button then ends the
 * broadcast. For audio, it opens J_LiveRoom for the new room and closes itself when that returns.
 * Once a room exists, onDestroy always asks the server to close it.
 */
package com.sd.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.amap.api.maps.model.LatLng;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Address;
import com.sd.bean.J_Room;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_CloseLTSProtocol;
import com.sd.http.protocol.J_CreateLTSProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.util.J_LiveUtil;
import com.sd.util.J_LocationUtil;
import com.belroria.rooodad.R;

/**
 * 开直播："isvideo" 为 true 时是视频直播（摄像头预览并推流到服务器给的 live_url），否则是语音直播间。
 * 以当前位置和标题创建直播间；语音直播进入自己的直播间，返回后关闭直播；视频直播点结束关闭。
 */
public class J_Live extends J_BaseAppCompatFragmentActivity implements View.OnClickListener,
        J_LocationUtil.OnLocationListener, J_LiveUtil.OnCameraCallback {

    /**
     * Request code for the audio room; any result for it ends this screen.
     */
    static final int REQUEST_ROOM = 1;

    boolean isVideo;
    EditText vTitle;
    Button vStart;
    /**
     * Filled in by onLocation. If start is pressed before a fix arrives, the room is sent with
     * whatever this address still holds.
     */
    J_Address mJ_address = new J_Address();
    J_Room mJ_room;
    J_Usr mJ_usr;
    J_LiveUtil mJ_liveUtil;
    /**
     * Set once the server has created the room. After that the start button finishes the screen,
     * and onDestroy closes the room.
     */
    boolean isLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_live);
        supprotToolbar();
        isVideo = getIntent().getBooleanExtra("isvideo", false);
        setTitle(isVideo ? "视频直播" : "语音直播");
        mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        vTitle = (EditText) findViewById(R.id.live_title);
        vStart = (Button) findViewById(R.id.live_start);
        vStart.setOnClickListener(this);
        SurfaceView vPreview = (SurfaceView) findViewById(R.id.live_preview);
        if (isVideo) {
            mJ_liveUtil = new J_LiveUtil();
            mJ_liveUtil.init(vPreview);
        } else {
            vPreview.setVisibility(View.GONE);
        }
        J_LocationUtil.get().addListener(this, this);
        J_LocationUtil.get().startOnce();
    }

    @Override
    public void onLocation(LatLng latLng) {
        mJ_address.setLatitude(String.valueOf(latLng.latitude));
        mJ_address.setLongitude(String.valueOf(latLng.longitude));
    }

    @Override
    public void onClick(View v) {
        // While live the button means end, so it only finishes; onDestroy does the closing.
        if (isLive) {
            finishSelf();
            return;
        }
        String title = vTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入直播标题");
            return;
        }
        J_Room room = new J_Room();
        room.setTitle(title);
        // The type is sent as the string form of the J_Room.Type constant.
        room.setIs_video(String.valueOf(isVideo ? J_Room.Type.VIDEO : J_Room.Type.ZJB));
        room.setJ_address(mJ_address);
        J_ClientApi.get().makeRequest(new J_CreateLTSProtocol(room).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_CreateLTSProtocol) {
            mJ_room = ((J_CreateLTSProtocol) protocol).getResponse();
            isLive = true;
            if (isVideo) {
                mJ_liveUtil.start(mJ_room.getLive_url(), true);
                vTitle.setEnabled(false);
                vStart.setText("结束直播");
            } else {
                startActivityForResult(new Intent(this, J_LiveRoom.class).putExtra("roomid", mJ_room.getId()), REQUEST_ROOM);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ROOM) {
            finishSelf();
        }
    }

    @Override
    public void onCameraFailed(final Exception e) {
        // The callback may arrive on another thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("无法打开摄像头");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera resume and pause are forwarded only while broadcasting.
        if (isLive && mJ_liveUtil != null) {
            mJ_liveUtil.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (isLive && mJ_liveUtil != null) {
            mJ_liveUtil.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location listener is removed first, so no fix arrives after the screen is gone.
        J_LocationUtil.get().remove(this);
        if (mJ_liveUtil != null) {
            mJ_liveUtil.onDestroy();
        }
        // The close request is built without this activity's tag and with progress(false), so the
        // base onDestroy that runs next does not cancel it by tag; its reply is ignored.
        if (isLive) {
            // 关闭自己的直播间
            J_ClientApi.get().progress(false).makeRequest(new J_CloseLTSProtocol(mJ_usr.getId()), new J_Callback<Object>() {
                @Override
                public <T> void onSuccess(J_IProtocol protocol, String resp) {
                }

                @Override
                public <T> void onFailed(J_IProtocol protocol, Exception e) {
                }
            }, J_ClientApi.ProtocolType.TEXT);
        }
        super.onDestroy();
    }
}
