/*
 * Splash screen that counts down five seconds, swaps in launch images, shows a guide on first run
 * and then hands off to the main screen. A Handler ticks the countdown once a second; the skip
 * controls cancel it, and both paths set isLoadReady and call goMain. goMain proceeds only when
 * isFirst is also true, which comes from the stored "First" flag or from the guide's go callback,
 * so the main screen opens only after both the countdown and the guide are done. All of this runs
 * only when SchemeUtils.isEmpty() is true; otherwise nothing here calls goMain.
 */
package com.sd.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_PushMessage;
import com.sd.util.J_FileUtils;
import com.sd.util.J_GuideUtil;
import com.sd.util.J_SharePreferenceUtil;
import com.sd.util.J_UpgradeUtil;
import com.sd.util.SchemeUtils;
import com.belroria.rooodad.R;

public abstract class J_Launcher extends J_BaseAppCompatFragmentActivity implements
        J_GuideUtil.OnCallback, J_UpgradeUtil.OnFailedCallback {


    /**
     * Set once the countdown ends or is skipped; it is one of the two conditions goMain waits on.
     */
    boolean isLoadReady = false;
    int[] drawables = new int[]{
            R.mipmap.ic_guide_01,
            R.mipmap.ic_guide_02,
            R.mipmap.ic_guide_03,
            R.mipmap.ic_guide_04,
            R.mipmap.ic_guide_05,
    };

    /**
     * Holds the stored "First" flag: false means the guide has not been shown yet, and goMain will
     * not proceed until go sets it.
     */
    boolean isFirst = true;

    TextView vJumpSplash;

    /**
     * Counts down from 5: the ticks at 0 to 4 seconds show 5, 4, 3, 2, 1, and the tick at 5
     * seconds, with the value now 0, marks loading ready and calls goMain.
     */
    int mDelayTime = 5;//倒计时时间
    public static final int HANDLER_WHAT_COUNT_DOWN_TIME = 0;


    /**
     * Created on the main thread's looper, so ticks run on the UI thread and can set the text.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WHAT_COUNT_DOWN_TIME:
                    if (mDelayTime > 0) {
                        vJumpSplash.setText(getResources().getString(R.string.jump_splash, mDelayTime));
                        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_COUNT_DOWN_TIME, 1000);
                        mDelayTime--;
                    } else {
                        isLoadReady = true;
                        goMain();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化开屏广告
     * 自行处理展示方式
     */
    public abstract void goAd();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_loading);
        if (SchemeUtils.isEmpty()) {
            isFirst = J_SharePreferenceUtil.get().getBoolean("First", false);

            // 获取跳过控件
            vJumpSplash = (TextView) findViewById(R.id.splash_jump);
            // Both skip controls remove the pending tick so the countdown cannot call goMain
            // again, then force loading ready.
            vJumpSplash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHandler.hasMessages(HANDLER_WHAT_COUNT_DOWN_TIME)) {
                        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_TIME);
                    }
                    isLoadReady = true;
                    goMain();
                }
            });

            findViewById(R.id.splash_goMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHandler.hasMessages(HANDLER_WHAT_COUNT_DOWN_TIME)) {
                        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_TIME);
                    }
                    isLoadReady = true;
                    goMain();
                }
            });

            // 开始倒计时
            mHandler.sendEmptyMessage(HANDLER_WHAT_COUNT_DOWN_TIME);

            //加载本地保存的启动图1
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Shows the launch image whose path is saved under "j_start" if its file
                        // exists; any exception is printed and the current image stays.
                        String img = (String) J_SharePreferenceUtil.get().get("j_start", "");
                        if (!TextUtils.isEmpty(img) && J_FileUtils.isExists(img)) {
                            SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.image);
                            imageView.setImageURI(Uri.parse("file://" + img));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            //加载本地保存的启动图2
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String img = (String) J_SharePreferenceUtil.get().get("j_start", "");
                        if (!TextUtils.isEmpty(img) && J_FileUtils.isExists(img)) {
                            SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.image);
                            imageView.setImageURI(Uri.parse("file://" + img));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            //加载本地启动图
            new Handler().postDelayed(new Runnable() {
                // At 2.5 seconds the bundled lanucher_ad resource replaces whatever image the
                // 1-second tasks set.
                @Override
                public void run() {
                    SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.image);
                    imageView.setImageURI(Uri.parse("res://com.belroria.rooodad/" + R.mipmap.lanucher_ad));
                }
            }, 2500);
            isFirst();

        }
    }


    /**
     * Shows the guide pages over the layout when the stored flag is false and records "First" as
     * true at once, so the guide appears only once even if it is never finished.
     */
    void isFirst() {
        if (!isFirst) {
            new J_GuideUtil().init(this, (ViewGroup) findViewById(R.id.layout), drawables, this);
            try {
                J_SharePreferenceUtil.get().set("First", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Back is ignored so the splash cannot be dismissed before it hands off.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the countdown does not call goMain after the activity is gone.
        mHandler.removeMessages(HANDLER_WHAT_COUNT_DOWN_TIME);
        super.onDestroy();
    }

    /**
     * Proceeds only when both isFirst and isLoadReady hold; a launch scheme and its data URI are
     * stored in SchemeUtils before the push message extra goes to the application's goMain and
     * this screen closes. synchronized serializes calls from the countdown, the skip controls and
     * the guide callback.
     */
    synchronized void goMain() {
        if (isFirst && isLoadReady) {
            String scheme = getIntent().getScheme();
            Uri uri = getIntent().getData();
            if (!TextUtils.isEmpty(scheme)) {
                SchemeUtils.setScheme(scheme);
                SchemeUtils.setSchemeUri(uri);
            }


            J_CustomeApplication.get().goMain((J_PushMessage) getIntent().getSerializableExtra(J_PushMessage.class.getName()));
            finishSelf();
        }
    }

    /**
     * Guide finished: marks the guide done and retries goMain, which still waits for the countdown
     * if it has not ended or been skipped.
     */
    @Override
    public void go() {
        isFirst = true;
        goMain();
    }


    /**
     * Non-cancelable dialog whose OK button closes the splash.
     */
    void showNetError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.j_net_null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * A failed upgrade does nothing here.
     */
    @Override
    public void onError() {
    }
}
