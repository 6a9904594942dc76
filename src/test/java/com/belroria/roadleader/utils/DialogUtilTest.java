/*
 * Robolectric check that a dialog built by DialogUtil.getDialog around a TextView, inside a fully
 * started Activity, can be shown.
 */
package com.belroria.roadleader.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void theCentredDialogShows() {
        // setupActivity drives the activity through create, start and resume, so the dialog has a
        // live window to attach to.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = DialogUtil.getDialog(activity, new TextView(activity));
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
