/*
 * Builds a two-tab screen: a ViewPager holding OneBuyAntFragment and OneBuyJoinRecordFragment, a
 * MagicIndicator tab strip bound to it, a hot-questions link and a scrolling marquee. onCreateView
 * registers with EventBus, shows a loading dialog and starts the marquee request. onDataBack then
 * receives BaseEvent posts on the main thread, hides the dialog and feeds the marquee. Before the
 * navigator adapter reads mDataList, the first tab title may be replaced from the application's
 * tag bean. The EventBus registration ends in onDestroyView, so events reach the fragment only
 * while its view exists.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OneBuyHotIssueActivity;
import com.belroria.roadleader.adapter.OneBuyPagerAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyListOfGoodsEntity;
import com.belroria.roadleader.entity.OneBuyMarqueeViewEntity;
import com.belroria.roadleader.net.GetOneBuyListOfGoodsNet;
import com.belroria.roadleader.net.GetOneBuyMarqueeViewNet;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener; only tv_hot_question is wired to it.
 */
public class OneBuyIndexFragment extends Fragment implements View.OnClickListener{
    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private CommonNavigator mCommonNavigator;

    private TextView tv_hot_question;           //热门问题
    private MarqueeView tv_new_report;          //最新揭晓

    private OneBuyListOfGoodsEntity entity;
    private List<OneBuyListOfGoodsEntity.OneBuyListOfGoods> listOfGoods;
    /**
     * viewEntity and marqueeViewList hold the most recent marquee response accepted by onDataBack.
     */
    private OneBuyMarqueeViewEntity viewEntity;
    private List<OneBuyMarqueeViewEntity.OneBuyMarqueeView> marqueeViewList;

    /**
     * CHANNELS is static and holds the two tab titles. Index 0 can be overwritten in onCreateView,
     * and because the array is shared, that change stays for any later instance of this class.
     */
    private static final String[] CHANNELS = new String[]{"宗门奖励", "参与记录"};
    /**
     * mDataList is a copy of CHANNELS taken when the instance is built. It must be rebuilt after
     * CHANNELS changes, because the navigator reads both the titles and the tab count from it.
     */
    private List<String> mDataList = new ArrayList<>(Arrays.asList(CHANNELS));
    /**
     * Order matches the tab order: index 0 is OneBuyAntFragment and index 1 is
     * OneBuyJoinRecordFragment.
     */
    List<Fragment> fragments = new ArrayList<>();
    private OneBuyPagerAdapter pagerAdapter;

    /**
     * Marquee lines. Each accepted marquee response appends to this list; nothing here removes
     * entries.
     */
    private List<String> notices = new ArrayList<>();

    public OneBuyIndexFragment(){
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_index, null);
        // Registering before the marquee request starts lets onDataBack receive its BaseEvent
        // posts. EventBus rejects a second register of the same subscriber, which is why
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);
        if (RoadApplication.getInstance().getTagBean() != null) {
            // Takes the first title from element 1 of the tag bean's list, so that list needs at
            // least two entries.
            CHANNELS[0]=RoadApplication.getInstance().getTagBean().getList().get(1).getSub_tab();
            mDataList = new ArrayList<>(Arrays.asList(CHANNELS));
        }
        tv_hot_question = (TextView) view.findViewById(R.id.tv_hot_question);
        tv_hot_question.setOnClickListener(this);
        tv_new_report = (MarqueeView) view.findViewById(R.id.tv_new_report);
        // The dialog stays up until a 10315 or 10316 event with position 1 reaches onDataBack.
        CustomTipDialog.showTipDialog(getActivity(), "正在获取数据......");
        // The second argument, 1, is the value that onDataBack compares with getPosition() for
        // events 10315 and 10316.
        new GetOneBuyMarqueeViewNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), 1).execute(true);
        // The fields outlive the view, so onCreateView can run again on the same instance. Without
        // the clear, the list would grow to four pages.
        fragments.clear();
        fragments.add(new OneBuyAntFragment());
        fragments.add(new OneBuyJoinRecordFragment());
        // Uses the child fragment manager so the page fragments are nested inside this fragment.
        pagerAdapter = new OneBuyPagerAdapter(getChildFragmentManager());
        pagerAdapter.setList(fragments);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(pagerAdapter);
        mMagicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator1);
        mCommonNavigator = new CommonNavigator(getActivity());
        mCommonNavigator.setSkimOver(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count is the size of mDataList, here 2, which must equal the number of
                // pages in fragments.
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                // index is final so the click listener created below can capture it.
                clipPagerTitleView.setText(mDataList.get(index));
                clipPagerTitleView.setTextColor(Color.parseColor("#333333"));
                // Receives a pixel size converted from 12 dp.
                clipPagerTitleView.setTextSize(UIUtil.dip2px(getActivity(),12));
                // The part of the title covered by the selection is drawn in this color; the rest
                // uses #333333.
                clipPagerTitleView.setClipColor(Color.parseColor("#ff8e01"));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager; the indicator follows through the
                        // binding below.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#ffb200"));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(mCommonNavigator);
        // Forwards the pager's scroll and selection callbacks to the indicator, so the line and
        // the clipped title colors track swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hot_question:  //热门问题
                startActivity(new Intent(getActivity(),OneBuyHotIssueActivity.class));
                break;
        }
    }

    private void initData() {
        // Builds the goods-list request from the logged-in user's id, read from RoadApplication,
        // and starts it.
        GetOneBuyListOfGoodsNet net = new GetOneBuyListOfGoodsNet(RoadApplication.getInstance().mUser.getJ_Usr().getId());
        net.execute(true);
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the dialog and marquee can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10287:
                // The event object is cast to OneBuyListOfGoodsEntity; its list is kept in
                // listOfGoods.
                entity = (OneBuyListOfGoodsEntity) baseEvent.getObject();
                listOfGoods = entity.getList();
                break;
            case 10316:
                // Only events with position 1, the value passed to GetOneBuyMarqueeViewNet, close
                // the dialog; other positions are ignored.
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                }
                break;
            case 10315:
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    viewEntity = (OneBuyMarqueeViewEntity) baseEvent.getObject();
                    marqueeViewList = viewEntity.getList();
                    // Each item becomes one line through its toString(); for example, a response
                    // with 3 items adds 3 notices.
                    for (int i = 0; i < marqueeViewList.size(); i++) {
                        notices.add(marqueeViewList.get(i).toString());
                    }
                    tv_new_report.startWithList(notices);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a rebuilt view can register again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
