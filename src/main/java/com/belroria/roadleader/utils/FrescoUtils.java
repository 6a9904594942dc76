/*
 * Binds an image URI to a SimpleDraweeView through a Fresco controller whose listener resizes the
 * view once the final image's size is known. The view's LayoutParams are captured before loading
 * and edited in the callback. The view is resized only if it had params at call time.
 */
package com.belroria.roadleader.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco helpers.
 */
public class FrescoUtils {

    /**
     * Loads the picture into the view and, once it is known, sizes the view to the given width
     * with the picture's height-to-width ratio.
     */
    public static void setControllerListener(final SimpleDraweeView simpleDraweeView, String imagePath, final int imageWidth) {
        final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // Returns early when no size is known or the width is 0, which would otherwise
                // divide by zero below.
                if (imageInfo == null || layoutParams == null || imageInfo.getWidth() == 0) {
                    return;
                }
                layoutParams.width = imageWidth;
                // The height follows the picture's ratio in float math: a width of 600 px with a
                // 400×300 picture gives 600 × 300 / 400 = 450 px.
                layoutParams.height = (int) ((float) imageWidth * imageInfo.getHeight() / imageInfo.getWidth());
                // setLayoutParams is what asks for a new layout; changing the fields alone would
                // not resize the view.
                simpleDraweeView.setLayoutParams(layoutParams);
            }
        };
        // Passing in the view's current controller lets Fresco reuse it instead of always building
        // a new one.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(imagePath))
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(controller);
    }
}
