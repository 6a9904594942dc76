/*
 * Shows a date picker in a dialog at the bottom of the screen, with year, month and day wheels
 * built in code; MONTH_DAY mode hides the year wheel. Changing the year or month recomputes the
 * length of the month, so the day wheel can never go past it. Confirm turns the three values into
 * a Date at local midnight, hands it to the listener and then dismisses; cancel only dismisses.
 * The wheels start on today's date.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.belroria.roadleader.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的日期选择：年月日或月日两种，按“确定”回调选中的日期。
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, MONTH_DAY
    }

    private Dialog dialog;
    private NumberPicker vYear;
    private NumberPicker vMonth;
    private NumberPicker vDay;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        // The year range is fixed at 1900–2100.
        vYear = newPicker(context, 1900, 2100);
        vMonth = newPicker(context, 1, 12);
        vDay = newPicker(context, 1, 31);
        // When the year wheel is hidden its value is still used by getTime and updateDayRange, so
        // the year comes from setTime or defaults to the current year.
        vYear.setVisibility(type == Type.YEAR_MONTH_DAY ? View.VISIBLE : View.GONE);
        // One listener is shared by year and month; the day wheel is left out because changing the
        // day does not affect the range.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        vYear.setOnValueChangedListener(dayRange);
        vMonth.setOnValueChangedListener(dayRange);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(vYear);
        pickers.addView(vMonth);
        pickers.addView(vDay);

        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    // The listener receives the date before the dialog is dismissed.
                    timeSelectListener.onTimeSelect(getTime());
                }
                dialog.dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(buttons);
        root.addView(pickers);
        // The minimum width is the screen width, so the bottom dialog spans the whole screen.
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // This has to come after all pickers exist, because setTime reads and writes all three.
        setTime(new Date());
    }

    private NumberPicker newPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so no
        // keyboard appears and values change only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() plus day 1 keeps leftover fields from moving the month, for example a day of 31
        // rolling into the next month; the month value is 1–12 in the picker but 0-based in
        // Calendar.
        calendar.set(vYear.getValue(), vMonth.getValue() - 1, 1);
        // A leap-year February gives 29, April gives 30. If the current day is above the new
        // maximum, NumberPicker lowers it, so 31 becomes 30 on moving to April.
        vDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        vYear.setValue(calendar.get(Calendar.YEAR));
        vMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range has to be updated before the day is set, otherwise a day such as 31 would
        // be limited by the previous month's shorter maximum.
        updateDayRange();
        vDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // After clear() the hours, minutes, seconds and milliseconds are zero, so the Date is
        // local midnight of the chosen day.
        calendar.clear();
        calendar.set(vYear.getValue(), vMonth.getValue() - 1, vDay.getValue());
        return calendar.getTime();
    }

    /**
     * 是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        vYear.setWrapSelectorWheel(cyclic);
        vMonth.setWrapSelectorWheel(cyclic);
        vDay.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        // Controls whether the back key can close the dialog without a selection.
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public void show() {
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
