/*
 * EditText whose constructors all install one InputFilter; the filter builds the text as it would
 * read after each edit and accepts the edit only if that text matches the money pattern.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 金额输入框：只能输入数字和一个小数点，小数点后最多两位；以小数点开头时补成 "0."，
 * 不允许 "00" 这样的前导零，保证内容总能按数字解析（空串除外）。
 */
public class EditMoneyText extends EditText {

    public EditMoneyText(Context context) {
        super(context);
        init();
    }

    public EditMoneyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditMoneyText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // setFilters replaces any filters set in XML, such as a maxLength, with this one.
        setFilters(new InputFilter[]{new MoneyFilter()});
    }

    static class MoneyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (start == end) {
                return null; // 删除总是允许
            }
            // Example: dest "12.3" with "4" typed at the end gives "12.34", which passes.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (result.startsWith(".") && dstart == 0) {
                // ".5" 补成 "0.5"
                return isMoney("0" + result) ? "0" + source.subSequence(start, end) : "";
            }
            // null keeps the input as typed, and an empty string drops it; "12.345" and "01" are
            // refused.
            return isMoney(result) ? null : "";
        }

        private static boolean isMoney(String text) {
            // Every part is optional, so "" passes, as do "0", "5." and "0.25".
            return text.matches("(0|[1-9][0-9]*)?(\\.[0-9]{0,2})?");
        }
    }
}
