/*
 * Shows a competition screen for the currently selected item, with an image pager, price and stone
 * text, a five-name ranking and buttons to get stones or join. Requests run as network calls whose
 * results come back as BaseEvent objects on the main thread in onDataBack. That handler fills the
 * views through showView or opens dialogs and activities. The shared list, the adapter's selected
 * index and rpn decide what each button does. The fragment registers on EventBus before its first
 * request and unregisters in onDestroyView.
 */
package com.belroria.roadleader.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OneBuyClanCompetitionActivity;
import com.belroria.roadleader.activity.OneBuyIndexActivity;
import com.belroria.roadleader.activity.OneBuyReikiStoneActivity;
import com.belroria.roadleader.adapter.CompetingItemAdapter;
import com.belroria.roadleader.adapter.LoopPagerAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyStoneAndLvDao;
import com.belroria.roadleader.entity.OneBuyAnswerQuestionsEntity;
import com.belroria.roadleader.entity.OneBuyListOfCompetingEntity;
import com.belroria.roadleader.entity.OneBuyRealTimeQueryEntity;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;
import com.belroria.roadleader.net.GetOneBuyAnswerQuestionsNet;
import com.belroria.roadleader.net.GetOneBuyListOfCompetingNet;
import com.belroria.roadleader.net.GetOneBuyRealTimeQueryNet;
import com.belroria.roadleader.net.GetOneBuyReikiStoneFifthNet;
import com.belroria.roadleader.net.GetOneBuyRulesAndIssuesNet;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FrescoUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.OneBuyRulesAntDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("DefaultLocale")
public class OneBuyAntCompetitionFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "OneBuyAntCompetitionFragment";
    /**
     * Remaining count for the item on screen, copied from getRpn in showView; the join button
     * refuses to proceed while it is 0, and it starts at 0 until an item has been shown.
     */
    private int rpn;

    private RecyclerView rv_goods;

    /**
     * Null until the first list result arrives; it is shared with the adapter and indexed with the
     * adapter's selected index whenever a button acts on the current item.
     */
    private List<OneBuyListOfCompetingEntity.OneBuyListOfCompeting> list;
    private CompetingItemAdapter competingItemAdapter;
    private CustomViewPager viewpager;
    /**
     * Image addresses of the item on screen; the same list is cleared and refilled on each
     * initViewPager call, and the page listener reads its size later.
     */
    private List<String> pic = new ArrayList<>();

    private ImageView iv_share, iv_left, iv_right;

    private TextView tv_pointer, tv_oil, tv_stone_num, tv_stone_type, tv_times_need, tv_times_num;
    private TextView tv_get_stone, tv_join, tv_goods_name, tv_desc, tv_top, tv_por;
    private TextView tv_rank_one_name, tv_rank_two_name, tv_rank_three_name, tv_rank_four_name, tv_rank_five_name;
    private LinearLayout ll_rank_title;

    private OneBuyListOfCompetingEntity entity;
    private String userid;
    private OneBuyRealTimeQueryEntity queryEntity;
    private OneBuyRulesAndIssuesEntity rulesAndIssuesEntity;
    private OneBuyAnswerQuestionsEntity questionsEntity;
    /**
     * Built once in onCreateView and reused each time a rules result with entries arrives.
     */
    private OneBuyRulesAntDialog rulesAntDialog;
    /**
     * Created lazily on the first matching event and kept, so later events only show it again.
     */
    private Dialog mAntCompetitionDialog;
    private List<OneBuyRulesAndIssuesEntity.OneBuyRules> rulesList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_one_buy_detail_competition, null);
        // Registered before initData sends its first request, so a response posted as an event can
        // reach onDataBack; onDestroyView removes the registration.
        EventBus.getDefault().register(this);
        // Read once here and passed to most requests; the item-click request reads its id from the
        // application user instead.
        userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
        // initView must run before initData, which uses competingItemAdapter and clears the rank
        // TextViews.
        initView(view);
        initData();
        rulesAntDialog = new OneBuyRulesAntDialog(getActivity());
        return view;
    }

    private void initView(View view) {
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        rv_goods = (RecyclerView) view.findViewById(R.id.rv_goods);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_goods.setLayoutManager(layoutManager);
        // list is still null at this point; the adapter receives the real list through setList
        // once data arrives.
        competingItemAdapter = new CompetingItemAdapter(list);
        rv_goods.setAdapter(competingItemAdapter);
        viewpager = (CustomViewPager) view.findViewById(R.id.viewpager);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        tv_pointer = (TextView) view.findViewById(R.id.tv_pointer);
        tv_oil = (TextView) view.findViewById(R.id.tv_oil);
        tv_stone_num = (TextView) view.findViewById(R.id.tv_stone_num);
        tv_stone_type = (TextView) view.findViewById(R.id.tv_stone_type);
        tv_get_stone = (TextView) view.findViewById(R.id.tv_get_stone);
        tv_join = (TextView) view.findViewById(R.id.tv_join);
        tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_por = (TextView) view.findViewById(R.id.tv_por);
        tv_por.setVisibility(View.GONE);
        // Several views register this listener, but onClick acts only on tv_times_total,
        // tv_get_stone and tv_join; clicks on the rest fall through the switch with no effect.
        iv_share.setOnClickListener(this);
        tv_pointer.setOnClickListener(this);
        tv_stone_num.setOnClickListener(this);
        tv_get_stone.setOnClickListener(this);
        tv_join.setOnClickListener(this);
        view.findViewById(R.id.tv_times_total).setOnClickListener(this);
        tv_times_need = (TextView) view.findViewById(R.id.tv_times_need);
        tv_times_need.setOnClickListener(this);
        tv_times_num = (TextView) view.findViewById(R.id.tv_times_num);
        tv_times_num.setOnClickListener(this);
        tv_top = (TextView) view.findViewById(R.id.tv_top);
        tv_top.setOnClickListener(this);

        ll_rank_title = (LinearLayout) view.findViewById(R.id.ll_rank_title);
        ll_rank_title.setOnClickListener(this);
        tv_rank_one_name = (TextView) view.findViewById(R.id.tv_rank_one_name);
        tv_rank_one_name.setOnClickListener(this);
        tv_rank_two_name = (TextView) view.findViewById(R.id.tv_rank_two_name);
        tv_rank_two_name.setOnClickListener(this);
        tv_rank_three_name = (TextView) view.findViewById(R.id.tv_rank_three_name);
        tv_rank_three_name.setOnClickListener(this);
        tv_rank_four_name = (TextView) view.findViewById(R.id.tv_rank_four_name);
        tv_rank_four_name.setOnClickListener(this);
        tv_rank_five_name = (TextView) view.findViewById(R.id.tv_rank_five_name);
        tv_rank_five_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_times_total:
                //总次数与规则
                new GetOneBuyRulesAndIssuesNet(userid, "rule1", 0).execute(true);
                break;
            case R.id.tv_get_stone:
                //获取灵石
                if (list != null && list.size() != 0 && list.get(competingItemAdapter.getSelectedIndex()).getStoneoroil() == 2) {
                    new GetOneBuyReikiStoneFifthNet(userid, 1).execute(true);
                } else {
                    Intent intent = new Intent(getActivity(), OneBuyReikiStoneActivity.class);
                    // The cast requires the host activity to be an OneBuyIndexActivity, otherwise
                    // it throws ClassCastException.
                    intent.putExtra("data", ((OneBuyIndexActivity) getActivity()).getMyOilBean());
                    startActivity(intent);
                }
                break;
            case R.id.tv_join:
                //立即参与
                if (list != null && list.size() != 0) {
                    if (rpn == 0) {
                        ToastUtils.showStringToast(getActivity(), "无剩余人次，无法参与");
                    } else if (list.get(competingItemAdapter.getSelectedIndex()).getStoneoroil() == 2) {
                        new GetOneBuyAnswerQuestionsNet(userid, String.valueOf(list.get(competingItemAdapter.getSelectedIndex()).getAid())).execute(true);
                    } else {
                        new GetOneBuyRealTimeQueryNet(userid, 1, 0).execute(true);
                    }
                }
                break;
        }
    }

    /**
     * Builds one page per image address of the given item and attaches a fresh LoopPagerAdapter,
     * then shows the counter for the first page.
     */
    private void initViewPager(OneBuyListOfCompetingEntity.OneBuyListOfCompeting bean) {
        List<View> array = new ArrayList<>();
        if (pic != null) {
            pic.clear();
            for (String u : bean.getUl()) {
                pic.add(u);
            }
            int size = pic.size();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_vp_pic, null);
                SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                String url = i >= pic.size() ? pic.get(i % pic.size()) : pic.get(i);
                // Only the text after the first "|" is used as the image address, so "abc|def"
                // loads "def"; an address without "|" is used as it is.
                if (url.contains("|")) {
                    String img = url.substring(url.indexOf("|") + 1, url.length());
                    iv_pic.setImageURI(Uri.parse(img));
                    // The display width is passed along with the view and address to Fresco's
                    // controller listener.
                    FrescoUtils.setControllerListener(iv_pic, img, DeviceUtil.getDisplayWidth(getActivity()));
                    LogUtils.d(TAG, "img: " + img);
                } else {
                    iv_pic.setImageURI(Uri.parse(url));
                    FrescoUtils.setControllerListener(iv_pic, url, DeviceUtil.getDisplayWidth(getActivity()));
                }
                array.add(view);
            }

            LoopPagerAdapter adapter;
            adapter = new LoopPagerAdapter(getActivity(),
                    array);
            viewpager.setAdapter(adapter);
            // Each rebuild returns to the first page and resets the counter to "1/N".
            viewpager.setCurrentItem(0);
            tv_pointer.setText("1/" + pic.size());
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The looping adapter can report positions past the image count, so the modulo
                    // folds them back. Example: with 3 images, position 7 gives 7 % 3 = 1 and the
                    // counter reads "2/3".
                    int pos = position % pic.size();
                    tv_pointer.setText(pos + 1 + "/" + pic.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Clears the ranking and asks for the full list. A later item click clears the ranking again
     * and asks for the single item with the clicked entry's aid.
     */
    private void initData() {
        initTap();
        new GetOneBuyListOfCompetingNet(userid).execute(true);
        competingItemAdapter.setOnItemClickListener(new CompetingItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                initTap();
                new GetOneBuyListOfCompetingNet(RoadApplication.getInstance().mUser.getUid(), String.valueOf(list.get(position).getAid())).execute(true);
            }
        });
    }

    /**
     * Delivered on the main thread, so each branch can update views and start activities directly.
     * The position value decides whether some branches react at all.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent event) {
        switch (event.getEventId()) {
            case 10293:
                CustomTipDialog.hideTipDialog();
                // The success toast appears only when the event's position is 1, while the tip
                // dialog is hidden in every case.
                if (event.getPosition() == 1) {
                    ToastUtils.showStringToast(getContext(), "200个油币领取成功");
                }
                break;
            case 10294:
                if (event.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    String errorMsg = event.getMsg();
                    ToastUtils.showStringToast(getContext(), errorMsg);
                }
                break;
            case 10329:
                CustomTipDialog.hideTipDialog();
                // A valid message marks a single-item result: its first entry replaces the
                // matching stored entry and is shown. Without one, the whole list is replaced.
                if (StringUtils.isValid(event.getMsg())) {
                    OneBuyListOfCompetingEntity entityResult = (OneBuyListOfCompetingEntity) event.getObject();
                    OneBuyListOfCompetingEntity.OneBuyListOfCompeting bean = entityResult.getList().get(0);
                    if (list != null)
                        list.set(list.indexOf(bean), bean);
                    //刷新
                    showView(bean);
                } else {
                    entity = (OneBuyListOfCompetingEntity) event.getObject();
                    list = entity.getList();
                    // An empty or missing list leaves the adapter and views as they were.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    competingItemAdapter.setList(list);
                    showView(list.get(0));
                }
                break;
            case 10330:
                CustomTipDialog.hideTipDialog();
                break;
            case 10331:
                CustomTipDialog.hideTipDialog();
                questionsEntity = (OneBuyAnswerQuestionsEntity) event.getObject();
                // The answers are stored in the DAO's static holder before the activity starts, so
                // the started activity reads them from there rather than from the intent.
                OneBuyStoneAndLvDao.setQuestionsEntity(questionsEntity);
                Intent intent = new Intent(getActivity(), OneBuyClanCompetitionActivity.class);
                // The aid travels as a String built from the selected item.
                intent.putExtra("aid", String.valueOf(list.get(competingItemAdapter.getSelectedIndex()).getAid()));
                startActivity(intent);
                break;
            case 10332:
                CustomTipDialog.hideTipDialog();
                String msg = event.getMsg();
                ToastUtils.showStringToast(getActivity(), msg);
                break;
            case 10354:
                // Only position 0 is handled. A stone total of at least 1 sends the same questions
                // request that the join button sends for type 2; a total of 0 shows the
                // not-enough-stones toast.
                if (event.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                    queryEntity = (OneBuyRealTimeQueryEntity) event.getObject();
                    if (queryEntity != null) {
                        if (queryEntity.getStore_total().intValue() >= 1) {
                            new GetOneBuyAnswerQuestionsNet(userid, String.valueOf(list.get(competingItemAdapter.getSelectedIndex()).getAid())).execute(true);
                        } else
                            ToastUtils.showStringToast(getActivity(), "灵石不足，请先获取灵石");
                    }
                }
                break;
            case 10355:
                if (event.getPosition() == 0)
                    CustomTipDialog.hideTipDialog();
                break;
            case 10352:
                if (event.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                    rulesAndIssuesEntity = (OneBuyRulesAndIssuesEntity) event.getObject();
                    rulesList = rulesAndIssuesEntity.getRule();
                    // The dialog opens only when the result holds at least one rule. show is
                    // called before setData, which receives the rules with index 0.
                    if (rulesList != null && rulesList.size() != 0) {
                        rulesAntDialog.show();
                        rulesAntDialog.setData(rulesList, 0);
                    }
                }
                break;
            case 10353:
                if (event.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                    if (mAntCompetitionDialog == null) {
                        mAntCompetitionDialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
                        // The close button dismisses the same cached dialog, and the transparent
                        // window background leaves only the inflated layout visible.
                        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_one_buy_ant_competition, null, false);
                        alertView.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAntCompetitionDialog.dismiss();
                            }
                        });
                        mAntCompetitionDialog.setContentView(alertView);
                        mAntCompetitionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    mAntCompetitionDialog.show();
                }
                break;
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only logs the change; showing or hiding triggers no reload.
        Log.d(TAG, "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Fills the screen from one item: pager, remaining count and text first, then the ranking,
     * then the labels that depend on getStoneoroil. The type branch runs last, so its values win.
     */
    private void showView(OneBuyListOfCompetingEntity.OneBuyListOfCompeting bean) {

        initViewPager(bean);
        rpn = bean.getRpn();

        // The %d format needs getRpn to return an integer type, otherwise String.format throws at
        // runtime.
        tv_times_need.setText(String.format("还需%d人次", rpn/*剩余人次*/));
        tv_goods_name.setText(String.format("【%s期】%s", bean.getNp(), bean.getGname()));
        tv_desc.setText(bean.getGdesc());
        tv_oil.setText(String.format("%d油滴/人次", bean.getOil()));
        tv_stone_num.setText(String.format("%d", bean.getPs()));

        // An empty or missing ranking clears all five names, so names from an earlier item do not
        // stay on screen.
        if (bean.getTop() != null && bean.getTop().size() != 0) {
            initTaps(bean);
        } else {
            initTap();
        }

        // For type 2 the stone count is overwritten with the oil-coin value. Only the other branch
        // makes tv_get_stone visible again.
        if (bean.getStoneoroil() == 2) {
            tv_get_stone.setText("新人大礼包\n（200油币）");
            tv_join.setText("立即参与\n（每人有3次机会）");
            tv_stone_type.setText("油币/人次");
            tv_stone_num.setText(String.format("%d", bean.getOilcoin()));
        } else {
            tv_stone_num.setText(String.format("%d", bean.getPs()));
            tv_get_stone.setVisibility(View.VISIBLE);
            tv_join.setText("立即参与");
            tv_get_stone.setText("获取灵石");
            tv_stone_type.setText("灵石/人次");
        }
    }

    /**
     * Fills the rank slots in order from the first five names and ignores any beyond that. Slots
     * past the list size keep their old text. Example: with 3 names, slots 1 to 3 change and slots
     * 4 and 5 keep earlier values unless initTap cleared them first.
     */
    public void initTaps(OneBuyListOfCompetingEntity.OneBuyListOfCompeting bean) {
        if (bean.getTop().size() >= 1) {
            tv_rank_one_name.setText(bean.getTop().get(0));
        }
        if (bean.getTop().size() >= 2) {
            tv_rank_two_name.setText(bean.getTop().get(1));
        }
        if (bean.getTop().size() >= 3) {
            tv_rank_three_name.setText(bean.getTop().get(2));
        }
        if (bean.getTop().size() >= 4) {
            tv_rank_four_name.setText(bean.getTop().get(3));
        }
        if (bean.getTop().size() >= 5) {
            tv_rank_five_name.setText(bean.getTop().get(4));
        }
    }

    /**
     * Empties all five rank names; callers run it before a new item arrives or when the item has
     * no ranking.
     */
    public void initTap() {
        tv_rank_one_name.setText("");
        tv_rank_two_name.setText("");
        tv_rank_three_name.setText("");
        tv_rank_four_name.setText("");
        tv_rank_five_name.setText("");
    }

    @Override
    public void onDestroyView() {
        // The isRegistered check avoids unregistering twice; after this, events no longer reach
        // onDataBack, so no view is touched once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
