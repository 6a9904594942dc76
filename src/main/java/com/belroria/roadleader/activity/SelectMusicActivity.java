/*
 * Shows an auto-advancing slideshow of the image paths passed in the "pics" extra while a music
 * list loads, plays the highlighted track on repeat, and returns the chosen track to the caller.
 * onCreate registers with EventBus before initView starts ChooseMusicNet, so the main-thread
 * onDataCallBack can receive the loaded list. The first track is selected and played at once, and
 * grid taps move the selection and restart the player. The slideshow runs as runnable and mHandler
 * hand off to each other every playTime ms. onDestroy stops playback, drops the pending runnable
 * and unregisters from EventBus.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.LoopPagerAdapter;
import com.belroria.roadleader.adapter.SelectMusicAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MusicEntity;
import com.belroria.roadleader.net.ChooseMusicNet;
import com.belroria.roadleader.service.player.IQueuePlayerItemEntity;
import com.belroria.roadleader.service.player.SinglePlayer;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FrescoUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelectMusicActivity";
    private GridView cm_gridView;
    private CustomViewPager cm_viewPager;
    /**
     * Tracks shown in the grid; the adapter and the confirm click read this same instance, so it
     * is appended to rather than replaced.
     */
    private List<MusicEntity.Music> list = new ArrayList<>();
    private MusicEntity musicEntity;
    private Context context;
    private SinglePlayer singlePlayer;
    private SelectMusicAdapter selectMusicAdapter;
    /**
     * Index into list of the highlighted track; the item-click handler uses it to clear the old
     * flag and the confirm button uses it to pick the result.
     */
    private int lastSelectedItem;
    private ArrayList<String> pics;
    private List<View> array;
    private LoopPagerAdapter pagerAdapter;
    /**
     * Delay in milliseconds between slideshow steps, used both for the first post and for each
     * repeat.
     */
    private int playTime = 2000;
    /**
     * Pager index that only ever increases (apart from the wrap near Integer.MAX_VALUE) and is
     * passed straight to setCurrentItem.
     */
    private int curPosition;
    private LinearLayout ll_sure;
    private RelativeLayout rl_top;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setTranslucent(getWindow(), true);

        setContentView(R.layout.activity_select_music);

        // Registering before initView starts the music load means the subscriber is already in
        // place when the result event is posted.
        EventBus.getDefault().register(this);

        context = this;

        singlePlayer = new SinglePlayer(context);

        // May be null when the caller sent no "pics" extra; initPager then builds no pages and
        // never starts the timer.
        pics = getIntent().getStringArrayListExtra("pics");

        initView();
        initPager(pics);
    }

    public void initView() {
        ll_sure = (LinearLayout) findViewById(R.id.ll_sure);
        cm_gridView = (GridView) findViewById(R.id.cm_gridView);
        cm_viewPager = (CustomViewPager) findViewById(R.id.cm_viewPager);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        rl_top.setPadding(0, statusBarHeight, 0, 0);
        findViewById(R.id.cm_back).setOnClickListener(this);
        ll_sure.setOnClickListener(this);
        //获取music
        boolean fromAssets = true;
        // The boolean argument is passed as true; the result comes back later as a BaseEvent
        // handled in onDataCallBack.
        new ChooseMusicNet().execute(fromAssets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cm_back:
                finish();
                break;
            case R.id.ll_sure:
                // Until the load event has filled the list, the confirm button does nothing.
                if (list.size() == 0 || list == null) {
                    return;
                }
                Intent intent = new Intent();
                // Sends the highlighted track back under "music" with result code 100.
                intent.putExtra("music", list.get(lastSelectedItem));
                setResult(100, intent);
                finish();

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10231://获取音乐内容
                musicEntity = (MusicEntity) baseEvent.getObject();

                // addAll appends, so a second success event would add the tracks again while the
                // selection below resets to index 0.
                list.addAll(musicEntity.getMusicList());

                selectMusicAdapter = new SelectMusicAdapter(context, list);

                setHorizontalGridView(list.size(), cm_gridView);

                // Expects at least one track; with an empty list get(0) throws.
                list.get(0).setSelected(true);
                lastSelectedItem = 0;
                // Each MusicEntity.Music is cast to IQueuePlayerItemEntity, so the entity type
                // must implement it or this throws ClassCastException.
                singlePlayer.setSingleSourceEntity((IQueuePlayerItemEntity) list.get(0));
                singlePlayer.setSingleCycle(true);
                singlePlayer.play();
                cm_gridView.setAdapter(selectMusicAdapter);
                cm_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clearing the old flag before setting the new one keeps exactly one item
                        // selected; notifyDataSetChanged redraws the highlight.
                        list.get(lastSelectedItem).setSelected(false);
                        list.get(position).setSelected(true);
                        lastSelectedItem = position;
                        selectMusicAdapter.notifyDataSetChanged();

                        // reset stops the current track before the new source is set, so two
                        // tracks never play together.
                        singlePlayer.reset();
                        singlePlayer.setSingleSourceEntity((IQueuePlayerItemEntity) list.get(position));
                        singlePlayer.setSingleCycle(true);
                        singlePlayer.play();
                    }
                });
                //加载数据成功
                LogUtils.d(TAG, "音乐内容list : " + list);
                break;
            case 10232:// 获取音乐内容失败
                ToastUtils.showStringToast(context, "获取音乐内容失败");
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        singlePlayer.reset();
        mHandler.removeCallbacks(runnable);
        curPosition = 0;
        EventBus.getDefault().unregister(this);
    }


    /**
     * 对GridView进行横向排列的设置
     *
     * @param listSize ：要显示的item数量
     * @param gridView ：需要设置的GridView
     */
    private void setHorizontalGridView(int listSize, GridView gridView) {
        int itemWidth = 70; // 单个item的宽度
        // Worked example: 5 tracks give (5+2)*70 = 490 dp; at density 2.0 that becomes 980 px wide
        // with 140 px columns.
        int gvWidth = (listSize + 2) * itemWidth; // gridView的宽度
        // One column per item puts every track on a single row.
        int columnNum = listSize; // item总数，也是列数

        // 按屏幕密度换算成像素
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        gvWidth = (int) (gvWidth * density);
        itemWidth = (int) (itemWidth * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gvWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        // The spacing of 10 is passed as pixels and is not scaled by density like the widths
        // above.
        gridView.setHorizontalSpacing(10);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(columnNum);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 moves the pager to arg1 and then re-posts runnable, which builds the next
            // message; the two form the slideshow loop.
            switch (msg.what) {
                case 0:
                    if (cm_viewPager != null) {
                        cm_viewPager.setCurrentItem(msg.arg1);
                    }
                    if (mHandler != null) {
                        mHandler.postDelayed(runnable, playTime);
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With a single picture no message is sent, so the loop ends after its first run.
            if (pics.size() > 1) {
                if (pics != null && pics.size() > 1) {
                    // Near the int limit, curPosition is set to -1 so the increment below brings it
                    // back to 0 instead of overflowing.
                    if (curPosition >= Integer.MAX_VALUE - 1) {
                        curPosition = -1;
                    }
                }
                // Example: from 0 the pager is sent to 1, then 2, and so on; the index is never
                // wrapped to the page count here.
                curPosition++;
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = curPosition;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }
        }
    };


    private void initPager(List<String> picture) {
        if (picture != null && picture.size() > 0) {
            array = new ArrayList<>();
            int count = picture.size();

            // Small sets are doubled: 2 pictures make 4 pages (p0, p1, p0, p1) and 1 picture makes
            // 2, filled by the modulo below.
            if (count <= 2) {
                count = count * 2;
            }
            for (int i = 0; i < count; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_pic_info, null);
                SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);

                String pic;
                if (i >= picture.size()) {
                    pic = picture.get(i % picture.size());
                } else {
                    pic = picture.get(i);
                }
                if (pic.contains("|")) {
                    String img = pic.substring(pic.indexOf("|") + 1, pic.length());
                    iv_pic.setImageURI(img);
                    FrescoUtils.setControllerListener(iv_pic, img, DeviceUtil.getDisplayWidth(context));
                    LogUtils.d(TAG, "img: " + img);
                } else {
                    iv_pic.setImageURI(Uri.parse("file://" + pic));
                    FrescoUtils.setControllerListener(iv_pic, Uri.parse("file://" + pic).toString(), DeviceUtil.getDisplayWidth(context));
                }
                array.add(view);
            }
            pagerAdapter = new LoopPagerAdapter(context, array);
            cm_viewPager.setAdapter(pagerAdapter);
            // Page changes animate over 1000 ms and finger swiping is switched off, so only the
            // timer moves the pager.
            cm_viewPager.setSpeed(1000);//设置切换的时间快慢
            cm_viewPager.setScanScroll(false);//设置手指滑动关闭
            cm_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Starts the loop; the first step happens after playTime ms.
            mHandler.postDelayed(runnable, playTime);
        }
    }

}
