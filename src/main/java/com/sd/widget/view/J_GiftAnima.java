/*
 * Builds the three animators of a gift bar: a horizontal slide, a pulse of the count, and a rise
 * with a fade. Each is returned unstarted, so the caller can order them or start them.
 */
package com.sd.widget.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * 送礼物条的动画：从左飞入、数字放大跳动、向上淡出
 */
public class J_GiftAnima {

    /**
     * 从 start 平移到 end (X 方向)
     */
    public static ObjectAnimator createFlyFromLtoR(View target, float start, float end, int duration, TimeInterpolator interpolator) {
        // Animates translationX, so start and end are offsets from the view's laid-out place, and
        // their order sets the direction.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", start, end);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * 数字放大再还原，repeatCount 为重复次数
     */
    public static ObjectAnimator scaleGiftNum(View target, int repeatCount) {
        // The count grows to 1.7 times its size, shrinks to 0.8 and settles at 1 within 400 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.7f, 0.8f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.7f, 0.8f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
        // An ObjectAnimator plays once and then repeatCount more times, so 2 gives three pulses.
        animator.setRepeatCount(repeatCount);
        animator.setDuration(400);
        return animator;
    }

    /**
     * 从 start 平移到 end (Y 方向) 并淡出，延迟 delay 毫秒开始
     */
    public static ObjectAnimator createFadeAnimator(View target, float start, float end, int duration, int delay) {
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", start, end);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, translationY, alpha);
        // The delay holds back the start; translationY and alpha then move together, with alpha
        // going from full opacity to 0.
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }
}
