/*
 * Toggle button that works as a direction arrow, rotating itself to point up, down or left. A tap
 * moves from up to down, from down to up, or from left to up, while setDirection jumps to any
 * value. Both paths go through showAnimation. When the 200 ms rotation ends, the new direction is
 * posted as a SpanMenuEvent on the default EventBus and copied into lastDirection, so each
 * rotation is chosen from the last finished one.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ToggleButton;

import com.belroria.roadleader.bean.SpanMenuEvent;
import com.belroria.roadleader.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class SpanMenu extends ToggleButton {
    public static final int DIRECTION_UP = 100;
    public static final int DIRECTION_DOWN = 101;
    public static final int DIRECTION_LEFT = 102;
    private String TAG = SpanMenu.class.getSimpleName();

    public SpanMenu(Context context) {
        super(context);
    }

    /**
     * Target of the latest request. lastDirection lags behind it until the rotation finishes.
     */
    private int direction;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        showAnimation(SpanMenu.this, direction);
    }

    private int lastDirection;

    /**
     * Only this constructor starts the direction at up and installs the tap handler. The other two
     * leave both direction fields at 0 and add no handler.
     */
    public SpanMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        direction = DIRECTION_UP;
        lastDirection = DIRECTION_UP;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // From left a tap goes up. Otherwise taps alternate between up and down, based on
                // the last finished direction.
                if (lastDirection == DIRECTION_LEFT) {
                    direction = DIRECTION_UP;
                } else if (lastDirection == DIRECTION_UP) {
                    direction = DIRECTION_DOWN;
                } else if (lastDirection == DIRECTION_DOWN) {
                    direction = DIRECTION_UP;
                }
                showAnimation(SpanMenu.this, direction);
            }
        });
    }


    public SpanMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAnimation(View view, final int direction) {
        float pivotX = view.getWidth() / 2f;//旋转中心，控件中心点
        float pivotY = view.getHeight() / 2f;
        float fromDegrees = 0.0f;//开始度数
        float toDegrees = 180.0f;//toDegrees 结束度数
        // The default turn is 0 to 180 degrees (up to down). Going left from up or from down turns
        // 0 to -90, and left to up turns back from -90 to 0.
        if (lastDirection == DIRECTION_UP && direction == DIRECTION_LEFT) {
            toDegrees = -90f;
        } else if (lastDirection == DIRECTION_LEFT && direction == DIRECTION_UP) {
            fromDegrees = -90f;
            toDegrees = 0f;
        } else if (lastDirection == DIRECTION_DOWN && direction == DIRECTION_LEFT) {
            toDegrees = -90f;
        }
        LogUtils.d(TAG, "lastDirection=" + lastDirection + ";direction=" + direction);
        // A move to up that still ends at the default 180 degrees, such as down to up, is changed
        // to turn from 180 to 360. This returns the arrow upright while rotating the same way as
        // the up-to-down turn.
        if (direction == DIRECTION_UP && toDegrees == 180f) {
            fromDegrees = 180;
            toDegrees = 360;
        }
        Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(200);//1000ms = 1s
        animation.setFillAfter(true);//这块需要注意 即 控件停在最后一帧
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The event carries the direction parameter captured when this animation started,
                // even if setDirection has changed the field since.
                EventBus.getDefault().post(new SpanMenuEvent(direction));
                lastDirection = direction;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    public interface OnSpanMenuChangeListener {
        void onCheckedChanged(int lastDirection, int direction);
    }
}
