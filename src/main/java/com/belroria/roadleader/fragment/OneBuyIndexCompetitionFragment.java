/*
 * Builds a two-tab page: a ViewPager holding two child fragments, a MagicIndicator title strip
 * bound to it, a help link and a scrolling marquee of notices. onCreateView registers with
 * EventBus, shows a progress dialog and fires GetOneBuyMarqueeViewNet. The reply arrives as event
 * 10315 or 10316, and only events with position 0 hide the dialog, with 10315 also feeding the
 * marquee. The registration lasts from onCreateView to onDestroyView, so each new view registers
 * again.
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
import com.belroria.roadleader.entity.OneBuyMarqueeViewEntity;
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

public class OneBuyIndexCompetitionFragment extends Fragment implements View.OnClickListener {
    /**
     * Tab titles; the first entry may be replaced from the application's tag bean when the view is
     * created.
     */
    private static final String[] CHANNELS = new String[]{"宗门比赛", "参与记录"};
    /**
     * The field initializer copies CHANNELS once, so this list has to be rebuilt whenever CHANNELS
     * changes.
     */
    private List<String> mDataList = new ArrayList<>(Arrays.asList(CHANNELS));
    private MagicIndicator mMagicIndicator;
    private CommonNavigator mCommonNavigator;

    /**
     * This field survives view recreation, which is why onCreateView clears it before adding the
     * two pages.
     */
    List<Fragment> fragments = new ArrayList<>();
    private ViewPager mViewPager;
    private TextView tv_hot_question;
    private MarqueeView tv_new_report;
    private OneBuyMarqueeViewEntity viewEntity;
    private List<OneBuyMarqueeViewEntity.OneBuyMarqueeView> marqueeViewList;
    /**
     * Marquee texts. They are not cleared here, so each handled 10315 event adds its items after
     * any already present.
     */
    private List<String> notices = new ArrayList<>();
    private OneBuyPagerAdapter pagerAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_index, null);
        EventBus.getDefault().register(this);
        if (RoadApplication.getInstance().getTagBean() != null) {
            // Requires the tag bean's list to have at least one entry. Because CHANNELS is static,
            // the replaced title also carries over to later instances of this fragment.
            CHANNELS[0] = RoadApplication.getInstance().getTagBean().getList().get(0).getSub_tab();
            // The copy made at field initialization still holds the old first title, so the list
            // is rebuilt after the replacement.
            mDataList = new ArrayList<>(Arrays.asList(CHANNELS));
        }
        tv_hot_question = (TextView) view.findViewById(R.id.tv_hot_question);
        tv_hot_question.setOnClickListener(this);
        tv_new_report = ((MarqueeView) view.findViewById(R.id.tv_new_report));
        CustomTipDialog.showTipDialog(getActivity(), "正在获取数据......");
        new GetOneBuyMarqueeViewNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), 0).execute(true);
        // Clearing keeps exactly two pages when the view is created again for the same fragment
        // instance.
        fragments.clear();
        fragments.add(new OneBuyAntCompetitionFragment());
        fragments.add(new OneBuyJoinRecordCompetitionFragment());
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pagerAdapter = new OneBuyPagerAdapter(getChildFragmentManager());
        pagerAdapter.setList(fragments);
        mViewPager = ((ViewPager) view.findViewById(R.id.view_pager));
        mViewPager.setAdapter(pagerAdapter);
        mMagicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator1);
        mCommonNavigator = new CommonNavigator(getActivity());
        mCommonNavigator.setSkimOver(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The title count comes from mDataList, so it matches the two pages only while
                // both lists hold two entries.
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(mDataList.get(index));
                clipPagerTitleView.setTextColor(Color.parseColor("#333333"));
                // The 12 dp size is converted to pixels before it is used as the text size.
                clipPagerTitleView.setTextSize(UIUtil.dip2px(getActivity(), 12.0));
                clipPagerTitleView.setClipColor(Color.parseColor("#ff8e01"));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per title, so tapping the second title shows the
                        // OneBuyJoinRecordCompetitionFragment page at index 1.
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
        // Binding makes the indicator follow the pager's scrolling and page selection.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hot_question:
                startActivity(new Intent(getActivity(), OneBuyHotIssueActivity.class));
                break;


        }

    }

    private void initData() {

    }


    @Override
    public void onDestroyView() {
        // Unregistering when the view is destroyed matches the unconditional register in
        // onCreateView, since EventBus rejects registering the same subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent event) {
        switch (event.getEventId()) {
            case 10315:
                // Events with any other position are ignored entirely, including the dialog.
                if (event.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                    viewEntity = (OneBuyMarqueeViewEntity) event.getObject();
                    marqueeViewList = viewEntity.getList();
                    for (int i = 0; i < marqueeViewList.size(); i++) {
                        // Each item's toString() becomes one marquee line, so a reply with three
                        // items appends three lines to notices.
                        notices.add(marqueeViewList.get(i).toString());
                    }
                    tv_new_report.startWithList(notices);
                }
                break;
            case 10316:
                if (event.getPosition() == 0) {
                    // This reply only closes the progress dialog; the marquee keeps whatever it
                    // was already showing.
                    CustomTipDialog.hideTipDialog();
                }
                break;
        }

    }
}
