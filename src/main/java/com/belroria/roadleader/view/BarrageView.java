/*
 * Scrolls a list of strings across the layout as a barrage of moving text. start() posts a message
 * to BarrageHandler. Each message builds one TextView for the text at position, puts it on a
 * random row and animates it from the right edge to just past the left edge. The handler reposts
 * itself after random delays under one second until every text has been shown, then resets
 * position and goes idle. The animation end of the last text calls start() again, so the cycle
 * repeats while mIsWorking stays true.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.entity.BarrageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BarrageView extends RelativeLayout {
    // 弹幕高速滚动的最小timer
    private static final long BARRAGE_GAP_MIN_DURATION = 2000l;
    // 弹幕慢速滚动的最高timer
    private static final long BARRAGE_GAP_MAX_DURATION = 3000l;
    private String TAG = BarrageView.class.getSimpleName();

    // 使用handler来完成弹幕的产生
    private BarrageHandler mHandler = new BarrageHandler();
    private Context mContext;
    // 随机数
    private Random random = new Random(System.currentTimeMillis());
    // 所有弹幕的最大运动速度
    private int maxSpeed = 20000;
    // 所有弹幕的最小运动速度
    private int minSpeed = 5000;
    // 所有弹幕的最大size
    private int maxSize = 30;
    // 所有弹幕的最小size
    private int minSize = 15;
    // 有效垂直空间的高度
    private int validHeightSpace;
    /**
     * Index of the next text to show. generateItem advances it and the handler resets it to 0;
     * start() and stop() leave it unchanged.
     */
    private int position = 0;
    // view的总行数
    private int totalLine = 4;
    // 弹幕是否正在工作
    private boolean mIsWorking = false;

    /**
     * Maps a text index to its TextView. A later cycle overwrites the entry for the same index,
     * and stop() walks the map to remove the views it holds.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    private List<String> itemText;
    private List<BarrageItem> itemList = new ArrayList<BarrageItem>();
    /**
     * 弹幕文字的条数，在start中初始化
     */
    private int textCount;


    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setItemText(List<String> itemText) {
        this.itemText = itemText;
    }

    public void start() {
        if (itemText != null) {
            setVisibility(VISIBLE);
            mIsWorking = true;
            // 获得字符串的条数
            textCount = itemText.size();
            // The first item appears after a random delay of 0 to 999 ms.
            int sendInt = (int) (1 * 1000 * Math.random());
            mHandler.sendEmptyMessageDelayed(0, sendInt);
        }
    }

    /**
     * 判断弹幕是否正在运行，提供给外层进行判断
     *
     * @return
     */
    public boolean ismIsWorking() {
        return mIsWorking;
    }

    /**
     * 停止弹幕运动，防止退出时候依然继续执行
     */
    public void stop() {
        setVisibility(GONE);
        Set<Map.Entry<Integer, View>> set = hashMap.entrySet();
        Iterator<Map.Entry<Integer, View>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, View> entry = it.next();
            TextView textView = (TextView) entry.getValue();
            textView.clearAnimation();
            removeView(textView);
        }
        hashMap.clear();
        mIsWorking = false;
        // A null token drops every pending message, so no item is generated after stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void generateItem() {
        BarrageItem item = new BarrageItem();
        // 获得一个随机的size
        String tx = itemText.get(position);
        int itemSize = (int) (minSize + (maxSize - minSize) * Math.random());

        item.position = position;
        item.textView = new TextView(mContext);
        item.textView.setText(tx);

        // 设置固定的文字大小
        item.textView.setTextSize(15);
        // 设置颜色
        item.textView.setTextColor(Color.WHITE);
        // Width comes from the paint's text bounds, so it reflects the text size 15 set above;
        // that call must come before this line.
        item.textMeasuredWidth = (int) getTextWidth(item, tx, tx.length() * 3);
        // 获得一个速度
        int iSpeed = (int) (minSpeed + (maxSpeed - minSpeed) * Math.random());
        item.moveSpeed = iSpeed;
        // The top margin travels in the tag and is read back when the view is added.
        item.textView.setTag(getRandomTopMargin(item));
        showBarrageItem(item);
        hashMap.put(position, item.textView);
        position++;
    }

    /**
     * 生成动画并且开始
     */
    private void showBarrageItem(final BarrageItem item) {

        // Layout width minus left padding; used as the start X offset so the text begins at the
        // right edge.
        int leftMargin = getRight() - getLeft() - getPaddingLeft();

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 添加到顶部
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The tag holds the Integer from getRandomTopMargin, which is unboxed here.
        layoutParams.topMargin = (int) item.textView.getTag();
        addView(item.textView, layoutParams);

        Animation anim = generateTranslateAnim(item, leftMargin);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the last text's animation restarts the cycle, and only while still working.
                // The handler's next message arrives within a second of generating that item, well
                // before this 4000 ms animation ends. So position is already back to 0 when
                // start() runs.
                if (item.position == itemText.size() - 1 && ismIsWorking()) {
                    start();
                }

                item.textView.clearAnimation();
                removeView(item.textView);
                itemList.remove(item);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        item.textView.startAnimation(anim);
    }

    /**
     * 根据弹幕生成一个对应行数的距离顶部的高度
     *
     * @param item
     */
    private int getRandomTopMargin(BarrageItem item) {
        // Zero means the layout had no height yet. The value is measured again on each call until
        // it becomes nonzero, then cached.
        if (validHeightSpace == 0) {
            validHeightSpace = (getBottom() - getTop())
                    - getPaddingTop() - getPaddingBottom();
        }
        // Row index 0 to totalLine-1. For example, with a height of 400 and 4 lines the rows sit
        // at 0, 100, 200 or 300.
        int iRandom = (int) (Math.random() * totalLine);
        // 根据不同的行，以及可用的高度，算出距离顶部的高度
        int marginTop = iRandom * (validHeightSpace / totalLine);
        item.verticalPos = marginTop;
        return marginTop;
    }

    private TranslateAnimation generateTranslateAnim(BarrageItem item,
                                                     int leftMargin) {
        TranslateAnimation anim;
        // Offsets are relative to the view's laid-out left edge. For a width of 1080 and a 200 px
        // text, it moves from +1080 to -200, fully off the left side.
        anim = new TranslateAnimation(leftMargin, -item.textMeasuredWidth, 0f, 0f);
        anim.setDuration(4000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the text at its end position until onAnimationEnd removes it.
        anim.setFillAfter(true);
        return anim;
    }


    /**
     * Measures the tight bounds of the whole string with the TextView's own paint and returns
     * their width in pixels; the third argument does not affect the result.
     */
    public float getTextWidth(BarrageItem item, String text, float Size) {
        Rect bounds = new Rect();
        TextPaint paint = item.textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Height of the first text's bounds at maxSize. itemText must be non-null and non-empty.
     */
    private int getLineHeight() {
        BarrageItem item = new BarrageItem();
        String tx = itemText.get(0);
        item.textView = new TextView(mContext);
        item.textView.setText(tx);
        item.textView.setTextSize(maxSize);
        Rect bounds = new Rect();
        TextPaint paint = item.textView.getPaint();
        paint.getTextBounds(tx, 0, tx.length(), bounds);
        return bounds.height();
    }


    class BarrageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mIsWorking) {
                // Once every text is generated, this resets position and posts nothing. Generation
                // pauses until the last item's animation end calls start().
                if ((position >= itemText.size())) {
                    position = 0;
                }else{
                    generateItem();
                    // The next item follows after another random delay of 0 to 999 ms.
                    int sendInt = (int) (1 * 1000 * Math.random());
                    sendEmptyMessageDelayed(0, sendInt);
                }

            }
        }
    }


}
