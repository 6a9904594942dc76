/*
 * Shows share targets for a traffic item and, depending on the ShareType extra, either shares at
 * once or first requests a share link from the server. Type 1 passes the title and content
 * straight to J_ShareUtil. Type 4 runs ShareNet and completes in dataCallBack on event 1200, and
 * type 14 runs GetServerUrlNet and completes on event 50001. Network results arrive as EventBus
 * events on the main thread, so the activity registers in onCreate and unregisters in onDestroy.
 * The shareTo field carries the clicked target from onClick to these callbacks, and every outcome
 * of the share itself closes the screen.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.ShareNet;
import com.belroria.roadleader.net.TrafficShareNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrafficShareActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = TrafficShareActivity.class.getSimpleName();
    private TextView text_screenshot;
    private Button btn_cancel;
    private Context context;
    private int ShareType;
    public static final int SHARE_TYPE_ROAD = 14;
    private String id;
    private String ids;
    private String u;
    private String videoID;
    /**
     * Written by the worker thread in initData and read on the main thread in dataCallBack;
     * volatile makes the finished write visible there.
     */
    private volatile Bitmap bitmap;
    private int mRt;
    private int shareFrom, shareTo;
    private String title;
    private String content;
    private LoadingDialog loadingDialog;
    private J_ShareUtil jShareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_traffic_share);
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(this);
        text_screenshot = (TextView) findViewById(R.id.text_screenshot);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        text_screenshot.setOnClickListener(this);
        findViewById(R.id.text_timeline).setOnClickListener(this);
        findViewById(R.id.text_friend).setOnClickListener(this);

        jShareUtil = J_ShareUtil.get();
        jShareUtil.init(getApplicationContext());
        // Completion, error and cancel all close the screen, so the user goes back to the caller
        // whatever the outcome.
        jShareUtil.setShareCallBack(new J_ShareUtil.ShareCallBack() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                finish();
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                finish();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                finish();
            }
        });

        initData();

    }

    private void initData() {

        // A missing extra defaults to 4. Types other than 1, 4 and 14 load nothing here, and for
        // them the friend and timeline buttons do nothing.
        ShareType = getIntent().getIntExtra("ShareType", 4);
        if (ShareType == 4) {
            id = getIntent().getStringExtra("id");
            u = getIntent().getStringExtra("u");
            final String imageUrl = getIntent().getStringExtra("imageUrl");
            title = getIntent().getStringExtra("title");
            content = getIntent().getStringExtra("content");

            // The image is fetched on a worker thread while the screen is being created.
            new Thread() {
                @Override
                public void run() {
                    bitmap = BitmapUtil.getBitMap(imageUrl);
                }
            }.start();
        } else if (ShareType == 1 || ShareType == SHARE_TYPE_ROAD) {
            title = getIntent().getStringExtra("title");
            content = getIntent().getStringExtra("content");
        }

    }

    @Override
    public void onClick(View v) {
        // The clicked view id is stored first so later event callbacks know the target:
        // text_timeline goes to share_CircleFriend, and any other id goes to share_WxFriend.
        shareTo = v.getId();
        switch (v.getId()) {
            case R.id.text_friend:
                shareFrom = 2;
                if (ShareType == 1) {
                    jShareUtil.share_WxFriend(this, title, content, null, null, 1);
                } else if (ShareType == 4) {
                    share();
                } else if (ShareType == SHARE_TYPE_ROAD) {
                    new GetServerUrlNet(SHARE_TYPE_ROAD, RoadApplication.getInstance().mUser.getUid()).execute(true);

                }
                break;
            case R.id.text_timeline:
                shareFrom = 1;
                if (ShareType == 1) {
                    jShareUtil.share_CircleFriend(this, title, content, null, null, 1);
                } else if (ShareType == 4) {
                    share();
                } else if (ShareType == SHARE_TYPE_ROAD) {
                    loadingDialog.show();
                    new GetServerUrlNet(SHARE_TYPE_ROAD, RoadApplication.getInstance().mUser.getUid()).execute(true);
                }
                break;
            case R.id.text_screenshot:
                Intent intent = new Intent();
                // The screenshot choice returns action=screenshot to the caller instead of
                // sharing.
                intent.putExtra("action", "screenshot");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void share() {
        loadingDialog.show();
        new ShareNet(id, RoadApplication.getInstance().mUser.getUid(), u).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {

        switch (baseEvent.getEventId()) {
            case 1080:
                // The url in this event is forwarded to TrafficShareNet together with videoID when
                // one is set, otherwise together with ids.
                String url = (String) baseEvent.getObject();
                if (videoID == null) {
                    new TrafficShareNet(url, mRt, shareTo, ids).execute(true);
                } else {
                    new TrafficShareNet(url, mRt, shareTo, videoID).execute(true);
                }
                break;

            // 1200 is the share link from ShareNet and completes the type 4 flow; the bitmap may
            // be null if the image could not be loaded or has not loaded yet.
            case 1200:
                loadingDialog.dismiss();
                String shareUrl = (String) baseEvent.getObject();
                if (shareTo == R.id.text_timeline) {
                    jShareUtil.share_CircleFriend(this, title, content, shareUrl, bitmap, 4);
                } else {
                    jShareUtil.share_WxFriend(this, title, content, shareUrl, bitmap, 4);
                }
                break;
            // Events 1081, 1201 and 50002 end a request by hiding the loading dialog; only 1201
            // also tells the user that the request failed.
            case 1081:
                loadingDialog.dismiss();
                break;

            case 1201:
                loadingDialog.dismiss();
                ToastUtils.showStringToast(context, "分享请求失败");
                break;

            // Carries the road share url from GetServerUrlNet for type 14. The bitmap is loaded
            // only for type 4 in initData, so it is null here unless it was set elsewhere.
            case 50001: {//请求路况的地址
                loadingDialog.dismiss();
                String url_share = (String) baseEvent.getObject();
                if (shareTo == R.id.text_timeline) {
                    jShareUtil.share_CircleFriend(this, title, content, url_share, bitmap, 4);
                } else {
                    jShareUtil.share_WxFriend(this, title, content, url_share, bitmap, 4);
                }
            }
            break;

            case 50002: {//获取分享路况的地址失败
                loadingDialog.dismiss();

            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
