/*
 * A ViewFlipper that shows one single-line notice per child and moves to the next every 3 seconds.
 * Both startWithList overloads only choose the in and out animations and hand off to start, which
 * rebuilds the children. A list of one notice stays still, and a null or empty list leaves the
 * view empty and stopped.
 */
package com.belroria.roadleader.view.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 竖向翻动的公告栏：每行一条文字，每隔几秒换下一条，只有一条时不翻动。
 */
public class MarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
    }

    /**
     * 用默认的自下而上动画显示这些文字
     */
    public void startWithList(List<String> notices) {
        // Enters from one own height below (Y 1 to 0) and leaves to one height above (Y 0 to -1),
        // both over 500 ms.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        in.setDuration(ANIM_DURATION);
        out.setDuration(ANIM_DURATION);
        start(notices, in, out);
    }

    /**
     * 用给定的进入、退出动画资源显示这些文字
     */
    public void startWithList(List<String> notices, int inAnimResId, int outAnimResId) {
        start(notices, AnimationUtils.loadAnimation(getContext(), inAnimResId),
                AnimationUtils.loadAnimation(getContext(), outAnimResId));
    }

    private void start(List<String> notices, Animation in, Animation out) {
        // Stopping and clearing first makes each call replace the old notices instead of adding to
        // them.
        stopFlipping();
        removeAllViews();
        if (notices == null || notices.isEmpty()) {
            return;
        }
        for (String notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(notice);
            textView.setSingleLine(true);
            // A long notice is cut with an ellipsis at the end rather than wrapped.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setInAnimation(in);
        setOutAnimation(out);
        // Flipping starts only with two or more children.
        if (notices.size() > 1) {
            startFlipping();
        }
    }
}
