/*
 * Builds an intent that picks an image from the shared media store, and checks that some installed
 * activity can take an intent before it is started.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Intents to the system's apps.
 */
public class IntentUtils {

    /** Picks one picture from the system gallery. */
    public static Intent getSysGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** True when some installed app can take the intent. */
    public static boolean isValidIntent(Intent intent, Context context) {
        // resolveActivity returns null when nothing matches; starting such an intent would throw
        // ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
