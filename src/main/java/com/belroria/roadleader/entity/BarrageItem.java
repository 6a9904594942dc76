/*
 * Plain mutable holder for one scrolling text item: its text, the TextView showing it, measured
 * width, vertical position, speed, color and size.
 */
package com.belroria.roadleader.entity;

import android.widget.TextView;

public class BarrageItem {

    /**
     * 弹幕内容
     */
    public String text;
    public TextView textView;

    public int verticalPos;

    public int textMeasuredWidth;

    /**
     * 移动的速度
     */
    public int moveSpeed;

    public int position;

    /**
     * 文字颜色
     */
    public int textColor;
    /**
     * 文字大小
     */
    public int textSize;
}
