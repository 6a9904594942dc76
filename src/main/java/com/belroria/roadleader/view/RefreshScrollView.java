/*
 * Turns a downward drag at the very top into a pull that moves the first child down through
 * translationY, and on release decides whether to refresh. While isRefreshing is set, moves and
 * releases go to ScrollView as usual. The child stays at the refresh height until
 * onRefreshComplete resets it.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView：在顶部下拉超过一定距离后松开，内容停在下移的位置并回调 onRefresh，
 * 调用方刷新完成后调 onRefreshComplete 收回。
 */
public class RefreshScrollView extends ScrollView {

    private RefreshCallBack mRefreshCallBack;
    private int mRefreshHeight;
    /**
     * -1 means there is no previous y; ACTION_MOVE then takes the current y as its start.
     */
    private float mLastY = -1;
    private float mPull = 0;
    private boolean isRefreshing = false;

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, which is 180 px at density 3.
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshCallBack(RefreshCallBack refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }

    /**
     * 刷新完成，内容回到原位
     */
    public void onRefreshComplete() {
        isRefreshing = false;
        setPull(0);
    }

    private void setPull(float pull) {
        // Negative pulls are clamped to 0, so dragging back up never lifts the child above its
        // place.
        mPull = Math.max(pull, 0);
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(mPull);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!isRefreshing && getScrollY() == 0 && (mPull > 0 || deltaY > 0)) {
                    // Only half the finger movement is applied, so reaching 60 dp takes a 120 dp
                    // drag; returning true keeps ScrollView from handling the same move.
                    setPull(mPull + deltaY / 2);
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mLastY = -1;
                if (!isRefreshing && mPull > 0) {
                    if (mPull > mRefreshHeight) {
                        isRefreshing = true;
                        setPull(mRefreshHeight);
                        if (mRefreshCallBack != null) {
                            mRefreshCallBack.onRefresh();
                        }
                    } else {
                        setPull(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface RefreshCallBack {
        void onRefresh();
    }
}
