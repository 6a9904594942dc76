package com.belroria.roadleader.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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

    @Test
    public void timePickerCallsBackTheChosenDate() {
        final Date[] chosen = new Date[1];
        TimePickerView picker = new TimePickerView(activity, TimePickerView.Type.MONTH_DAY);
        picker.setTime(new GregorianCalendar(2016, Calendar.FEBRUARY, 29).getTime());
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                chosen[0] = date;
            }
        });
        picker.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(root, "取消").performClick();
        assertNull(chosen[0]);
        picker.show();
        withText(root, "确定").performClick();
        assertEquals(new GregorianCalendar(2016, Calendar.FEBRUARY, 29).getTime(), chosen[0]);
    }
}
