/*
 * Looping drawable with one 200 ms frame from R.drawable.progress that writes a centered white
 * percentage from the drawable's level. setLevel triggers onLevelChange, which stores level/10000
 * as progress, and draw renders that value as text before drawing the frame.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.LogUtils;

public class AnimationLoadingDrawable extends AnimationDrawable {
	private String TAG = AnimationLoadingDrawable.class.getSimpleName();

	public AnimationLoadingDrawable(Context context) {
		super();
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.progress);
		addFrame(drawable, 200);
		setOneShot(false);
	}

	public void addFrame(Drawable frame, int duration) {
		super.addFrame(frame, duration);
	}

	@Override
	public void setOneShot(boolean oneShot) {
		super.setOneShot(oneShot);
	}

	private float progress;;

	@Override
	protected boolean onLevelChange(int level) {
		// Levels of 0 or 10000 and above leave progress unchanged. Example: level 2500 gives 0.25,
		// shown as "25%".
		if (level > 0 && level < 10000)
			progress = ((float) level) / ((float) 10000);
		LogUtils.d(TAG, "level:"+level+",p:"+progress);
		return super.onLevelChange(level);
	}

	@Override
	public void draw(Canvas canvas) {
		String drawText = "";
		// Text appears once any level from 1 to 9999 has been set, and it keeps the last such
		// value if the level drops back to 0.
		if (progress > 0 && progress < 10000) {
			drawText = ((int) (progress * 100)) + "%";
			Rect rectBound = getBounds();
			int mXCenter = rectBound.centerX();
			int mYCenter = rectBound.centerY();

			Paint mRingPaint;
			mRingPaint = new Paint();
			mRingPaint.setAntiAlias(true);
			mRingPaint.setColor(Color.WHITE);
			mRingPaint.setStyle(Style.STROKE);
			mRingPaint.setTextSize(30);
			mRingPaint.setTextAlign(Paint.Align.CENTER);

			Rect bounds = new Rect();
			mRingPaint.getTextBounds(drawText, 0, drawText.length(), bounds);
			// Shifting the baseline down by half the text height centers the text vertically on
			// the bounds.
			canvas.drawText(drawText, mXCenter, mYCenter + bounds.height() / 2,
					mRingPaint);
		}
		// The frame is drawn after the text, so it paints over it.
		super.draw(canvas);
	}
}
