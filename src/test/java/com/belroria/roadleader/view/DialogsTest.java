package com.belroria.roadleader.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.belroria.roadleader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void alertButtonsCallBackWithTheirOwnIdAndClose() {
        final int[] clicked = new int[1];
        AlertIOSDialog alert = new AlertIOSDialog(activity).builder().setMsg("确定清空历史记录")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = v.getId();
                    }
                });
        alert.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(R.id.btn_pos, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
