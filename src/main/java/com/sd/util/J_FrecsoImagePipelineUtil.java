/*
 * Builds the Fresco pipeline configuration, turning on downsampling so decoded images match their
 * requested size.
 */
package com.sd.util;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco's pipeline settings for the app: images are decoded at the size they are shown
 * (the resize options of J_ImageUtil need downsampling on).
 */
public class J_FrecsoImagePipelineUtil {

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
    }
}
