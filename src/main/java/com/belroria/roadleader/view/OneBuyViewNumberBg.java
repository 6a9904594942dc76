/*
 * A drawable that fills its area white and tiles a text logo across it in light gray, turned 30
 * degrees counterclockwise, as a watermark background.
 */
package com.belroria.roadleader.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class OneBuyViewNumberBg extends Drawable {
    private static final String TAG = OneBuyViewNumberBg.class.getSimpleName();
    private Paint paint = new Paint();
    private String logo = "SoYoung";

    public OneBuyViewNumberBg(String logo) {
        super();
        this.logo = logo;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().right;
        // The right and bottom edges serve as width and height. The height is doubled so the
        // rotated rows still reach the lower part of the area.
        int height = getBounds().bottom * 2;
        //背景色白色
        canvas.drawColor(Color.parseColor("#ffffff"));

        //下面绘制需要的水印文字
        paint.setColor(Color.parseColor("#eaeaea"));
        paint.setAntiAlias(true);
        paint.setTextSize(50);
        canvas.save();

        //绘制文字逆时针旋转30度
        canvas.rotate(-30);

        float d = paint.measureText(logo);
        int space = 80;

        //x.y当前绘制的位置，j代表绘制的行数
        float x, y;
        int j;
        // Rows are height / 10 plus 80 px apart. With bounds of 1080 by 800 the height is 1600, so
        // rows fall at 160, 400 and so on up to 1600, seven in all. Odd rows start one text width
        // further right to stagger the logos, and copies in a row are 2 * d apart, leaving a gap
        // one text wide.
        for (y = height / 10, j = 0; y <= height; y += height / 10 + space, j++) {
            for (x = -width + (j % 2) * d; x < width; x += 2 * d) {
                canvas.drawText(logo, x, y + 50, paint);
            }
        }
        // restore undoes the rotation, so later drawing on this canvas is not turned.
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
