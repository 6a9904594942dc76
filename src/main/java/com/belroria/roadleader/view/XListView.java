/*
 * A ListView with a header built in code that stretches when the user pulls down, and a footer for
 * loading more. onTouchEvent follows the finger's screen Y between events: at the top of the list,
 * downward drags grow the header by the drag distance divided by 1.8. On release the header either
 * fires onRefresh and stays at its full 60 dp height, or collapses. Upward drags while the footer
 * is visible set mPulledUp, and the release then calls onLoadMore, as does a tap on the footer.
 * The flags mPullRefreshing and mPullLoading block repeat calls until the caller runs stopRefresh
 * or stopLoadMore.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 在列表顶部下拉超过头部高度后松开调用 onRefresh，在列表底部上拉超过脚部高度后松开或点击脚部调用 onLoadMore；
 * 调用方在数据返回后用 stopRefresh / stopLoadMore 收起。
 */
public class XListView extends ListView {

    /**
     * A 90 px drag makes the header 50 px taller.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拖动距离与头部拉伸的比例

    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * 60 dp in pixels: the height a pull must pass to refresh, and the height the header keeps
     * while refreshing.
     */
    private int mHeaderHeight;

    private LinearLayout mFooterView;
    private TextView mFooterHint;
    private TextView mFooterFoot;
    /**
     * setAdapter sets this when it adds the footer, and removeFootView clears it.
     */
    private boolean mIsFooterAdded = false;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    /**
     * Loading more stays off until setPullLoadEnable(true) is called.
     */
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Changes only the header texts; the callback is still onRefresh.
     */
    private boolean mPullDownIsLoadMore = false;

    /**
     * -1 means no previous Y, so the first event of a new gesture sets a starting point instead of
     * producing a huge jump.
     */
    private float mLastY = -1;
    /**
     * Set by an upward drag while the footer is visible, and checked on release.
     */
    private boolean mPulledUp = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);

        // 头部：高度随下拉变化，平时为 0
        mHeaderView = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = newText(context, 14);
        mHeaderTime = newText(context, 12);
        mHeaderTime.setVisibility(GONE);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The header is stretched by changing this child's LayoutParams height, which starts at 0
        // so nothing shows.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable, so taps on it are not item clicks, but it still moves the
        // positions passed to item click listeners up by one.
        addHeaderView(mHeaderView, null, false);

        // 脚部：点击或上拉加载更多
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterView.setGravity(Gravity.CENTER);
        // The minimum height keeps the footer's space even when its hint is hidden.
        mFooterView.setMinimumHeight((int) (50 * density));
        mFooterHint = newText(context, 14);
        mFooterFoot = newText(context, 12);
        mFooterFoot.setVisibility(GONE);
        mFooterView.addView(mFooterHint);
        mFooterView.addView(mFooterFoot);
        // startLoadMore ignores a tap while loading is disabled or already running.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setHeaderHint(false);
        // The footer starts disabled, with its hint INVISIBLE so the footer keeps its height.
        setPullLoadEnable(false);
    }

    private TextView newText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextSize(sp);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 脚部只加一次，且要在 setAdapter 之前加上
        if (!mIsFooterAdded) {
            mIsFooterAdded = true;
            // Because removeFootView resets the flag, the next setAdapter adds the footer again.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Disabling refresh collapses the header at once.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // The hint is GONE when the extra foot line is showing, so no empty gap sits above it;
            // otherwise INVISIBLE keeps the footer's layout.
            mFooterHint.setVisibility(mFooterFoot.getVisibility() == VISIBLE ? GONE : INVISIBLE);
            mFooterView.setClickable(false);
        } else {
            // Enabling clears any loading flag still set, so the next load is not blocked.
            mPullLoading = false;
            mFooterHint.setVisibility(VISIBLE);
            mFooterHint.setText("查看更多");
            mFooterView.setClickable(true);
        }
    }

    /**
     * 没有更多数据：停止上拉加载，脚部提示没有更多
     */
    public void setPullLoadStop() {
        // Unlike setPullLoadEnable(false), the hint stays visible with the no-more-data text, and
        // both pulls and taps are ignored until setPullLoadEnable(true).
        mPullLoading = false;
        mEnablePullLoad = false;
        mFooterView.setClickable(false);
        mFooterHint.setVisibility(VISIBLE);
        mFooterHint.setText("没有更多数据了");
    }

    /**
     * 下拉用于加载更早的数据（聊天记录），头部提示随之改变
     */
    public void setPullDownIsLoadMoreMode() {
        mPullDownIsLoadMore = true;
        setHeaderHint(false);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        // The time line stays hidden until the first call, and after that it stays visible.
        mHeaderTime.setVisibility(VISIBLE);
    }

    /**
     * 脚部附加一行说明文字
     */
    public void setFoot(String foot) {
        mFooterFoot.setText(foot);
        mFooterFoot.setVisibility(VISIBLE);
        // Follows the same rule as setPullLoadEnable(false): the hint gives up its space once the
        // foot line is shown.
        if (!mEnablePullLoad && mFooterHint.getVisibility() == INVISIBLE) {
            mFooterHint.setVisibility(GONE);
        }
    }

    public void removeFootView() {
        if (mIsFooterAdded) {
            // Once the footer is removed isAtBottom is false, so pulling up never loads more.
            removeFooterView(mFooterView);
            mIsFooterAdded = false;
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        // The header collapses and its hint resets even if no refresh was running.
        setHeaderHeight(0);
        setHeaderHint(false);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // If loading was disabled in the meantime, for example by setPullLoadStop, the footer
            // keeps its current text.
            if (mEnablePullLoad) {
                mFooterHint.setText("查看更多");
            }
        }
    }

    private void setHeaderHint(boolean ready) {
        // The refreshing text takes priority over the ready state.
        if (mPullRefreshing) {
            mHeaderHint.setText("正在加载...");
        } else if (mPullDownIsLoadMore) {
            mHeaderHint.setText(ready ? "松开加载更多" : "下拉加载更多");
        } else {
            mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // The height is clamped at 0 because upward drags subtract from it, and a negative height
        // would be read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderHint(false);
        // The header stays at full height until stopRefresh collapses it.
        setHeaderHeight(mHeaderHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This check stops a second onLoadMore while one is still running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean isAtBottom() {
        // The footer is the last row, so this is true only when the footer is attached and on
        // screen.
        return mIsFooterAdded && getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Catches gestures whose ACTION_DOWN never reached this method.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Dragging the header needs the list at its top and no refresh running, plus
                // either a downward move or a header already open, so an upward drag can shrink it
                // again.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉伸头部
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    setHeaderHint(getHeaderHeight() > mHeaderHeight);
                    // Keeps the list pinned to the top while the header grows, so rows do not
                    // scroll away.
                    setSelection(0);
                    // The event is consumed so the ListView does not scroll as well.
                    return true;
                }
                // A negative delta means the finger moved up.
                if (deltaY < 0 && isAtBottom()) {
                    mPulledUp = true;
                }
                break;
            default:
                // Any other action, including release and cancel, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
                    // At density 3 the threshold is 180 px: a header pulled to 200 starts a
                    // refresh, one at 150 collapses.
                    if (mEnablePullRefresh && getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mPulledUp && isAtBottom()) {
                    // 在底部上拉到脚部露出后松开
                    startLoadMore();
                }
                // Reset so the next gesture starts without a pull-up recorded.
                mPulledUp = false;
                break;
        }
        // Events not consumed above still reach ListView for scrolling and item clicks.
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
