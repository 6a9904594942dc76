/*
 * Draws a horizontal traffic bar. A grey background is painted first, then each route segment as a
 * rectangle whose width is its share of the total distance, colored by its status. Segments are
 * laid left to right in list order, and any status other than the three known ones is drawn grey.
 * Setting new route data repaints the bar.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.roadleader.bean.NaviRouteBean;

/**
 * 路况条：把规划路线的各路段按长度比例画成一条横条，畅通绿、缓行黄、拥堵红；没有路线时画灰条。
 */
public class TrafficView extends View {

    private static final int COLOR_NONE = Color.parseColor("#CCCCCC");
    private static final int COLOR_GREEN = Color.parseColor("#1AAD19");
    private static final int COLOR_YELLOW = Color.parseColor("#FFB400");
    private static final int COLOR_RED = Color.parseColor("#E5352B");

    private NaviRouteBean mNaviRouteBean;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrafficView(Context context) {
        super(context);
    }

    public TrafficView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNaviRouteBean(NaviRouteBean naviRouteBean) {
        mNaviRouteBean = naviRouteBean;
        // invalidate() schedules a redraw with the new data; passing null brings back the plain
        // grey bar.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(COLOR_NONE);
        // The grey background is always drawn, so with no route or a zero total the bar stays
        // grey.
        canvas.drawRect(0, 0, width, height, mPaint);
        if (mNaviRouteBean == null || mNaviRouteBean.getRoutes() == null) {
            return;
        }
        // The total is summed once so that each segment's width can be worked out as a fraction of
        // it.
        float total = 0;
        for (NaviRouteBean.NaviPathBean path : mNaviRouteBean.getRoutes()) {
            total += path.distance;
        }
        // Returning here avoids dividing by zero when every distance is zero.
        if (total <= 0) {
            return;
        }
        float left = 0;
        for (NaviRouteBean.NaviPathBean path : mNaviRouteBean.getRoutes()) {
            // With a width of 300 and distances 200 and 100, the total is 300, so the first
            // segment covers 0–200 and the second 200–300.
            float right = left + width * path.distance / total;
            switch (path.status) {
                case NaviRouteBean.NaviPathBean.STATUS_RED:
                    mPaint.setColor(COLOR_RED);
                    break;
                case NaviRouteBean.NaviPathBean.STATUS_YELLOW:
                    mPaint.setColor(COLOR_YELLOW);
                    break;
                case NaviRouteBean.NaviPathBean.STATUS_GREEN:
                    mPaint.setColor(COLOR_GREEN);
                    break;
                default:
                    mPaint.setColor(COLOR_NONE);
                    break;
            }
            canvas.drawRect(left, 0, right, height, mPaint);
            // Each segment starts where the previous one ended, so there are no gaps and the last
            // one reaches the width apart from float rounding.
            left = right;
        }
    }
}
