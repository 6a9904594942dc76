/*
 * Signs in a user and session, queues one backend reply, then starts the complete-info screen and
 * hands it a gallery result holding one picture path. It checks that the screen then starts a crop
 * intent, and it answers that intent through HostPhoneApps. Finally it checks that the image sent
 * to the head-upload call decodes to 200 x 200.
 */
package com.belroria.roadleader.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CompleteInfoActivity;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new user's head photo: the picked gallery picture goes to the phone's crop, which hands back a
 * 200 x 200 JPEG that the screen uploads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadPhotoCropTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void thePickedPhotoIsCroppedAndUploaded() throws Exception {
        // The user and session are set before setupActivity builds the screen, so they are already
        // in place when it is created and when it uploads.
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        // This is the one reply the backend gives, queued ahead of the upload request that will
        // ask for it.
        backend.answer("{\"rc\":\"0\"}");
        CompleteInfoActivity activity = Robolectric.setupActivity(CompleteInfoActivity.class);
        // the gallery picker hands back one of the device's pictures (800 x 600)
        String picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_0001.jpg").getPath();
        // Goes straight to onActivityResult with no picker running; the extra is a list that holds
        // the single path.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture))));

        // The gallery result should make the screen start the crop, and getNextStartedActivity
        // takes that intent off the recorded queue.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // HostPhoneApps builds the crop's answer to this intent, and receiveResult delivers it to
        // the screen as that intent's result.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, HostPhoneApps.answer(activity, crop));

        // The upload's imgdata field is Base64; decoding it to a Bitmap proves it is an image and
        // gives its size.
        byte[] uploaded = Base64.decode(backend.asked("yh_user_modifyhead_1_0.do").getString("imgdata"), Base64.DEFAULT);
        Bitmap head = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(200, head.getWidth());
        assertEquals(200, head.getHeight());
    }
}
