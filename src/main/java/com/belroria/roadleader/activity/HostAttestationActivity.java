/*
 * Lets the user capture one photo or one video with the system camera and shows the result in the
 * round head view for the host check. A click on the take button opens the TakeDialog. Its picture
 * and video entries prepare an empty output file under the app's external files path and pass that
 * file's URI to the camera app through startActivityForResult. onActivityResult then either clears
 * the prepared file field after a cancelled capture, or loads the file with Glide and switches the
 * button text to the commit string. The two file fields are the shared state: while either one is
 * non-null, the take button no longer opens the dialog.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StorageUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.TakeDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class HostAttestationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HostAttestationActivity.class.getSimpleName();

    private ImageView  iv_back,iv_video;
    private CircleImageView iv_head;
    private TextView   tv_take,tv_tip;
    /**
     * Created once in onCreate with this activity as its click listener, so the dialog's cancel,
     * picture and video clicks come back through onClick.
     */
    private TakeDialog takeDialog;
    private Context mContext;

    /**
     * Request codes that onActivityResult uses to tell which capture has returned.
     */
    private static final int    TAKE_PHOTO = 100;
    private static final int    TAKE_VIDEO = 101;
    /**
     * Output file of the pending or finished photo capture. It is null until the picture entry is
     * chosen, and is reset to null when the camera returns without RESULT_OK.
     */
    private File takePhotoFile;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_attestation);
        mContext = this;
        initView();

        // Built after initView, so the dialog exists before any click can reach onClick.
        takeDialog = new TakeDialog(mContext,this);
    }

    private void initView() {
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_take = (TextView) findViewById(R.id.tv_btn);
        tv_tip= (TextView) findViewById(R.id.tv_tip);
        iv_video = (ImageView) findViewById(R.id.iv_video);

        iv_back.setOnClickListener(this);
        tv_take.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn:

                // The chooser opens only while no capture is pending or kept; once either file
                // field is set, this click does nothing in this method.
                if(takePhotoFile==null && videoFile==null){
                    if (takeDialog != null && !takeDialog.isShowing()) {
                        takeDialog.show();
                    }
                }

                break;
            case R.id.tv_cancel://取消
                if (takeDialog != null && takeDialog.isShowing()) {
                    takeDialog.dismiss();
                }
                break;
            case R.id.tv_picture:
                takeDialog.dismiss();
                if (FileUtils.isExternalStorageAvailable()) {
                    // The file is named after the current epoch milliseconds, e.g.
                    // 1700000000000.jpg, so each attempt gets a new file.
                    takePhotoFile = new File(StorageUtil.getExternalFilesDir(mContext), System.currentTimeMillis() + ".jpg");
                    // Deleting and then creating leaves an empty file at the output path. If the
                    // create fails, only a toast is shown, and the camera is still started with
                    // the same URI.
                    takePhotoFile.delete();
                    if(!takePhotoFile.exists()){
                        try {
                            takePhotoFile.createNewFile();
                        } catch (IOException e) {
                            LogUtils.printStackTrace(e);

                            ToastUtils.showStringToast(this, getString(R.string.capture_error));
                        }
                    }
                    //启动Camera软件
                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the image to this file, which is why
                    // onActivityResult reads the file field rather than the returned data.
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(takePhotoFile));
                    startActivityForResult(takePicIntent, TAKE_PHOTO);//照相

                } else {
                    ToastUtils.showStringToast(this, getString(R.string.capture_sd));
                }

                // Runs whether or not storage was available, so the external files directory is
                // created if it is missing.
                File saveFile = new File(StorageUtil.getExternalFilesDir(mContext));
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }

                break;
            case R.id.tv_video:
                takeDialog.dismiss();
                if (FileUtils.isExternalStorageAvailable()) {
                    // The parent path is the external files path string with "video" appended
                    // directly to it; mkdirs on the next line creates that folder before the file
                    // is made.
                    videoFile = new File(StorageUtil.getExternalFilesDir(mContext)+ "video", System.currentTimeMillis() + ".mp4");
                    videoFile.getParentFile().mkdirs();
                    videoFile.delete();
                    if(!videoFile.exists()){
                        try {
                            videoFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();

                            ToastUtils.showStringToast(this, getString(R.string.capture_error));
                        }
                    }

                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));//用于保存录像后所生成的文件
                    startActivityForResult(videoIntent, TAKE_VIDEO);
                } else {
                    ToastUtils.showStringToast(this, getString(R.string.capture_sd));
                }
                File saveVideo = new File(StorageUtil.getExternalFilesDir(mContext) + "video");
                if (!saveVideo.exists()) {
                    saveVideo.mkdirs();

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "data: " + data);
        // A cancelled capture clears its prepared file so the capture dialog can open again.
        if (resultCode != RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                takePhotoFile = null;
            } else if (requestCode == TAKE_VIDEO) {
                videoFile = null;
            }
            return;
        }
        switch (requestCode) {
            case TAKE_PHOTO:
                // Glide reads the file the camera wrote. A video is shown in the same head view,
                // and iv_video is made visible to mark it as a video.
                Glide.with(mContext).load(takePhotoFile).into(iv_head);
                break;
            case TAKE_VIDEO:
                Glide.with(mContext).load(videoFile).into(iv_head);
                iv_video.setVisibility(View.VISIBLE);
                break;
        }
        // The file fields are set before the camera starts and kept only when the capture succeeded.
        if (takePhotoFile != null || videoFile != null) {
            tv_tip.setVisibility(View.GONE);
            tv_take.setText(mContext.getString(R.string.attestation_host_pic_commit));
        }
    }

}
