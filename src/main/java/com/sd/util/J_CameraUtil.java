/*
 * Groups camera preview calls so a failure to start becomes J_NoPermissionException, and so
 * releasing leaves the caller's field null.
 */
package com.sd.util;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sd.exception.J_NoPermissionException;

import java.io.IOException;

/**
 * Starting, pausing and releasing the preview of an opened camera.
 */
public class J_CameraUtil {

    /**
     * The camera refuses the preview when the app may not use it.
     */
    public static void startPreview(Camera camera, SurfaceHolder holder, int rotation) throws J_NoPermissionException {
        try {
            // Orientation and surface are set before startPreview, the order the Camera API
            // expects.
            camera.setDisplayOrientation(rotation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns a missing message into the text "null" instead of passing null
            // along.
            throw new J_NoPermissionException(String.valueOf(e.getMessage()));
        }
    }

    public static void stopCamera(Camera camera) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Releases the camera; returns null for the caller to keep.
     */
    public static Camera destroyedCamera(Camera camera) {
        if (camera != null) {
            // The frame callback is cleared first, so no frame arrives between stopping and
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        // Meant to be written as camera = destroyedCamera(camera), so the released object cannot
        // be used again.
        return null;
    }
}
