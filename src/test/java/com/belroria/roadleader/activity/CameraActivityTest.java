/*
 * Checks the capture activity's two result paths under Robolectric. The picture test grants the
 * camera permission, lets the activity launch the system capture intent, feeds back a small bitmap
 * as the camera's answer and reads the result code and saved file path the activity finishes with.
 * The refusal test denies the permission and calls the permission callback directly, and also
 * shows that a "video" extra makes the video option visible.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.belroria.roadleader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The capture screen: a picture taken with the camera comes back as result 101 with the path of
 * the saved picture; a refused camera permission gives 103; video is offered only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void pictureComesBackAsASavedFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        // With no "video" extra in the intent, the video option stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_video).getVisibility());

        activity.findViewById(R.id.tv_picture).performClick();
        // The capture request is the next intent started for result; the test plays the camera by
        // answering it.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // An 8 by 8 bitmap under "data", the extra the capture intent uses for its thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // receiveResult matches the original intent to route this reply to onActivityResult with
        // RESULT_OK.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, photo);

        assertEquals(CameraActivity.RESULT_PICTURE, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("path"));
        // A non-empty file shows the bitmap was written to disk, not just a path handed back.
        assertTrue(saved.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCameraAnswersNoPermission() {
        // Set before the activity is built, so any permission check it makes on start already sees
        // the denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("video", "video")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_video).getVisibility());

        // The callback is invoked directly with request code 3 and a denial, instead of through a
        // permission dialog.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(CameraActivity.RESULT_NO_PERMISSION, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
