// Stand-in for a swipe-back library's layout: wraps an activity's content; a drag that starts at an
// enabled edge (left, right, bottom: EDGE_ALL is all three) moves the content, and letting go past a
// third of the way finishes the activity (otherwise the content slides back).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTTOM = 8;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private boolean enabled = true;
    private int edges = EDGE_LEFT;
    private int dragEdge;
    private boolean dragging;
    private float downX, downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edges = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragEdge = 0;
                if ((edges & EDGE_LEFT) != 0 && downX < edgeSize) {
                    dragEdge = EDGE_LEFT;
                } else if ((edges & EDGE_RIGHT) != 0 && downX > getWidth() - edgeSize) {
                    dragEdge = EDGE_RIGHT;
                } else if ((edges & EDGE_BOTTOM) != 0 && downY > getHeight() - edgeSize) {
                    dragEdge = EDGE_BOTTOM;
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragEdge != 0 && Math.abs(distance(ev)) > touchSlop;
                break;
            default:
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragEdge == 0) {
            return false;
        }
        float d = distance(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.abs(d) > touchSlop;
                if (dragging) {
                    move(d);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int size = dragEdge == EDGE_BOTTOM ? getHeight() : getWidth();
                // Letting go finishes the activity only past a third of the way here, and fling
                // speed is ignored; the library's default threshold is 0.3, and a fling outward
                // also finishes. The stub then finishes at once with no transition, whereas the
                // library first slides the content off screen.
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(d) > size / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.animate().translationX(0).translationY(0).setDuration(150).start();
                }
                dragging = false;
                dragEdge = 0;
                break;
            default:
        }
        return true;
    }

    /** How far the finger moved towards the inside of the screen from its edge. */
    private float distance(MotionEvent ev) {
        switch (dragEdge) {
            case EDGE_LEFT:
                return Math.max(0, ev.getX() - downX);
            case EDGE_RIGHT:
                return Math.min(0, ev.getX() - downX);
            case EDGE_BOTTOM:
                return Math.min(0, ev.getY() - downY);
            default:
                return 0;
        }
    }

    private void move(float d) {
        if (dragEdge == EDGE_BOTTOM) {
            content.setTranslationY(d);
        } else {
            content.setTranslationX(d);
        }
    }
}
