// Stand-in for an animated switch library: a track with a knob; a tap toggles it (the knob slides
// over) and reports the new checked state to the listener.
package com.github.glomadrian.materialanimatedswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialAnimatedSwitch extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public MaterialAnimatedSwitch(Context context) {
        this(context, null);
    }

    public MaterialAnimatedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colours are fixed here and XML attributes are ignored, and the knob jumps to its end
        // position; the real switch animates the slide and reads its colours from attributes.
        float h = getHeight(), w = getWidth(), r = h / 2f;
        paint.setColor(checked ? Color.parseColor("#80ff8e01") : Color.parseColor("#40000000"));
        canvas.drawRoundRect(0, h / 4f, w, h * 3 / 4f, h / 4f, h / 4f, paint);
        paint.setColor(checked ? Color.parseColor("#ff8e01") : Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r * 0.9f, paint);
    }
}
