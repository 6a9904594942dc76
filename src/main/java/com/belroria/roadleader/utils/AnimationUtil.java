/*
 * Builds two reusable view animations: a 50-pixel upward hop that plays forward and then back, and
 * a linear full turn around the view's centre.
 */
package com.belroria.roadleader.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * 跳动动画
     *
     * @return
     */
    public static TranslateAnimation jumpAnimation(long duration,int RepeatCount){
        // Moves from the current position to 50 pixels up; REVERSE mode with one repeat brings it
        // back, so a single play goes up and then down.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,-50);
        translateAnimation.setDuration(duration);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setFillAfter(false);
        return translateAnimation;
    }

    /**
     * 旋转动画
     *
     * @param duration
     * @return
     */
    public static RotateAnimation rotateAnimation(long duration, int RepeatCount) {
        // The pivot is 0.5 of the view's own width and height, which is its centre.
        // Animation.INFINITE passed as RepeatCount gives continuous spinning.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(RepeatCount);
        LinearInterpolator lin = new LinearInterpolator();    // 平滑旋转至无穷
        rotateAnimation.setInterpolator(lin);
        return rotateAnimation;
    }
}
