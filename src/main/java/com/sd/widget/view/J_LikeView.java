/*
 * Each addFavor call adds a new heart view at the bottom center and, over 1500 ms, plays a rise, a
 * random sideways drift, growth and a fade, then removes the view. Calls can overlap freely,
 * because each heart owns its animation and is removed only when that animation ends.
 */
package com.sd.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 点赞动画：每次 addFavor 从底部冒出一颗心，向上飘并淡出后移除
 */
public class J_LikeView extends FrameLayout {

    static final int[] COLORS = new int[]{
            Color.parseColor("#FFFF5A5F"), Color.parseColor("#FFFFB400"),
            Color.parseColor("#FF2D8CF0"), Color.parseColor("#FF19BE6B")};

    Random mRandom = new Random();

    public J_LikeView(Context context) {
        super(context);
    }

    public J_LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public J_LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFavor() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(24);
        // Each heart gets one of the four colors at random.
        heart.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Before layout the height is 0, so 300 px is used and the heart still rises.
        float height = getHeight() > 0 ? getHeight() : 300;
        // nextFloat lies in [0, 1), so drift lies in [-width/2, width/2); a view 400 px wide gives
        // up to 200 px either way.
        float drift = (mRandom.nextFloat() - 0.5f) * getWidth();
        AnimatorSet set = new AnimatorSet();
        // The heart climbs 90% of the view height while it scales from 0.6 to 1.2 and fades out.
        set.playTogether(
                ObjectAnimator.ofFloat(heart, "translationY", 0, -height * 0.9f),
                ObjectAnimator.ofFloat(heart, "translationX", 0, drift),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(heart, "scaleX", 0.6f, 1.2f),
                ObjectAnimator.ofFloat(heart, "scaleY", 0.6f, 1.2f));
        set.setDuration(1500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the heart at the end keeps finished hearts from piling up as children.
                removeView(heart);
            }
        });
        set.start();
    }
}
