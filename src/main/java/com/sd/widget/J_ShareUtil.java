/*
 * Sends WeChat shares through ShareSDK using one shared instance. The show dialogs let the user
 * pick friends or moments and share a web page, and the share_ methods build ShareParams in params
 * and pass them to share. share looks up the platform and makes mResult its listener. mResult
 * forwards each result to whatever ShareCallBack is set when the result arrives, so a callback set
 * after sharing still hears it, and a later set takes over the results of earlier shares.
 */
package com.sd.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 分享到微信好友 / 朋友圈 / 小程序，结果回调给结果到达时设置的 ShareCallBack。
 * 分享类型 shareType：1 文字，2 图片，4 网页。
 * 分享由分享平台完成；没有该平台时回调 onError。
 */
public class J_ShareUtil {

    /**
     * Adds nothing to PlatformActionListener; it only names the type that setShareCallBack
     * accepts.
     */
    public interface ShareCallBack extends PlatformActionListener {
    }

    /**
     * 朋友圈平台名
     */
    public static final String WECHAT_MOMENTS = "WechatMoments";

    static J_ShareUtil util = new J_ShareUtil();
    /**
     * One field serves all shares, and results are dropped while it is null.
     */
    ShareCallBack mShareCallBack;

    /**
     * 平台的结果交给此刻设置的 ShareCallBack（调用者可以在分享之后才设置）
     */
    final PlatformActionListener mResult = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            if (mShareCallBack != null) {
                mShareCallBack.onComplete(platform, action, result);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            if (mShareCallBack != null) {
                mShareCallBack.onError(platform, action, throwable);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (mShareCallBack != null) {
                mShareCallBack.onCancel(platform, action);
            }
        }
    };

    private J_ShareUtil() {
    }

    public static J_ShareUtil get() {
        return util;
    }

    public void init(Context context) {
    }

    public void setShareCallBack(ShareCallBack shareCallBack) {
        mShareCallBack = shareCallBack;
    }

    /**
     * 选择分享到微信好友或朋友圈，分享网页
     */
    public void show(final Context context, final String title, final String text, final String url, final String imageUrl) {
        // Item index 0 is friends and any other index is moments; both share a web page with type
        // 4 and no local image path.
        new AlertDialog.Builder(context)
                .setItems(new String[]{"微信好友", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            share_WxFriend(context, title, text, url, imageUrl, null, 4);
                        } else {
                            share_CircleFriend(context, title, text, url, imageUrl, null, 4);
                        }
                    }
                }).show();
    }

    /**
     * Same choice as above, with the picture passed as image data instead of an address.
     */
    public void show(final Context context, final String title, final String text, final String url, final Bitmap bitmap) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"微信好友", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            share_WxFriend(context, title, text, url, bitmap, 4);
                        } else {
                            share_CircleFriend(context, title, text, url, bitmap, 4);
                        }
                    }
                }).show();
    }

    public void share_WxFriend(Context context, String title, String text, String url, Bitmap bitmap, int shareType) {
        share(Wechat.NAME, params(title, text, url, null, null, bitmap, shareType));
    }

    public void share_WxFriend(Context context, String title, String text, String url, String imageUrl, String imagePath, int shareType) {
        share(Wechat.NAME, params(title, text, url, imageUrl, imagePath, null, shareType));
    }

    public void share_CircleFriend(Context context, String title, String text, String url, Bitmap bitmap, int shareType) {
        share(WECHAT_MOMENTS, params(title, text, url, null, null, bitmap, shareType));
    }

    public void share_CircleFriend(Context context, String title, String text, String url, String imageUrl, String imagePath, int shareType) {
        share(WECHAT_MOMENTS, params(title, text, url, imageUrl, imagePath, null, shareType));
    }

    /**
     * 分享到微信小程序页面 path
     */
    public void share_MiniProgram(Context context, String title, String miniProgramId, String path, Bitmap bitmap, String url) {
        // Uses the Wechat platform with type SHARE_WXMINIPROGRAM and null text; the url is passed
        // along with the mini program id and the page path.
        Platform.ShareParams params = params(title, null, url, null, null, bitmap, Platform.SHARE_WXMINIPROGRAM);
        params.setWxUserName(miniProgramId);
        params.setWxPath(path);
        share(Wechat.NAME, params);
    }

    /**
     * Every field is set, even when null, so each share starts from fresh params that hold only
     * the image source given.
     */
    Platform.ShareParams params(String title, String text, String url, String imageUrl, String imagePath, Bitmap bitmap, int shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareType);
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        params.setImagePath(imagePath);
        params.setImageData(bitmap);
        return params;
    }

    /**
     * 取分享平台并分享；没有该平台时回调 onError
     */
    void share(String platformName, Platform.ShareParams params) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            // A missing platform is reported through mResult, so the set callback gets onError
            // with a null Platform and ACTION_SHARE, and nothing is shared.
            mResult.onError(null, Platform.ACTION_SHARE, new IllegalStateException(platformName + " is not available"));
            return;
        }
        // Setting the listener on every share makes mResult the receiver, whatever listener the
        // platform had before.
        platform.setPlatformActionListener(mResult);
        platform.share(params);
    }
}
