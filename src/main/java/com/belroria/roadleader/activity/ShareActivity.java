/*
 * Sets up J_ShareUtil with the application context and a callback that closes this screen, then
 * starts a share for whichever button was tapped. Every outcome of a share (success, error or
 * cancel) ends the screen in the same way. The screen therefore reports nothing back about which
 * outcome happened.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.view.View;

import com.belroria.roadleader.R;
import com.sd.widget.J_ShareUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * 分享本应用：微信好友或朋友圈，分享完成、失败或取消后关闭
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private J_ShareUtil jShareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.share_timeline).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);

        jShareUtil = J_ShareUtil.get();
        jShareUtil.init(getApplicationContext());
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
    }

    @Override
    public void onClick(View v) {
        // Both share targets get the app name as the title and the same fixed text.
        String title = getString(R.string.app_name);
        String content = "实时路况、路友互动，一起上路吧";
        switch (v.getId()) {
            case R.id.share_friend:
                jShareUtil.share_WxFriend(this, title, content, null, null, 1);
                break;
            case R.id.share_timeline:
                jShareUtil.share_CircleFriend(this, title, content, null, null, 1);
                break;
            case R.id.share_cancel:
                // Cancel closes the screen at once without starting a share.
                finish();
                break;
        }
    }
}
