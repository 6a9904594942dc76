/*
 * Menu screen for road-condition actions: a photo report, live video, a return to the caller in
 * interaction mode, and closing. The photo report is a chain of asynchronous steps joined by
 * EventBus events handled in onPublishPic. GetConfigNet reports whether the feature is on; the
 * camera then writes to takePhotoFile, and onActivityResult requests a server address with
 * GetServerUrlNet. On success the photo is scaled, rewritten and uploaded by PublishNet.
 * takePhotoFile's path is kept in the saved state, so it survives if the activity is recreated
 * while the camera is open.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.J_CustomeApplication;
import com.sd.activity.live.J_Live;
import com.sd.util.J_ToastUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetConfigNet;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.PublishNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StorageUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 系统菜单“路况”界面
 *
 */
public class MenuTrafficActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = MenuTrafficActivity.class.getSimpleName();
    /**
     * Sent back with setResult when the phone entry is tapped by a logged-in user, and the screen
     * then closes.
     */
    public static final int RESULT_INTERAC = 11; // 交互模式
    private LinearLayout li_traffic_photo;
    private LinearLayout li_traffic_live;
    private LinearLayout li_traffic_phone;
    private RelativeLayout rl_hide;
    private ImageView back;
    private Context mContext;
    /**
     * The file the camera writes into; it is compressed and uploaded once the server address
     * arrives.
     */
    private File takePhotoFile;
    /**
     * Shown after a photo is taken, and dismissed on publish success, publish failure, or failure
     * to get the server address.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read once in onCreate; its uid and search GPS are sent with the upload.
     */
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach onPublishPic only while
        // the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_menu_center);
        user = RoadApplication.getInstance().mUser;
        mContext = this;
        // Restores the photo path written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("takePhotoFile") != null) {
            takePhotoFile = new File(savedInstanceState.getString("takePhotoFile"));
        }
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        li_traffic_photo = (LinearLayout) findViewById(R.id.li_traffic_photo);
        li_traffic_live = (LinearLayout) findViewById(R.id.li_traffic_live);
        li_traffic_phone = (LinearLayout) findViewById(R.id.li_traffic_phone);
        rl_hide = (RelativeLayout) findViewById(R.id.rl_hide);
        back = (ImageView) findViewById(R.id.back);
        initListener();
    }

    /**
     * 初始化Listener
     */
    private void initListener() {
        li_traffic_photo.setOnClickListener(this);
        li_traffic_live.setOnClickListener(this);
        li_traffic_phone.setOnClickListener(this);
        findViewById(R.id.menuCenter_gas).setOnClickListener(this);
        back.setOnClickListener(this);
        rl_hide.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takePhotoFile != null) {
            outState.putString("takePhotoFile", takePhotoFile.getPath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑 EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the hidden area or the back icon both close the screen.
            case R.id.rl_hide:
            case R.id.back:
                finish();
                break;
            case R.id.li_traffic_photo:
                // Logged-out users get a toast; otherwise the config request starts the photo
                // chain, and its reply arrives as event 7060 or 7061.
                if(!J_CustomeApplication.get().isLogin()){
                    J_ToastUtil.get().showToast(mContext, getString(R.string.j_login_first));
                }else{
                    new GetConfigNet().execute(true);
                }

                break;
            case R.id.li_traffic_phone:
                if(!J_CustomeApplication.get().isLogin()){
                    J_ToastUtil.get().showToast(mContext, getString(R.string.j_login_first));
                } else {
                    setResult(RESULT_INTERAC);
                    finish();
                }
                break;
            case R.id.li_traffic_live:
                goToLive(false);
                break;
            default:
                break;
        }
    }

    /**
     * The extra is the inverse of the argument: the only call passes false, so "isvideo" is true.
     */
    void goToLive(boolean isVioce) {
        if(!J_CustomeApplication.get().isLogin()){
            J_ToastUtil.get().showToast(mContext, getString(R.string.j_login_first));
        } else {
            startActivity(new Intent(mContext, J_Live.class).putExtra("isvideo", !isVioce));
        }
    }

    /**
     * EventBus 优先级数字越大优先级越高
     *
     * @param baseEvent 事件对象
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onPublishPic(BaseEvent baseEvent) {
        // Priority 100 orders this subscriber ahead of lower-priority subscribers for the same
        // event.
        if (baseEvent.getEventId() == 1070) {  // 发布成功
            ToastUtils.showLongToast(mContext, getString(R.string.publish_success));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else if (baseEvent.getEventId() == 1080) {
            // 获取服务器地址成功
            String url = (String) baseEvent.getObject();
            Bitmap bitMap = null;
            try {
                // Scales the photo with the bounds 960 and 640, then writes it back over the same
                // path. If the file is missing this is only logged, and the upload below still
                // goes ahead with the file as it is.
                bitMap = BitmapUtil.ratio(takePhotoFile.getPath(), 960f, 640f);
                BitmapUtil.storeImage(bitMap, takePhotoFile.getPath());
            } catch (FileNotFoundException e) {
                LogUtils.e(TAG, "Compress user take picture Exception!", e);
            } finally {
                // The scaled bitmap is recycled whether or not storing it succeeded.
                if (bitMap != null)
                    bitMap.recycle();
            }

            // Uploads with type 1, the user's GPS string, the photo file and the server address
            // from the event.
            new PublishNet(user.getUid(),
                    1, GPSHelper.getGPSString(user.getSearchGps()), takePhotoFile, url)
                    .execute(true);
        } else if (baseEvent.getEventId() == 1081 || baseEvent.getEventId() == 1071) {
            // 获取服务器地址失败
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Both failure events get the same dialog; Retry asks for the server address again
            // with the same argument as onActivityResult.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.j_tip)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new GetServerUrlNet(79).execute(true);
                        }
                    })
                    .create();
            // Only the message text differs between the two failure events.
            if (baseEvent.getEventId() == 1081) {
                alertDialog.setMessage(getString(R.string.get_server_fail));
            }
            if (baseEvent.getEventId() == 1071) {
                alertDialog.setMessage(getString(R.string.publish_fail));
            }

            alertDialog.show();
        } else if (baseEvent.getEventId() == 7060) {  //  获取配置成功
            Bundle bundle = (Bundle) baseEvent.getObject();
            // A switch value of 0 shows the server's description as a toast; any other value opens
            // the camera.
            int switcher = bundle.getInt("switch");
            String des = bundle.getString("des");
            if (switcher == 0) {  // 关闭功能
                ToastUtils.showLongToast(mContext, des);
            } else {
                // 开启功能
                if (FileUtils.isExternalStorageAvailable()) {
                    // The fixed name temp.jpg means each capture replaces the last. The old file
                    // is deleted and an empty one is created for the camera.
                    takePhotoFile = new File(StorageUtil.getExternalFilesDir(this), "temp" + ".jpg");
                    takePhotoFile.delete();
                    if (!takePhotoFile.exists()) {
                        try {
                            takePhotoFile.createNewFile();
                        } catch (IOException e) {
                            LogUtils.printStackTrace(e);
                            ToastUtils.showStringToast(this, getString(R.string.capture_error));
                        }
                    }
                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用照相功能
                    // Because EXTRA_OUTPUT is given, the photo is read later from takePhotoFile
                    // rather than from the result intent.
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile)); // 保存至文件
                    startActivityForResult(takePicIntent, Local.TAKE_PIC);
                } else {  // 未检测到SD
                    ToastUtils.showStringToast(this, getString(R.string.capture_sd));
                }
                //判断路径是否存在
                File savePath = new File(StorageUtil.getExternalFilesDir(this));
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
            }
        } else if (baseEvent.getEventId() == 7061) { // 获取配置接口失败
            ToastUtils.showStringToast(this, "功能升级中，敬请期待");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 照相回调
        if (requestCode == Local.TAKE_PIC) {
            // Any result other than cancel continues, with no check of the data intent.
            if (resultCode != RESULT_CANCELED) {
                // Without a network the chain stops here, and the captured file is left unused.
                if (CommonUtils.hasNetWork(this)) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    new GetServerUrlNet(79).execute(true);
                } else {
                    ToastUtils.showStringToast(this, getString(R.string.toast_no_network));
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }
}
