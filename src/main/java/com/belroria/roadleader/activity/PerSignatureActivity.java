/*
 * Lets the user pick a signature text and its picture from a list loaded from the network, and
 * hands the choice back to the calling screen. initData starts a PerSignaNet request, and the
 * result arrives as an EventBus event in onDataCallBack, which fills the list. Tapping a row opens
 * a full picture overlay whose pager starts at that row, and paging keeps itemP and the caption in
 * step. Confirm reads the caption and the URL at itemP and returns both through setResult. Cancel
 * only closes the overlay, and both re-enable the controls that changeState disabled.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.PagerAdapter;
import com.belroria.roadleader.adapter.PerSignaAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PerSignaEntity;
import com.belroria.roadleader.net.PerSignaNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.DateView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个性签名页面
 */
public class PerSignatureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PerSignatureActivity";
    private TextView tv_cancel, tv_true, tv_day, content;
    private ListView perSigna_listview;
    private PerSignaAdapter perSignaAdapter;
    /**
     * Rows from the latest response. Every pager page and itemP index into it, and it is replaced
     * whole when a new response arrives.
     */
    private List<PerSignaEntity.SignAndUrlList> list;
    private PerSignaEntity perSignaEntity;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<View> array;
    /**
     * Index into list of the signature shown in the overlay. It is set on a row tap and on every
     * page change, and read on confirm.
     */
    private int itemP;
    private RelativeLayout rl_picSigna;
    private Context context;
    /**
     * perSignaN holds the chosen caption. perSignaU is reused as a scratch value while pages are
     * built and only gets the value it returns on confirm.
     */
    private String perSignaN, perSignaU;
    private LinearLayout ll_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_signature);
        // Registered before initData starts the request, so the response event delivered to
        // onDataCallBack is not missed. onDestroy unregisters.
        EventBus.getDefault().register(this);
        this.context = this;
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.perSigna_back).setOnClickListener(this);
        findViewById(R.id.ll_change).setOnClickListener(this);
        perSigna_listview = (ListView) findViewById(R.id.perSigna_listview);
        rl_picSigna = (RelativeLayout) findViewById(R.id.rl_picSigna);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_true = (TextView) findViewById(R.id.tv_true);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_day = (TextView) findViewById(R.id.tv_day);
        content = (TextView) findViewById(R.id.content);
        tv_cancel.setOnClickListener(this);
        tv_true.setOnClickListener(this);
    }

    public void initData() {
        // Starts the first load. The data comes back through onDataCallBack, not as a return
        // value.
        new PerSignaNet().execute(true);
        perSigna_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the overlay and disables back, refresh and the list, so they stay unusable
                // until cancel or confirm re-enables them.
                rl_picSigna.setVisibility(View.VISIBLE);
                changeState(false);
                initPager(position);
                perSignaN = list.get(position).getSignName();
                content.setText(perSignaN);
                itemP = position;
            }
        });

        // Adds the view built by DateView to ll_date, then labels tv_day with the month and week
        // text that DateUtil derives from the current time.
        View dateView = DateView.getView(context, 55, 80);
        ll_date.addView(dateView);

        String date = DateUtil.getStringByMills(System.currentTimeMillis());
        String month_week = DateUtil.getMonthWeek(date);
        tv_day.setText(month_week);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.perSigna_back:
                finish();
                break;
            case R.id.ll_change:
                // Requests a new list. The reply replaces list in onDataCallBack and is handed to
                // the existing adapter.
                new PerSignaNet().execute(true);
                break;
            case R.id.tv_cancel:
                rl_picSigna.setVisibility(View.GONE);
                changeState(true);
                break;
            case R.id.tv_true:
                rl_picSigna.setVisibility(View.GONE);
                changeState(true);
                // The caption comes from the text on screen, which the page listener keeps in step
                // with itemP. The URL is taken whole from the list, including any part before a |
                // separator.
                perSignaN = content.getText().toString();
                perSignaU = list.get(itemP).getSignUrl();
                setPerSigna(perSignaN, perSignaU);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent base) {
        switch (base.getEventId()) {
            // Only this event id is handled, and its payload must be a PerSignaEntity.
            case 42003:
                perSignaEntity = (PerSignaEntity) base.getObject();
                list = perSignaEntity.getSignAndUrlList();
                // The adapter is created once. Later responses hand the new list to it through
                // getList instead of replacing the adapter.
                if (perSignaAdapter == null) {
                    perSignaAdapter = new PerSignaAdapter(context, list);
                    perSigna_listview.setAdapter(perSignaAdapter);
                } else {
                    perSignaAdapter.getList(list);
                }
                break;
        }
    }

    /**
     * 点击切换个性签名时禁掉按钮背景，点击图片时禁掉按钮背景
     *
     * @param isChange ture为可用
     */
    public void changeState(boolean isChange) {
        // One flag drives all three controls: false while the overlay is open, true after cancel
        // or confirm.
        findViewById(R.id.perSigna_back).setEnabled(isChange);
        findViewById(R.id.ll_change).setEnabled(isChange);
        perSigna_listview.setEnabled(isChange);
    }

    /**
     * 初始化Pager
     */
    private void initPager(final int position) {
        // With no data there are no pages to build, so the overlay opens without a new adapter.
        if (list == null || list.size() <= 0) {
            return;
        }
        // One page per list row, so a pager position equals a list index and onPageSelected can
        // read list directly.
        array = new ArrayList<View>();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_pic_info, null);
            SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            perSignaU = list.get(i).getSignUrl();
            // When the URL contains a |, the image shown is the text after the first | (for
            // "a|b|c" that is "b|c"). Otherwise the whole URL is used.
            if (perSignaU.contains("|")) {
                String img = perSignaU.substring(perSignaU.indexOf("|") + 1, perSignaU.length());
                iv_pic.setImageURI(img);
            } else {
                iv_pic.setImageURI(perSignaU);
            }
            array.add(view);
        }
        pagerAdapter = new PagerAdapter(context, array);

        viewPager.setAdapter(pagerAdapter);
        // Any failure of this reflective write is only printed, so the adapter refresh and
        // setCurrentItem below still run.
        try {
            Field field = viewPager.getClass().getField("mCurItem");
            field.setAccessible(true);
            field.setInt(viewPager, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagerAdapter.notifyDataSetChanged();
        // Starts on the tapped row, so the caption set by the click matches the first page shown.
        viewPager.setCurrentItem(position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }


            @Override
            public void onPageSelected(int position) {
                // Each swipe updates the caption and itemP together, so confirm returns the name
                // and URL of the same row.
                perSignaN = list.get(position).getSignName();
                content.setText(perSignaN);
                itemP = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 设置个性签名
     *
     * @param perSignaN 选中的文字
     * @param perSignaU 选中的图标
     */
    public void setPerSigna(String perSignaN, String perSignaU) {
        // Both strings go back as extras with RESULT_OK, and the screen closes right away.
        Intent intent = new Intent();
        intent.putExtra("perSignaN", perSignaN);
        intent.putExtra("perSignaU", perSignaU);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
