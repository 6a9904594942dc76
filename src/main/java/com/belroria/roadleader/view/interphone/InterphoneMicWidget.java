/*
 * Push-to-talk microphone button: pressing starts a countdown recording through RecorderUtils
 * along with a pulsing scale animation, releasing finishes it, and releasing after dragging
 * outside the button cancels it. Touch handling keeps mTouchIsValid current on press and on each
 * move, and reports the press, inside, outside and cancelled states through a single listener
 * callback. RecorderUtils calls back into this view for ticks, cancel and finish. Those callbacks
 * stop the animation and are relayed to OnMicRecordTickListener. Without microphone permission, a
 * press opens a dialog that leads to the app's system settings page instead of recording.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.interphone.RecorderUtils;

public class InterphoneMicWidget extends AppCompatImageView implements View.OnTouchListener, RecorderUtils.OnRecordTickListener {
    private RecorderUtils mRecorderUtils;
    /**
     * Countdown length in seconds handed to the recorder. Changing it later goes through
     * setMaxRecordSecond.
     */
    private int mMaxRecordSecond = 9;

    /**
     * True tests the touch against a circle centred on the view, false against the view's
     * rectangle; see checkTouchIsValid.
     */
    private boolean isCircleTouchMode = true;//圆形触摸或矩形触摸
    private int[] mXYOnScreen = new int[2];
    private OnMicRecordTickListener onMicRecordTickListener;
    private ScaleAnimation mScaleAnimation;
    /**
     * Whether the finger is inside the accepted area, which decides between finish and cancel on
     * release. It starts true and is updated only on presses that have permission and on moves.
     */
    private boolean mTouchIsValid = true;
    private boolean animEnable = true;
    /**
     * Optional separate view that is pulsed, shown and hidden instead of this one.
     */
    private View animView = null;

    public InterphoneMicWidget(Context context) {
        super(context);
        initWidget();
    }

    public InterphoneMicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public InterphoneMicWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    private void initWidget() {
        initView();
        initData();
    }

    private void initView() {
        setOnTouchListener(this);
    }

    private void initData() {
        // Countdown mode with the max seconds, and this view registered to receive the tick,
        // cancel and finish callbacks.
        mRecorderUtils = new RecorderUtils()
                .setCountDownTimeMode(true)
                .setCountDownTime(mMaxRecordSecond)
                .setOnRecordTickListener(this);
        // Pulses from 100% to 130% around the view's centre, one second per cycle, repeating until
        // cleared.
        mScaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (RecorderUtils.isHasPermission()) {
                    getLocationOnScreen(mXYOnScreen);
                    // Recording starts before validity is checked, and the listener first gets
                    // TOUCH_DOWN.
                    startRecord();
                    if (onMicRecordTickListener != null) {
                        onMicRecordTickListener.onMicRecordCancel(OnMicRecordTickListener.CANCEL_STATE_TOUCH_DOWN);
                    }
                    mTouchIsValid = checkTouchIsValid(event);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("当前麦克风不可用！\n请检查是否允许路网录音的权限，以及是否已有其他软件占用您的麦克风")
                            .setPositiveButton("去设置权限", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // NEW_TASK is added because the context starting the activity
                                    // need not be an Activity.
                                    Intent localIntent = new Intent();
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // API 9 and above open the app-details settings screen for
                                    // this package. Older levels address the settings app's
                                    // InstalledAppDetails class by name.
                                    if (Build.VERSION.SDK_INT >= 9) {
                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= 8) {
                                        localIntent.setAction(Intent.ACTION_VIEW);
                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
                                    }
                                    getContext().startActivity(localIntent);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the finger is inside on release, recording is finished, but only if the
                // recorder reports it is recording. If outside, the listener gets CANCELED and the
                // recording is cancelled.
                if (mTouchIsValid) {
                    if (mRecorderUtils.isRecording()) {
                        mRecorderUtils.finishedRecord();
                    }
                } else {
                    if (onMicRecordTickListener != null) {
                        onMicRecordTickListener.onMicRecordCancel(OnMicRecordTickListener.CANCEL_STATE_CANCELED);
                    }
                    mRecorderUtils.cancelRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move re-evaluates validity and reports again, so the listener receives
                // NORMAL or WILL_CANCEL repeatedly while the finger moves.
                mTouchIsValid = checkTouchIsValid(event);
                if (mTouchIsValid) {
                    LogUtils.i("-->", "TouchIsValid");
                    if (onMicRecordTickListener != null) {
                        onMicRecordTickListener.onMicRecordCancel(OnMicRecordTickListener.CANCEL_STATE_NORMAL);
                    }
                } else {
                    LogUtils.i("-->", "TouchIsInvalid");
                    if (onMicRecordTickListener != null) {
                        onMicRecordTickListener.onMicRecordCancel(OnMicRecordTickListener.CANCEL_STATE_WILL_CANCEL);
                    }
                }
                break;
        }
        // Consuming every event keeps this view receiving the gesture through to UP or CANCEL.
        return true;
    }

    public void startRecord() {
        startAnim();
        mRecorderUtils.startRecord();
    }

    public void cancelRecord() {
        // Clears only this view's own animation, not animView, then reports CANCELED and cancels
        // the recorder.
        clearAnimation();
        if (onMicRecordTickListener != null) {
            onMicRecordTickListener.onMicRecordCancel(OnMicRecordTickListener.CANCEL_STATE_CANCELED);
        }
        mRecorderUtils.cancelRecord();
    }

    private boolean checkTouchIsValid(MotionEvent event) {
        boolean isValid = true;
        if (isCircleTouchMode) {
            // Compares squared distances to avoid a square root, with a radius of half the width
            // using integer division. For a 100 x 100 view, a touch at (50, 10) gives 0 + 1600 <
            // 2500, which is valid. A touch at (90, 90) gives 1600 + 1600 = 3200, which is invalid
            // even though it lies inside the square.
            double touchR = Math.pow(event.getX() - getWidth() / 2, 2) + Math.pow(event.getY() - getHeight() / 2, 2);
            double rPow2 = Math.pow(getWidth() / 2, 2);
            isValid = touchR < rPow2;
        } else {
            // The bounds are strict, so a touch exactly on an edge counts as outside.
            isValid = event.getX() > 0 && event.getX() < getWidth() && event.getY() > 0 && event.getY() < getHeight();
        }
        return isValid;
    }

    private void startAnim() {
        // Does nothing when animation is disabled, and stopAnim follows the same rule.
        if (isAnimEnable()) {
            if (animView != null) {
                // animView is visible only while pulsing; stopAnim hides it again.
                animView.setVisibility(VISIBLE);
                animView.clearAnimation();
                animView.startAnimation(mScaleAnimation);
            } else {
                clearAnimation();
                startAnimation(mScaleAnimation);
            }
        }
    }

    private void stopAnim() {
        if (isAnimEnable()) {
            if (animView != null) {
                animView.clearAnimation();
                animView.setVisibility(GONE);
            } else {
                clearAnimation();
            }
        }
    }

    public void setCircleTouchMode(boolean circleTouchMode) {
        isCircleTouchMode = circleTouchMode;
    }

    public void setOnMicRecordTickListener(OnMicRecordTickListener onMicRecordTickListener) {
        this.onMicRecordTickListener = onMicRecordTickListener;
    }

    @Override
    public void onRecordTick(long second) {
        // Relays the recorder's tick value unchanged.
        if (onMicRecordTickListener != null) {
            onMicRecordTickListener.onMicRecordTick(second);
        }
    }

    @Override
    public void onRecordCancel() {
        stopAnim();
        if (onMicRecordTickListener != null) {
            onMicRecordTickListener.onMicRecordCancel(OnMicRecordTickListener.CANCEL_STATE_CANCELED);
        }
    }

    @Override
    public void onRecordFinished(int timerNum) {
        stopAnim();
        if (onMicRecordTickListener != null) {
            onMicRecordTickListener.onMicRecordFinished(timerNum);
        }
    }

    public boolean isAnimEnable() {
        return animEnable;
    }

    /**
     * Returns this so calls can be chained.
     */
    public InterphoneMicWidget setAnimEnable(boolean animEnable) {
        this.animEnable = animEnable;
        return this;
    }

    public void setAnimView(View animView) {
        this.animView = animView;
    }

    public int getMaxRecordSecond() {
        return mMaxRecordSecond;
    }

    public void setMaxRecordSecond(int mMaxRecordSecond) {
        this.mMaxRecordSecond = mMaxRecordSecond;
        // The new limit takes effect by replacing the recorder with a freshly configured one, and
        // nothing from the previous instance is carried over.
        mRecorderUtils = new RecorderUtils()
                .setCountDownTimeMode(true)
                .setCountDownTime(mMaxRecordSecond)
                .setOnRecordTickListener(this);
    }

    /**
     * onMicRecordCancel carries every touch state, not only cancellation: TOUCH_DOWN on press,
     * NORMAL while inside, WILL_CANCEL while outside, and CANCELED when the recording is dropped.
     */
    public interface OnMicRecordTickListener {
        int CANCEL_STATE_TOUCH_DOWN = -1;
        int CANCEL_STATE_NORMAL = 0;
        int CANCEL_STATE_WILL_CANCEL = 1;
        int CANCEL_STATE_CANCELED = 2;

        void onMicRecordTick(long tick);

        void onMicRecordCancel(int state);

        void onMicRecordFinished(int timerNum);
    }
}
