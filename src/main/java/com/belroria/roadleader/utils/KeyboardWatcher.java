/*
 * Watches layout passes of an activity's content view and measures the gap between the root view's
 * height and the bottom of the visible window frame. A change is reported only when that gap
 * crosses a sixth of the height. The last state is kept in shown, so later layouts with the
 * keyboard still open fire no further callback. The constructor registers the listener, and
 * destroy must be called to remove it and drop the callback.
 */
package com.belroria.roadleader.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, from the visible height of its window.
 */
public class KeyboardWatcher {

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    private View rootView;
    private OnKeyboardToggleListener listener;
    private boolean shown;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            // Everything below the visible frame counts as keyboard: a root height of 1920 with a
            // visible bottom of 1100 gives 820 px, which is over 1920 / 6 = 320, so the keyboard
            // counts as shown.
            int keyboardSize = rootView.getRootView().getHeight() - visible.bottom;
            // Less than a sixth of the screen is bars, not a keyboard.
            boolean nowShown = keyboardSize > rootView.getRootView().getHeight() / 6;
            if (listener != null && nowShown != shown) {
                if (nowShown) {
                    listener.onKeyboardShown(keyboardSize);
                } else {
                    listener.onKeyboardClosed();
                }
            }
            // This is updated even with no listener set, so a listener added later fires on the
            // next change, not for the current state.
            shown = nowShown;
        }
    };

    public KeyboardWatcher(Activity activity) {
        rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        listener = null;
    }
}
