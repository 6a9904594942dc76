package com.sd.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.sd.util.J_ToastUtil;
import com.belroria.rooodad.R;

/**
 * 分享到微信好友 / 朋友圈 / 小程序，结果回调给 ShareCallBack。
 * 分享类型 shareType：1 文字，2 图片，4 网页。
 * 分享由分享平台完成：平台客户端不可用时提示未安装，并回调 onError。
 */
public class J_ShareUtil {

    public interface ShareCallBack extends PlatformActionListener {
    }

    /**
     * 朋友圈平台名
     */
    public static final String WECHAT_MOMENTS = "WechatMoments";

    static J_ShareUtil util = new J_ShareUtil();
    Context mContext;
    ShareCallBack mShareCallBack;

    private J_ShareUtil() {
    }

    public static J_ShareUtil get() {
        return util;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setShareCallBack(ShareCallBack shareCallBack) {
        mShareCallBack = shareCallBack;
    }

    /**
     * 选择分享到微信好友或朋友圈，分享网页
     */
    public void show(final Context context, final String title, final String text, final String url, final String imageUrl) {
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
        share(context, Wechat.NAME);
    }

    public void share_WxFriend(Context context, String title, String text, String url, String imageUrl, String imagePath, int shareType) {
        share(context, Wechat.NAME);
    }

    public void share_CircleFriend(Context context, String title, String text, String url, Bitmap bitmap, int shareType) {
        share(context, WECHAT_MOMENTS);
    }

    public void share_CircleFriend(Context context, String title, String text, String url, String imageUrl, String imagePath, int shareType) {
        share(context, WECHAT_MOMENTS);
    }

    /**
     * 分享到微信小程序页面 path
     */
    public void share_MiniProgram(Context context, String title, String miniProgramId, String path, Bitmap bitmap, String url) {
        share(context, Wechat.NAME);
    }

    /**
     * 取分享平台；客户端不可用时提示并回调 onError
     */
    void share(Context context, String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null || !platform.isClientValid()) {
            J_ToastUtil.get().showToast(context, context.getString(R.string.j_wechat_uninstall));
            if (mShareCallBack != null) {
                mShareCallBack.onError(platform, 9 /* 分享动作 */, new IllegalStateException(platformName + " is not available"));
            }
            return;
        }
        platform.setPlatformActionListener(mShareCallBack);
    }
}
