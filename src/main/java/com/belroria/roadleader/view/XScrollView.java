/*
 * A ScrollView whose only child is a vertical LinearLayout holding a hidden time header, the
 * caller's content and a footer that reads "查看更多". Load more always goes through startLoadMore,
 * which three paths can reach: a footer click, a touch that moved upward at the bottom and then
 * ended still at the bottom, or any scroll that reaches the bottom while auto load is on.
 * mPullLoading allows one request at a time. The caller must call stopLoadMore or
 * setPullLoadEnable when loading ends, or every later request is ignored.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 带加载更多的 ScrollView：内容由 setView 放入，下方是“查看更多”的脚部。
 * 滚到底后上拉松开或点脚部调用 onLoadMore；开启自动加载时滚到底即调用。
 */
public class XScrollView extends ScrollView {

    private LinearLayout mLayout;
    private TextView mHeaderTime;
    private TextView mFooter;
    private IXScrollViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = false;
    private boolean mPullLoading = false;
    /**
     * Raw Y of the last touch event, compared with the next MOVE to tell whether the finger went
     * up.
     */
    private float mLastY = -1;
    /**
     * Set by a MOVE that went up while at the bottom; read and cleared when the gesture ends.
     */
    private boolean mPulledUp = false;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels; at density 3 this is 30 px of footer padding on every side.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mHeaderTime = new TextView(context);
        mHeaderTime.setGravity(Gravity.CENTER);
        mHeaderTime.setTextColor(Color.parseColor("#999999"));
        mHeaderTime.setVisibility(GONE);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(padding, padding, padding, padding);
        mFooter.setTextColor(Color.parseColor("#999999"));
        mFooter.setText("查看更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mLayout.addView(mHeaderTime);
        mLayout.addView(mFooter);
        // ScrollView takes a single child, so header, content and footer all live inside mLayout.
        addView(mLayout);
    }

    /**
     * 放入要滚动的内容
     */
    public void setView(View content) {
        // Inserting at the footer's index keeps the footer last, and each call lands below earlier
        // content: with header, A, footer, the next view goes between A and the footer.
        mLayout.addView(content, mLayout.indexOfChild(mFooter));
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // The header shows only when enabled and already holding text, so enabling it before
        // setRefreshTime leaves it hidden.
        mHeaderTime.setVisibility(enable && mHeaderTime.length() > 0 ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clears a pending load so the footer works again at once.
        mPullLoading = false;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
        mFooter.setText("查看更多");
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(mEnablePullRefresh ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooter.setText("查看更多");
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooter.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean isBottom() {
        // True once the visible bottom reaches the content height, e.g. scrollY 1200 plus height
        // 800 against content 2000; content shorter than the view always counts as bottom.
        return getScrollY() + getHeight() >= mLayout.getHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll step at the bottom calls this, but mPullLoading turns the repeats into
        // no-ops.
        if (mEnableAutoLoad && isBottom()) {
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A smaller raw Y than the last event means the finger moved up, pulling past the
                // end.
                if (ev.getRawY() < mLastY && isBottom()) {
                    mPulledUp = true;
                }
                mLastY = ev.getRawY();
                break;
            // Covers UP, CANCEL and every other action: load only if an upward pull happened and
            // the view is still at the bottom.
            default:
                if (mPulledUp && isBottom()) {
                    startLoadMore();
                }
                mPulledUp = false;
                break;
        }
        // Always passed on so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
