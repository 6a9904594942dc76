/*
 * Adds item click and long-click callbacks to a RecyclerView by routing its touch events through a
 * GestureDetector. The constructor registers an item-touch listener whose intercept hook feeds
 * every event to the detector. The detector's tap-up and long-press callbacks find the child view
 * under the touch point, take its layout position and call whichever listener is set. Listeners
 * are read when a gesture happens, so they can be set after construction.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belroria.roadleader.activity.FriendShipActivity;

public class RecyclerViewUtil {
    private static final String TAG = RecyclerViewUtil.class.getSimpleName();
    private Context context;
    private RecyclerView mRecyclerView = null;
    private GestureDetector mGestureDetector = null;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener mOnItemLongClickListener = null;
    private RecyclerView.SimpleOnItemTouchListener mSimpleOnItemTouchListener;

    public RecyclerViewUtil(Context context, RecyclerView recyclerView) {
        this.context = context;
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                LogUtils.d(TAG, "down ; " + super.onDown(e));
                // Every new touch clears FriendShipActivity.isSwipe, a static flag shared with
                // that activity.
                FriendShipActivity.isSwipe=false;
                return super.onDown(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LogUtils.d(TAG, "onLongPress ; ");
                super.onLongPress(e);
                // 判断是否注册了OnItemLongClick监听器和是否有子View在指定坐标上
                if (mOnItemLongClickListener != null) {
                    // A long press only reports to the listener and returns nothing, so it never
                    // causes the gesture to be intercepted.
                    View childView = mRecyclerView.findChildViewUnder(e
                            .getX(), e.getY());
                    // A press on empty space between or after items finds no child, so no callback
                    // fires.
                    if (childView != null) {
                        int position = mRecyclerView
                                .getChildLayoutPosition(childView);
                        // 长按指定位置的item时，触发Item的长按事件
                        mOnItemLongClickListener.onItemLongClick(position,
                                childView);
                    }
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtils.d(TAG, "onSingleTapUp ; ");
                if (mOnItemClickListener != null) {
                    View childView = mRecyclerView.findChildViewUnder(e.getX(),
                            e.getY());
                    if (childView != null) {
                        int position = mRecyclerView
                                .getChildLayoutPosition(childView);
                        // 点击指定位置的item时，触发Item的点击事件
                        mOnItemClickListener.onItemClick(position, childView);
                        // Returning true makes the detector report the up event as handled, and
                        // the intercept hook below turns that into an interception.
                        return true;
                    }
                }
                return super.onSingleTapUp(e);
            }
        });
        mSimpleOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                LogUtils.d(TAG, "onInterceptTouchEvent ; ");
                boolean isTrue = false;
                // The detector's default onDown and onScroll return false, so interception happens
                // mostly on a tap that hits an item while a click listener is set. The rest of
                // that gesture then goes to this listener instead of to the item's child views.
                if (mGestureDetector.onTouchEvent(e)) {
                    LogUtils.d(TAG, "true ; ");
                    isTrue = true;
                }
                return isTrue;

            }
        };
        mRecyclerView.addOnItemTouchListener(mSimpleOnItemTouchListener);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        mOnItemLongClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, View v);
    }

}
