/*
 * Shows an upgrade prompt built from a J_UpgradeBean, downloads the package at the bean's URL
 * through J_ClientApi, and opens the system installer on the downloaded file. showChooseUpgrade
 * must be called first, because it stores the context, bean and failure callback that update and
 * the handler read later. Download events become messages on mHandler. Its callback opens the
 * progress dialog on START, moves it on PROGRESS, installs on SUCCESS and offers retry or abandon
 * on FAILED. When the bean's rc is "2" the upgrade is mandatory: no cancel buttons are added, and
 * declining the mobile-network warning kills the process.
 */
package com.sd.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.bean.J_UpgradeBean;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ProgressCallback;
import com.sd.http.protocol.J_downloadProtocol;
import com.belroria.rooodad.R;

import java.io.File;

/**
 * 检测J_UpgradeBean 升级的
 *
 */
public class J_UpgradeUtil {

    /**
     * Progress dialog, created only when a START message arrives; it stays null until the download
     * reports its total size.
     */
    AlertDialog mDialog;
    Context mContext;
    J_UpgradeBean mUpgradeBean;
    OnFailedCallback mOnFailedCallback;
    /**
     * Content view of the progress dialog; updateProgress finds the percentage text and the bar
     * inside it.
     */
    View mView;
    /**
     * True when rc is "2"; it removes every cancel path from the prompt and the progress dialog.
     */
    boolean isNeed = false;

    public interface OnFailedCallback {
        void onError();
    }

    /**
     * Stores the shared state and shows a non-cancelable prompt holding the bean's description;
     * getRc() must not return null, since equals is called on it.
     */
    public void showChooseUpgrade(Context context, J_UpgradeBean upgradeBean,
                                  OnFailedCallback cb) {
        this.mContext = context;
        this.mUpgradeBean = upgradeBean;
        this.mOnFailedCallback = cb;
        this.isNeed = upgradeBean.getRc().equals("2");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.j_check_new_ver);
        builder.setMessage(upgradeBean.getDes());
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On Wi-Fi the download starts at once; otherwise a second dialog warns
                        // about network use and asks again before starting.
                        if (J_CommonUtil.getWifiIsAvailable(context))
                            update(dialog, which);
                        else {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.j_tip)
                                    .setMessage(R.string.j_tip_net)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialogInterface,
                                                        int whichButton) {
                                                    // Passes the outer prompt and its button index, so
                                                    // update cancels the first dialog; this warning
                                                    // dialog is dismissed right after.
                                                    update(dialog, which);
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    dialog.dismiss();
                                                    // For a mandatory upgrade, refusing the network
                                                    // warning terminates the whole process instead of
                                                    // returning to the app.
                                                    if (isNeed) {
                                                        android.os.Process
                                                                .killProcess(android.os.Process
                                                                        .myPid());
                                                    }
                                                }
                                            }).show();
                        }
                    }
                }).setCancelable(false);
        // The cancel button is added only for optional upgrades; because the builder is
        // non-cancelable, a mandatory prompt can be left only through OK.
        if (!isNeed) {
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With an invalid URL it only reports through mOnFailedCallback and leaves the dialog open;
     * otherwise it starts the download tagged with this object and cancels the dialog right after
     * starting, not after completion.
     */
    public void update(DialogInterface dialog, int which) {
        if (!J_CommonUtil.isUrl(mUpgradeBean.getUrl())) {
            if (mOnFailedCallback != null)
                mOnFailedCallback.onError();
        } else {
            J_downloadProtocol pc = new J_downloadProtocol(
                    J_FileUtils.DOWNLOAD, mUpgradeBean.getUrl());
            J_ClientApi.get().makeRequest(pc.tag(this),
                    new J_ProgressCallback<Object>() {

                        @Override
                        public <T> void onProgress(long total, long current) {
                            J_CustomeApplication.get().log(
                                    total + "   " + current);
                            // Each event is forwarded to mHandler as a message; the values are
                            // boxed as Long, and the handler casts them back to Long.
                            mHandler.obtainMessage(PROGRESS, Long.valueOf(current)).sendToTarget();
                        }

                        @Override
                        public <T> void onStart(long total) {
                            mHandler.obtainMessage(START, Long.valueOf(total)).sendToTarget();
                        }

                        @Override
                        public void onSuccess(File file) {
                            mHandler.obtainMessage(SUCCESS, file.getAbsolutePath()).sendToTarget();
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            mHandler.sendEmptyMessage(FAILED);
                        }

                        // These protocol-level callbacks do nothing; only the file-level callbacks
                        // above drive the dialogs.
                        @Override
                        public <T> void onSuccess(J_IProtocol protocol,
                                                  String response) {

                        }

                        @Override
                        public <T> void onFailed(J_IProtocol protocol,
                                                 Exception e) {

                        }

                    }, J_ClientApi.ProtocolType.DOWNLOAD);
            dialog.cancel();
        }
    }

    /**
     * new Handler(Callback) binds to the Looper of the thread that constructs this object, so
     * instances must be created on a thread with a Looper, normally the main thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        // Size from START, kept for later PROGRESS messages; it is 0 until START arrives.
        long total;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    total = (Long) msg.obj;
                    showUpgradeProgressDialog((Long) msg.obj);
                    break;
                case PROGRESS: // 自己定义的更新进度条的消息；　
                    updateProgress((Long) msg.obj, total);
                    break;
                case SUCCESS:
                    // Installs only if no progress dialog was ever created or it is still showing;
                    // if the user dismissed it with its cancel button, the finished file is not
                    // opened.
                    if (mDialog == null || mDialog.isShowing()) {
                        if (mDialog != null)
                            mDialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(
                                Uri.parse("file://" + msg.obj + ""),
                                "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                        J_CustomeApplication.get().quit();
                    }
                    break;
                case FAILED:
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.j_tip)
                            .setCancelable(false)
                            .setMessage(R.string.internet_connect_failed)
                            .setPositiveButton(R.string.retry,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // Retry closes the old progress dialog and passes this
                                            // retry dialog to update, which cancels it once the
                                            // download restarts; the new START message opens a
                                            // fresh progress dialog.
                                            if (mDialog != null) {
                                                mDialog.cancel();
                                            }
                                            update(dialog, whichButton);
                                        }
                                    })
                            .setNegativeButton(R.string.cancelUpgrade,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            if (mDialog != null)
                                                mDialog.cancel();
                                            // Abandoning the upgrade is reported only through
                                            // mOnFailedCallback.
                                            if (mOnFailedCallback != null)
                                                mOnFailedCallback.onError();
                                        }
                                    }).show();
                    break;
                default:
                    // Any message code other than the four constants just dismisses the progress
                    // dialog.
                    if (mDialog != null)
                        mDialog.dismiss();
                    break;
            }
            // Returning false means the Handler's own handleMessage also runs after this callback.
            return false;
        }
    });

    /**
     * Bar maximum is 100, so progress is set as a percentage rather than in bytes.
     */
    void showUpgradeProgressDialog(long total) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.j_app_upgrade);
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.j_upgrade_view, null);
        ((TextView) mView.findViewById(R.id.textView1)).setText("0%");
        ((ProgressBar) mView.findViewById(R.id.progressBar)).setMax(100);
        ((ProgressBar) mView.findViewById(R.id.progressBar))
                .setProgress((int) (0 / total));
        // Optional upgrades get a cancel button; mandatory ones hide it, and setCancelable(false)
        // below also blocks the back key.
        if (!isNeed)
            mView.findViewById(R.id.upgrade_dialog_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This listener only dismisses the dialog; later PROGRESS messages are then
                    // skipped and SUCCESS does not install.
                    mDialog.dismiss();
                }
            });
        else
            mView.findViewById(R.id.upgrade_dialog_cancel).setVisibility(View.GONE);
        builder.setView(mView);
        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Percent is computed in long arithmetic, for example current 500000 of total 2000000 gives
     * 500000*100/2000000 = 25, shown as "25%"; nothing happens once the dialog is gone.
     */
    void updateProgress(long current, long total) {
        if (mDialog != null && mDialog.isShowing()) {
            ((TextView) mView.findViewById(R.id.textView1)).setText(current * 100
                    / total + "%");
            ((ProgressBar) mView.findViewById(R.id.progressBar))
                    .setProgress((int) (current * 100 / total));
        }
    }

    /**
     * Message codes sent by the download callback and switched on in mHandler.
     */
    static final int START = 0;
    static final int PROGRESS = 1;
    static final int SUCCESS = 2;
    static final int FAILED = 3;
}
