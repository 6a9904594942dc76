/*
 * Shows a full-screen lock-screen page with a live clock, the current news audio item and
 * previous, play and next controls. onCreate sets window flags so the page appears over the
 * keyguard and registers with EventBus. It then builds views before initData starts the clock loop
 * and binds to NewsPlayerService. Once the service connects, its binder is cast to NewsPlayer and
 * the activity registers itself as three kinds of listener, whose callbacks drive the UI from then
 * on. onDestroy stops the clock loop, removes the listeners, unbinds and unregisters.
 */
package com.belroria.roadleader.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.service.FMPlayerService;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.belroria.roadleader.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenActivity extends SwipeBackActivity implements View.OnClickListener, IQueuePlayer.OnProgressRefreshListener, IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity>, IQueuePlayer.OnPlayStatusChangeCallbackListener {
    public static final String TAG = LockScreenActivity.class.getSimpleName();
    private TextView tv_lock_time, tv_lock_date;
    private ImageView iv_bg, iv_lock_music_pre, iv_lock_music_play, iv_lock_music_next;
    private Handler mHandler = new Handler();
    private RelativeLayout lock_root;
    private TextView tv_lock_title_name, tv_lock_desc, road_detail;
    private LinearLayout ll_title, ll_road, ll_road_condition, ll_lock_road, ll_lock_control;
    private SimpleDraweeView lock_background;
    private ImageView iv_loc;
    /**
     * Null until onServiceConnected, and onClick returns early while it is null. Every listener
     * registered on it is removed in onDestroy.
     */
    private NewsPlayer mNewsAudioPlayer;
    private ServiceConnection mNewsAudioServiceConnection;
    private NewsMediaEntity newsMediaEntity;
    /**
     * The queue as fetched at connection time; indexOf on it decides whether the previous button
     * is enabled.
     */
    private List<NewsMediaEntity> mQueue;
    private RelativeLayout rl_content;
    private RelativeLayout rl_img;
    private TextView tv_headline;
    private TextView tv_condition_detail;
    private Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLollipopStatusBar and setStatusBarColor only act on API 21 and later; on older
        // devices the status bar keeps its defaults.
        setLollipopStatusBar();
        setStatusBarColor(Color.TRANSPARENT);
        setSwipeBackEnable(true);
        // swipe back from the left, right and bottom edges
        getSwipeBackLayout().setEdgeTrackingEnabled(11);
        // FLAG_SHOW_WALLPAPER draws the system wallpaper behind the window, and the keyguard flags
        // below let this page appear over, and dismiss, the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // setSystemUiVisibility replaces the whole flag set on each call. So the flags in effect
        // are those of the last call, which also replaces the ones set in setLollipopStatusBar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
        setContentView(R.layout.activity_lock);

        // Guarded because registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initView must run first, because initData posts the clock runnable and sets up the
        // connection callback, and both write to the views initView looks up.
        initView();
        initData();

    }



    private void initView() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_lock_time = (TextView) findViewById(R.id.tv_lock_time);
        tv_lock_date = (TextView) findViewById(R.id.tv_lock_date);
        tv_lock_title_name = (TextView) findViewById(R.id.tv_lock_title_name);
        tv_lock_desc = (TextView) findViewById(R.id.tv_lock_desc);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        lock_background = (SimpleDraweeView) findViewById(R.id.lock_background);
        iv_loc = (ImageView) findViewById(R.id.iv_loc);
        road_detail = (TextView) findViewById(R.id.road_detail);
        ll_road = (LinearLayout) findViewById(R.id.ll_road);
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        tv_headline = (TextView) findViewById(R.id.tv_headline);
        tv_condition_detail = (TextView) findViewById(R.id.tv_condition_detail);
        ll_lock_road = (LinearLayout) findViewById(R.id.ll_lock_road);

        ll_road_condition = (LinearLayout) findViewById(R.id.ll_road_condition);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);

        iv_lock_music_pre = (ImageView) findViewById(R.id.iv_lock_music_pre);
        iv_lock_music_play = (ImageView) findViewById(R.id.iv_lock_music_play);
        iv_lock_music_next = (ImageView) findViewById(R.id.iv_lock_music_next);
        ll_lock_control = (LinearLayout) findViewById(R.id.ll_lock_control);

        lock_root = (RelativeLayout) findViewById(R.id.lock_root);

        // The current system wallpaper becomes the background of iv_bg, beneath the page content.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        iv_bg.setBackground(wallpaperDrawable);

        iv_lock_music_pre.setOnClickListener(this);
        iv_lock_music_play.setOnClickListener(this);
        iv_lock_music_next.setOnClickListener(this);

    }

    /**
     * Starts the clock loop at once, then binds with BIND_AUTO_CREATE so the service is created if
     * it is not running. The UI for the current item is filled only when onServiceConnected fires.
     */
    private void initData() {
        mHandler.post(updateRunnable);
        mNewsAudioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mNewsAudioPlayer = (NewsPlayer) iBinder;
                mNewsAudioPlayer.addOnPlayNextItemListener(LockScreenActivity.this);
                mNewsAudioPlayer.addOnProgressRefreshListener(LockScreenActivity.this);
                mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(LockScreenActivity.this);
                newsMediaEntity = mNewsAudioPlayer.getCurrentItem();
                mQueue = mNewsAudioPlayer.getQueue();
                // The previous button is disabled when the current item is first in the queue; it
                // is enabled again only in onPlayNextItem.
                if (mQueue.indexOf(newsMediaEntity) == 0) {
                    iv_lock_music_pre.setEnabled(false);
                }
                // Types 0, 1, 2 and 203 show the item title and its own background and hide both
                // road rows. Types 201 and 202 show getLk() text; when the item's list has entries
                // they show the first entry's address and image with the road rows visible,
                // otherwise the item background with the rows hidden. Any other type leaves the
                // views unchanged.
                int type = newsMediaEntity.getType();
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 203:
                        ll_road.setVisibility(View.GONE);
                        ll_lock_road.setVisibility(View.GONE);
                        tv_condition_detail.setText(newsMediaEntity.getTitle());
                        lock_background.setImageURI(newsMediaEntity.getBackgroud());
                        break;
                    case 201:
                    case 202:
                        tv_condition_detail.setText(newsMediaEntity.getLk());
                        if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                            ll_road.setVisibility(View.VISIBLE);
                            ll_lock_road.setVisibility(View.VISIBLE);
                            road_detail.setText(newsMediaEntity.list.get(0).address);
                            lock_background.setImageURI(newsMediaEntity.list.get(0).data);
                        } else {
                            ll_road.setVisibility(View.GONE);
                            ll_lock_road.setVisibility(View.GONE);
                            lock_background.setImageURI(newsMediaEntity.getBackgroud());
                        }
                        break;
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        Intent intent = new Intent(this, NewsPlayerService.class);
        bindService(intent, mNewsAudioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Formats the time, a hyphen, then month, day and weekday in the Chinese locale, and swaps the
     * short weekday prefix for the long one. Splitting on the hyphen puts the time in date[0] and
     * the date in date[1]; hh gives a 12-hour clock. The runnable re-posts itself every 300 ms
     * until onDestroy removes it.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm-MM月dd日 E", Locale.CHINESE);
            String[] date = sdf.format(new Date()).replace("周", "星期").split("-");
            tv_lock_time.setText(date[0]);
            tv_lock_date.setText(date[1]);
            mHandler.postDelayed(updateRunnable, 300);
        }
    };
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyFMSpeakerInfoChange(BaseEntity baseEntity) {

    }
    /**
     * 接收事件FMService状态改变通知
     *
     * @param state
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyPlayStateChange(FMPlayerService.FMPlayState state) {

    }
    @Override
    public void onClick(View v) {
        BaseEvent baseEvent;
        if (mNewsAudioPlayer == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_lock_music_pre:
                // Taps before the service is connected are ignored above, since until then
                // mNewsAudioPlayer is null.
                mNewsAudioPlayer.previous();
                mNewsAudioPlayer.getCurrentItem();

                break;
            case R.id.iv_lock_music_play:
                // Toggles playback and posts a BaseEvent for other EventBus subscribers, with id 2
                // after pausing and id 1 after playing. The button icon itself is updated by
                // onPlayStatusChangeCallback.
                if (mNewsAudioPlayer.isPlaying()) {
                    mNewsAudioPlayer.pause();
                    baseEvent = new BaseEvent();
                    baseEvent.setEventId(2);
                    EventBus.getDefault().post(baseEvent);
                } else {
                    mNewsAudioPlayer.play();
                    baseEvent = new BaseEvent();
                    baseEvent.setEventId(1);
                    EventBus.getDefault().post(baseEvent);
                }

                break;
            case R.id.iv_lock_music_next:
                // The new item and the button states arrive through onPlayNextItem.
                mNewsAudioPlayer.next();
                break;
        }
    }

    /**
     * Left empty so the back key does not close the page; it is dismissed by swiping instead,
     * which onCreate enables.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * On API 21 and later, lays content out behind transparent status and navigation bars and asks
     * for dark status bar icons.
     */
    private void setLollipopStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets only the status bar color, and does nothing below API 21.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the clock loop first, so no further runnable touches the views after teardown.
        mHandler.removeCallbacks(updateRunnable);
        if (null != bm) {
            if (!bm.isRecycled()) {
                bm.recycle();
            }
        }
        // Undoes the three listener registrations made in onServiceConnected; skipped if the
        // service never connected.
        if (mNewsAudioPlayer != null) {
            mNewsAudioPlayer.removeOnPlayNextItemListener(this);
            mNewsAudioPlayer.removeOnProgressRefreshListener(this);
            mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
        }
        // Runs even if the service never connected, since initData always calls bindService with
        // this same connection.
        unbindService(mNewsAudioServiceConnection);

        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onProgressRefresh(IQueuePlayer player, long duration, long current, int index) {

    }

    @Override
    public void onPlayNextItem(IQueuePlayer player, NewsMediaEntity nextItem) {
        if (mNewsAudioPlayer.isPlaying()) {
            iv_lock_music_play.setImageResource(R.drawable.lock_btn_pause);
            mNewsAudioPlayer.play();
        }
        // Both road rows are hidden first; the type switch below shows them again only for types
        // 201 and 202 with a non-empty list.
        ll_road.setVisibility(View.GONE);
        ll_lock_road.setVisibility(View.GONE);
        if (null != tv_condition_detail) {
            newsMediaEntity = nextItem;
            tv_condition_detail.setText(nextItem.getTitle());
            lock_background.setImageURI(nextItem.getBackgroud());
            // The first queue item disables previous; any other item restores both button icons
            // and enables previous and next.
            if (mQueue.indexOf(nextItem) == 0) {
                iv_lock_music_pre.setEnabled(false);
            } else {
                iv_lock_music_pre.setImageResource(R.drawable.lock_btn_prev);
                iv_lock_music_next.setImageResource(R.drawable.lock_btn_next);
                iv_lock_music_pre.setEnabled(true);
                iv_lock_music_next.setEnabled(true);
            }
            // Applies the same per-type display as onServiceConnected to the new item. For types
            // 201 and 202 it overwrites the title text and background set above.
            int type = newsMediaEntity.getType();
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 203:
                    ll_road.setVisibility(View.GONE);
                    ll_lock_road.setVisibility(View.GONE);
                    tv_condition_detail.setText(newsMediaEntity.getTitle());
                    lock_background.setImageURI(newsMediaEntity.getBackgroud());
                    break;
                case 201:
                case 202:
                    tv_condition_detail.setText(newsMediaEntity.getLk());
                    if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                        ll_road.setVisibility(View.VISIBLE);
                        ll_lock_road.setVisibility(View.VISIBLE);
                        road_detail.setText(newsMediaEntity.list.get(0).address);
                        lock_background.setImageURI(newsMediaEntity.list.get(0).data);
                    } else {
                        ll_road.setVisibility(View.GONE);
                        ll_lock_road.setVisibility(View.GONE);
                        lock_background.setImageURI(newsMediaEntity.getBackgroud());
                    }
                    break;
            }
        }
    }

    /**
     * Any status other than 2 shows the play icon.
     */
    @Override
    public void onPlayStatusChangeCallback(IQueuePlayer player, int status) {
        LogUtils.d(TAG, "status: " + status);
        // status 2 means playing
        if (status == 2) {
            iv_lock_music_play.setImageResource(R.drawable.lock_btn_pause);
        } else {
            iv_lock_music_play.setImageResource(R.drawable.lock_btn_play);
        }
    }
}
