/*
 * Displays a string in which every run of digits and dots is 1.4 times larger and bold, while the
 * other text stays plain. setTextEx resets the scan state, then repeatedly calls calSubString to
 * cut off the next run and appendSub to add it with or without the spans.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDesc extends TextView {

    public String strOriginal;
    public String strSubNow;
    public int nPosNow;
    boolean isNowNum;

    public TextViewDesc(Context context) {
        super(context);
        initUI(context);
    }

    public TextViewDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public TextViewDesc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public void initUI(Context ctx) {
    }

    private void setRelativeFontSpan(String sub) {
        int len = sub.length();

        SpannableString spanString = new SpannableString(sub);
        spanString.setSpan(new RelativeSizeSpan(1.4f), 0, len,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, len,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        append(spanString);
    }

    private boolean isNum(char c) {
        return ((c >= '0') && (c <= '9')) || (c == '.');
    }

    /**
     * Collects one run, starting at nPosNow, into strSubNow; the run is either all numeric or all
     * non-numeric. It returns false with nPosNow moved to the next run's start, or true when the
     * run reaches the last character. For "Total 12.5 km" the calls yield "Total ", then "12.5",
     * then " km" with true.
     */
    public boolean calSubString() {
        boolean isOver = false;

        strSubNow = "";

        char c;

        isNowNum = false;
        int len = strOriginal.length();
        for (int i = nPosNow; i < len; i++) {
            c = strOriginal.charAt(i);

            if (i == nPosNow) {
                isNowNum = isNum(c);

                strSubNow += c;
            } else if (isNowNum == isNum(c)) {
                strSubNow += c;
            } else {
                nPosNow = i;
                break;
            }

            if (i == len - 1) {
                isOver = true;
                break;
            }
        }

        return isOver;
    }

    private void appendSub() {
        if (isNowNum)
            setRelativeFontSpan(strSubNow);
        else
            append(strSubNow);
    }

    public void setTextEx(String text) {
        // text must not be null. Because of the trim, leading and trailing spaces never form runs.
        strOriginal = text.trim();

        nPosNow = 0;
        strSubNow = "";

        // append adds to the text already shown, so the old text is cleared first.
        setText("");
        // calSubString never reports completion for empty text
        if (strOriginal.isEmpty())
            return;
        while (!calSubString()) {
            appendSub();
        }
        // The run that ended the loop is not appended inside it, so it is added here.
        appendSub();
    }
}
