/*
 * Asks for the camera permission when the screen opens and closes with RESULT_NO_PERMISSION if it
 * is denied. A tap hands off to the system camera or video recorder. The returned picture is
 * saved; a recorded video is copied into a cache file and a JPEG frame of it is saved. The paths
 * then go back to the caller and the screen closes.
 */
package com.belroria.roadleader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.belroria.roadleader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照：takes a picture with the camera (with the extra "video", a short video may be recorded
 * instead). Result 101 with "path" (the picture), 102 with "img_path" (a frame of the video),
 * "video_path" and "path" (the video), 103 when the camera may not be used.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
    public static final int RESULT_PICTURE = 101;
    public static final int RESULT_VIDEO = 102;
    public static final int RESULT_NO_PERMISSION = 103;
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_PERMISSION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.tv_picture).setOnClickListener(this);
        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The video button shows only when the caller put a "video" extra, whatever its value.
        findViewById(R.id.tv_video).setVisibility(getIntent().hasExtra("video") ? View.VISIBLE : View.GONE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_NO_PERMISSION, new Intent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_picture:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
                break;
            case R.id.tv_video:
                // Recording is limited to 15 seconds.
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15), REQUEST_VIDEO);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves this screen open with no result set, so the user may try
        // again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_PICTURE && data.getExtras() != null) {
                // Without an output file the camera hands back the picture itself.
                String path = saveBitmap((Bitmap) data.getExtras().get("data"));
                setResult(RESULT_PICTURE, new Intent().putExtra("path", path));
                finish();
            } else if (requestCode == REQUEST_VIDEO && data.getData() != null) {
                // The recorder's content URI is copied into a cache file, so the caller gets a
                // plain file path.
                File video = newFile(".mp4");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(video);
                // Copies in 8192-byte chunks until read returns no more bytes.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                // The frame is taken from the copied file, not from the content URI.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumbnail == null) {
                    throw new IOException("No thumbnail for " + video.getPath());
                }
                String img_path = saveBitmap(thumbnail);
                setResult(RESULT_VIDEO, new Intent().putExtra("img_path", img_path)
                        .putExtra("video_path", video.getPath()).putExtra("path", video.getPath()));
                finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File newFile(String suffix) {
        // Prefers the external cache and falls back to the internal cache when the external one is
        // not available.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // Names are capture_ plus the current milliseconds, for example capture_1000.jpg; a video
        // and its frame differ only by suffix.
        return new File(dir, "capture_" + System.currentTimeMillis() + suffix);
    }

    private String saveBitmap(Bitmap bitmap) throws IOException {
        File file = newFile(".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Saved as JPEG at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }
}
