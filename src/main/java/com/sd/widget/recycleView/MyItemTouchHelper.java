/*
 * Adds swipe, which slides a row out by its own width or height in the given direction while
 * fading it over 250 ms, and then calls the callback's onSwiped just as a finger swipe would.
 */
package com.sd.widget.recycleView;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * ItemTouchHelper 加上由代码触发的滑出：swipe 把条目按方向滑出后，像手势滑出一样回调 onSwiped
 */
public class MyItemTouchHelper extends ItemTouchHelper {

    /**
     * Kept so that swipe can reach onSwiped.
     */
    Callback mCallback;

    public MyItemTouchHelper(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    /**
     * @param direction UP、DOWN、LEFT 或 RIGHT
     */
    public void swipe(final RecyclerView.ViewHolder holder, final int direction) {
        final View view = holder.itemView;
        float x = 0, y = 0;
        // Any other direction leaves both offsets at 0, so the row only fades before onSwiped is
        // called.
        switch (direction) {
            case UP:
                y = -view.getHeight();
                break;
            case DOWN:
                y = view.getHeight();
                break;
            case LEFT:
                x = -view.getWidth();
                break;
            case RIGHT:
                x = view.getWidth();
                break;
        }
        view.animate().translationX(x).translationY(y).alpha(0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                // onSwiped runs first so the adapter can drop the row; translation and alpha are
                // then reset, because a recycled view would otherwise come back shifted and
                // invisible.
                mCallback.onSwiped(holder, direction);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        }).start();
    }
}
