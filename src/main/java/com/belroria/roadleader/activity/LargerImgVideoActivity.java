/*
 * Shows one image or video full screen, chosen by the "isVideo" intent extra, and closes on a tap.
 * For video, a TXVodPlayer streams the "url" extra into the video view and is muted if "isMute" is
 * set; onDestroy stops and releases it. For an image, Fresco fetches and decodes the URL. The
 * decoded bitmap travels in a Handler message, and the handler sets it on the zoomable photo view
 * in place of a placeholder.
 */
package com.belroria.roadleader.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liji.imagezoom.widget.PhotoView;
import com.liji.imagezoom.widget.PhotoViewAttacher;
import com.belroria.roadleader.R;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LargerImgVideoActivity extends BaseActivity {

    private String TAG = LargerImgVideoActivity.class.getSimpleName();

    private Bitmap bitmap;

    private PhotoView photo;

    private TXCloudVideoView videoView;

    TXVodPlayer player;

    /**
     * Created on the main thread with the default looper, so handleMessage runs there and may
     * touch the photo view. It takes the bitmap from msg.obj, keeps it in the bitmap field and
     * drops the message's own reference.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bitmap = (Bitmap) msg.obj;
            photo.setImageBitmap(bitmap);
            msg.obj = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_larger);

        photo = (PhotoView) findViewById(R.id.photo);

        videoView = (TXCloudVideoView) findViewById(R.id.videoView);

        final boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
        String url = getIntent().getStringExtra("url");

        if (isVideo) {
            photo.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setRenderMode(1);
            player = new TXVodPlayer(this);
            player.setRenderMode(1);
            boolean mute = getIntent().getBooleanExtra("isMute", false);
            player.setMute(mute);
            player.setPlayerView(videoView);
            player.startPlay(url);
            videoView.setKeepScreenOn(true);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            photo.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setProgressiveRenderingEnabled(true)
                            .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

            // With CallerThreadExecutor the callbacks run on whichever thread delivers the result.
            // So the bitmap is not set on the view here but posted to the handler. A failure
            // leaves the placeholder in place.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void onNewResultImpl(Bitmap b) {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = Bitmap.createBitmap(b);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                }
            }, CallerThreadExecutor.getInstance());
            // Runs before any result message can be handled, because those messages are queued on
            // the main thread behind onCreate. So the placeholder never overwrites the loaded
            // bitmap.
            photo.setImageResource(R.drawable.ic_img_detail);

            photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // player is only created in the video branch, so for images none of this teardown runs.
        if (player != null) {
            player.pause();
            player.stopPlay(true);
            videoView.onDestroy();
        }
        super.onDestroy();
    }
}
