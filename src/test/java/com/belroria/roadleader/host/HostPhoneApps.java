/*
 * Answers the app's image intents in place of other apps. boot registers a gallery picker activity
 * and its filter with Robolectric's package manager so the app can resolve ACTION_PICK, and
 * answers tells which intents are taken. answer builds the result intent: it reads the media store
 * for a pick, scales a given picture for a crop or draws a plain one for the camera, and writes
 * the picture to the output URI when one is given.
 */
package com.belroria.roadleader.host;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for a phone's own gallery and camera apps, which answer the implicit intents the app
 * sends, with no screen between (as if the person took the picture, picked or kept the crop at once):
 * the gallery's picker (ACTION_PICK of image/*) hands back the first picture of the media store;
 * the gallery's crop (com.android.camera.action.CROP) writes the picture it is given at
 * outputX x outputY as a JPEG to EXTRA_OUTPUT, or hands it back as "data" when return-data asks;
 * the camera (MediaStore.ACTION_IMAGE_CAPTURE) writes a plain picture to EXTRA_OUTPUT, or hands
 * back a "data" thumbnail. All answer RESULT_OK.
 */
public class HostPhoneApps {

    static final String CROP = "com.android.camera.action.CROP";

    /** Installs the gallery's picker, so that the app finds an app to take its pick. */
    static void boot(Context context) {
        ComponentName picker = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.PickerActivity");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(picker, pick);
    }

    /** Whether one of these apps takes the intent. */
    static boolean answers(Intent intent) {
        return CROP.equals(intent.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                || Intent.ACTION_PICK.equals(intent.getAction()) && "image/*".equals(intent.getType());
    }

    /** The data that the app taking the intent returns with RESULT_OK. */
    static Intent answer(Context context, Intent intent) throws Exception {
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            // With no sort order, the first row is whichever SQLite returns first, and the pick
            // hands back its content URI, such as .../images/media/1.
            try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
                c.moveToFirst();
                return new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
            }
        }
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture;
        if (CROP.equals(intent.getAction())) {
            // The picture comes from the "data" extra unless a data URI is given, in which case
            // the decoded content of that URI is used.
            Bitmap source = intent.getParcelableExtra("data");
            if (intent.getData() != null) {
                try (InputStream in = context.getContentResolver().openInputStream(intent.getData())) {
                    source = BitmapFactory.decodeStream(in);
                }
            }
            // A missing outputX or outputY keeps the source's own width or height.
            picture = Bitmap.createScaledBitmap(source, intent.getIntExtra("outputX", source.getWidth()),
                    intent.getIntExtra("outputY", source.getHeight()), true);
            if (intent.getBooleanExtra("return-data", false)) return new Intent().putExtra("data", picture);
        } else {
            // the camera's picture: one plain colour, as the lens sees a wall
            picture = Bitmap.createBitmap(output != null ? 1280 : 160, output != null ? 960 : 120, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x8a, 0x9b, 0xa8));
            if (output == null) return new Intent().putExtra("data", picture);
        }
        // Both a crop without return-data and a camera with an output end here: a file URI is
        // written straight to its path, and any other scheme goes through the content resolver.
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : context.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(output);
    }
}
