/*
 * One helper hands Fresco a resized request for a view. The other copies a URL's bytes into a file
 * on a worker thread while the caller waits.
 */
package com.sd.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Showing a network image at a reduced size, and saving one to a file.
 */
public class J_ImageUtil {

    public static void showImage(SimpleDraweeView view, String url, ResizeOptions options) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Reusing the old controller lets Fresco recycle it; an empty URL returns early and leaves
        // the view as it was.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(options).build())
                .build());
    }

    /**
     * Downloads url into file and waits for it (the download runs on its own thread, as Android
     * allows no network on the main one). True when the whole image was written.
     */
    public static boolean saveImageToLocal(final String url, final File file) {
        // A one-element array, so the worker thread can report its result back to the method.
        final boolean[] saved = new boolean[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    // Set only after both streams close without error; any exception leaves it
                    // false, and a partly written file may remain.
                    saved[0] = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            // Waits at most 30 seconds; if the download takes longer this returns false while the
            // thread carries on.
            thread.join(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return saved[0];
    }
}
