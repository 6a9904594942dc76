/*
 * Shows a one-buy goods detail screen: a horizontal goods strip, an image pager, price and
 * remaining-count text, a top-five ranking and join and get-stone buttons. Clicks and view setup
 * only fire network request objects, and every result returns as a BaseEvent on the EventBus,
 * where onDataBack dispatches by event id. onDataBack updates shared fields (list, rpn, the
 * entities) and calls showView, which redraws the selected item and chains a ranking request. The
 * fragment must stay registered between onCreateView and onDestroyView, or the responses to its
 * own requests are lost.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OneBuyIndexActivity;
import com.belroria.roadleader.activity.OneBuyReikiStoneActivity;
import com.belroria.roadleader.adapter.GoodsItemAdapter;
import com.belroria.roadleader.adapter.LoopPagerAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyListOfGoodsEntity;
import com.belroria.roadleader.entity.OneBuyLuckyDrawEntity;
import com.belroria.roadleader.entity.OneBuyMyNumberEntity;
import com.belroria.roadleader.entity.OneBuyRealTimeQueryEntity;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;
import com.belroria.roadleader.entity.OneBuyTapEntity;
import com.belroria.roadleader.net.GetOneBuyListOfGoodsNet;
import com.belroria.roadleader.net.GetOneBuyLuckyDrawNet;
import com.belroria.roadleader.net.GetOneBuyMyNumberNet;
import com.belroria.roadleader.net.GetOneBuyRealTimeQueryNet;
import com.belroria.roadleader.net.GetOneBuyReikiStoneFifthNet;
import com.belroria.roadleader.net.GetOneBuyRulesAndIssuesNet;
import com.belroria.roadleader.net.GetOneBuyTopNet;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FrescoUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.OneBuyAntDialog;
import com.belroria.roadleader.view.OneBuyRulesAntDialog;
import com.belroria.roadleader.view.OneBuyViewNumberDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that reads the selected goods item from the adapter's getSelectedIndex on each action,
 * so every handler that indexes list depends on the adapter and list agreeing.
 */
@SuppressLint("DefaultLocale")
public class OneBuyAntFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "OneBuyAntFragment";
    private RecyclerView rv_goods;
    /**
     * Goods items from the last full list response; null until that response arrives, which is why
     * the click and event paths check it before indexing.
     */
    private List<OneBuyListOfGoodsEntity.OneBuyListOfGoods> list;
    private ImageView iv_left;
    private ImageView iv_right;
    private GoodsItemAdapter goodsItemAdapter;
    private CustomViewPager viewpager;
    private ImageView iv_share;
    private TextView tv_pointer;
    private TextView tv_oil;
    private TextView tv_stone_num;
    private TextView tv_get_stone;
    private TextView tv_join;
    private TextView tv_goods_name;
    private TextView tv_desc;
    private TextView tv_por;
    /**
     * Image URLs of the currently shown item; cleared and refilled by initViewPager, and read by
     * the pager listener to compute the page counter.
     */
    private List<String> pic = new ArrayList<>();
    private OneBuyListOfGoodsEntity entity;
    /**
     * Close-only dialog built lazily on the first 10353 event and reused afterwards.
     */
    private Dialog mAntDialog;
    private TextView tv_times_need;
    private TextView tv_times_num;
    private TextView tv_top;
    private LinearLayout ll_rank_title;
    private TextView tv_rank_one_times;
    private TextView tv_rank_one_name;
    private TextView tv_rank_two_times;
    private TextView tv_rank_two_name;
    private TextView tv_rank_three_times;
    private TextView tv_rank_three_name;
    private TextView tv_rank_four_times;
    private TextView tv_rank_four_name;
    private TextView tv_rank_five_times;
    private TextView tv_rank_five_name;
    private int curPosition = 0;
    private String userid;
    private OneBuyAntDialog oneBuyAntDialog;
    /**
     * Remaining participation count of the shown item: set from getRpn in showView, reduced
     * locally after a lucky draw, and passed to the count dialog as its limit.
     */
    private int rpn;
    private OneBuyViewNumberDialog oneBuyViewNumberDialog;
    private OneBuyMyNumberEntity myNumberEntity;
    private OneBuyRulesAntDialog rulesAntDialog;
    private OneBuyRulesAndIssuesEntity rulesAndIssuesEntity;
    private List<OneBuyRulesAndIssuesEntity.OneBuyRules> rulesList;
    /**
     * Latest balance from the real-time query; the confirm handler compares the chosen count
     * against its store total.
     */
    private OneBuyRealTimeQueryEntity queryEntity;
    private OneBuyLuckyDrawEntity luckyEntity;
    private OneBuyTapEntity tapEntity;
    /**
     * Ranking rows of the shown item, read by initTaps by index 0 to 4.
     */
    private List<OneBuyTapEntity.OneBuyTap> tapList;

    /**
     * Reads userid before initData because every request carries it. Registers on the EventBus
     * before initData so the goods-list response has a subscriber.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_detail, null);
        // Throws if the application has no user loaded; this screen assumes a logged-in user.
        userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        oneBuyAntDialog = new OneBuyAntDialog(getActivity());
        oneBuyViewNumberDialog = new OneBuyViewNumberDialog(getActivity());
        rulesAntDialog = new OneBuyRulesAntDialog(getActivity());
        return view;
    }

    /**
     * Binds the views and wires their clicks. The goods adapter is created here with list still
     * null and gets real data later through setList.
     */
    private void initView(View view) {
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        rv_goods = (RecyclerView) view.findViewById(R.id.rv_goods);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        // A horizontal layout makes the goods strip scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_goods.setLayoutManager(layoutManager);
        goodsItemAdapter = new GoodsItemAdapter(list);
        rv_goods.setAdapter(goodsItemAdapter);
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

        // All wired views share this fragment as listener; onClick's switch decides which ids do
        // anything.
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
        tv_rank_one_times = (TextView) view.findViewById(R.id.tv_rank_one_times);
        tv_rank_one_times.setOnClickListener(this);
        tv_rank_one_name = (TextView) view.findViewById(R.id.tv_rank_one_name);
        tv_rank_one_name.setOnClickListener(this);
        tv_rank_two_times = (TextView) view.findViewById(R.id.tv_rank_two_times);
        tv_rank_two_times.setOnClickListener(this);
        tv_rank_two_name = (TextView) view.findViewById(R.id.tv_rank_two_name);
        tv_rank_two_name.setOnClickListener(this);
        tv_rank_three_times = (TextView) view.findViewById(R.id.tv_rank_three_times);
        tv_rank_three_times.setOnClickListener(this);
        tv_rank_three_name = (TextView) view.findViewById(R.id.tv_rank_three_name);
        tv_rank_three_name.setOnClickListener(this);
        tv_rank_four_times = (TextView) view.findViewById(R.id.tv_rank_four_times);
        tv_rank_four_times.setOnClickListener(this);
        tv_rank_four_name = (TextView) view.findViewById(R.id.tv_rank_four_name);
        tv_rank_four_name.setOnClickListener(this);
        tv_rank_five_times = (TextView) view.findViewById(R.id.tv_rank_five_times);
        tv_rank_five_times.setOnClickListener(this);
        tv_rank_five_name = (TextView) view.findViewById(R.id.tv_rank_five_name);
        tv_rank_five_name.setOnClickListener(this);
    }

    /**
     * Unit label beside the price, switched by showView between the oil-coin text and the stone
     * text.
     */
    private TextView tv_stone_type;

    /**
     * Starts the requests behind the rules, get-stone and join buttons; their results come back
     * through onDataBack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_times_total:
                // The reply arrives as event 10352 with position 1 and opens the rules dialog.
                new GetOneBuyRulesAndIssuesNet(userid, "rule2", 1).execute(true);
                break;
            case R.id.tv_get_stone:
                // A stoneoroil value of 2 marks a goods item paid in oil coins. Those items get
                // the gift-pack request. All other items, or none loaded, open the stone activity.
                if (list != null && list.size() != 0 && list.get((goodsItemAdapter.getSelectedIndex())).getStoneoroil() == 2) {
                    new GetOneBuyReikiStoneFifthNet(userid, 1).execute(true);
                } else {
                    // The cast requires the host activity to be an OneBuyIndexActivity, whose oil
                    // data is passed to the stone screen as the "data" extra.
                    Intent intent = new Intent(getActivity(), OneBuyReikiStoneActivity.class);
                    intent.putExtra("data", ((OneBuyIndexActivity) getActivity()).getMyOilBean());
                    startActivity(intent);
                }
                break;
            case R.id.tv_join:
                // Nothing can be joined before the goods list has loaded.
                if (list == null || list.size() == 0) return;
                // With no remaining places, a toast replaces the request.
                if (rpn == 0) {
                    ToastUtils.showStringToast(getActivity(), "无剩余人次，无法参与");
                    return;
                }
                // Oil-coin items draw at once with a count of 1. Other items first query the live
                // stone balance, and event 10354 then opens the count dialog.
                if (list.get((goodsItemAdapter.getSelectedIndex())).getStoneoroil() == 2) {
                    new GetOneBuyLuckyDrawNet(userid, list.get((goodsItemAdapter.getSelectedIndex())).getAid(), 1).execute(true);
                } else {
                    new GetOneBuyRealTimeQueryNet(userid, 1, 1).execute(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one pager page per image URL of the given item and resets the counter to the first
     * page. A null item leaves pic empty and the pager untouched.
     */
    private void initViewPager(OneBuyListOfGoodsEntity.OneBuyListOfGoods oneBuyListOfGoods) {
        List<View> array = new ArrayList<>();
        // Clearing comes before the null check, so a null item still drops the old URLs.
        if (pic != null) pic.clear();
        if (oneBuyListOfGoods == null) return;
        for (String s : oneBuyListOfGoods.getUl()) {
            pic.add(s);
        }
        int size = pic.size();
        for (int i = 0; i < size; i++) {
            //加载布局初始化imageView
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_vp_pic, null);
            SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            String url;
            if (i >= pic.size())
                url = pic.get(i % pic.size());
            else
                url = pic.get(i);
            // For an entry with a "|", only the text after the first "|" is loaded; for example
            // "abc|xyz" loads "xyz". Otherwise the whole entry is the image URI.
            if (url.contains("|")) {
                String img = url.substring(url.indexOf("|") + 1, url.length());
                iv_pic.setImageURI(Uri.parse(img));
                // Gives the controller listener the display width for the loaded image.
                FrescoUtils.setControllerListener(iv_pic, img, DeviceUtil.getDisplayWidth(getActivity()));
                LogUtils.d(TAG, "img: " + img);
            } else {
                iv_pic.setImageURI(Uri.parse(url));
                FrescoUtils.setControllerListener(iv_pic, url, DeviceUtil.getDisplayWidth(getActivity()));
            }
            array.add(view);
        }
        // A new LoopPagerAdapter replaces the previous item's pages each time an item is shown.
        LoopPagerAdapter pagerAdapter = new LoopPagerAdapter(getActivity(), array);
        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(0);

        // The counter starts at "1/N", where N is the number of images.
        tv_pointer.setText("1/" + pic.size());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Folds the adapter position back into the image range. With 3 images, position 7
                // gives 7 % 3 = 1, shown as "2/3".
                int pos = position % pic.size();
                tv_pointer.setText(pos + 1 + "/" + pic.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends the request with no aid for the full goods list. A strip click asks for one item by
     * aid, and both replies arrive as event 10287.
     */
    private void initData() {
        new GetOneBuyListOfGoodsNet(userid).execute(true);
        goodsItemAdapter.setOnItemClickListener(new GoodsItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Takes the item from the adapter's selected index rather than from the clicked
                // position.
                new GetOneBuyListOfGoodsNet(userid, String.valueOf(list.get((goodsItemAdapter.getSelectedIndex())).getAid())).execute(true);
            }
        });
    }

    /**
     * Runs on the main thread (ThreadMode.MAIN), so each case can update views and dialogs
     * directly. Cases act on the event id, and most also on the event's position value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10287:
                // goods list
                CustomTipDialog.hideTipDialog();
                // A non-empty message marks a single-item reply: that item replaces its equal in
                // list and is shown. Without a message the reply is the full list, which is
                // stored, handed to the adapter and shown from its first item.
                if (StringUtils.isValid(baseEvent.getMsg())) {
                    // A local entity here shadows the field; only the full-list branch stores the
                    // response in the field.
                    OneBuyListOfGoodsEntity entity = (OneBuyListOfGoodsEntity) baseEvent.getObject();
                    OneBuyListOfGoodsEntity.OneBuyListOfGoods bean = entity.getList().get(0);
                    if (list != null)
                        list.set(list.indexOf(bean), bean);
                    showView(bean);
                } else {
                    entity = (OneBuyListOfGoodsEntity) baseEvent.getObject();
                    list = entity.getList();
                    // An empty full list stops before setList and showView, so the strip and
                    // detail keep whatever they showed.
                    if (list == null || list.size() == 0) return;
                    goodsItemAdapter.setList(list);
                    showView(list.get(0));
                }
                break;
            case 10288:
                // goods list failed
                CustomTipDialog.hideTipDialog();
                break;
            case 10289:
                // lucky draw done
                oneBuyAntDialog.dismiss();
                CustomTipDialog.hideTipDialog();
                luckyEntity = (OneBuyLuckyDrawEntity) baseEvent.getObject();
                rpn -= oneBuyAntDialog.getPosi();
                tv_times_need.setText(String.format("还需%d人次", rpn));
                CustomTipDialog.showTipDialog(getActivity(), "正在获取我的参与号码......");
                // Fetches the participation numbers for this order with position 0, which the
                // 10303 case handles. It also reloads the selected item so its counts come from
                // the server.
                new GetOneBuyMyNumberNet(userid, luckyEntity.getOrderid(), 0).execute(true);
                new GetOneBuyListOfGoodsNet(userid, String.valueOf(list.get((goodsItemAdapter.getSelectedIndex())).getAid())).execute(true);

                break;
            case 10290:
                // lucky draw failed
                CustomTipDialog.hideTipDialog();
                if (StringUtils.isValid(baseEvent.getMsg()))
                    ToastUtils.showStringToast(getActivity(), baseEvent.getMsg());
                break;
            case 10293:
                //领取200油币处理
                CustomTipDialog.hideTipDialog();
                // The success toast shows only for events with position 1, the value the gift-pack
                // request passes.
                if (baseEvent.getPosition() == 1)
                    ToastUtils.showStringToast(getContext(), "200个油币领取成功");
                break;
            case 10294:
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    String errorMsg = baseEvent.getMsg();
                    ToastUtils.showStringToast(getContext(), errorMsg);
                }
                break;
            case 10303:
                // my participation numbers
                if (baseEvent.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                    myNumberEntity = (OneBuyMyNumberEntity) baseEvent.getObject();
                    oneBuyViewNumberDialog.show();
                    // The number dialog gets the name and period of the item that is selected when
                    // the reply arrives.
                    oneBuyViewNumberDialog.setData(myNumberEntity, list.get((goodsItemAdapter.getSelectedIndex())).getGname(), list.get((goodsItemAdapter.getSelectedIndex())).getNp());
                }
                break;
            case 10304:
                if (baseEvent.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                }
                break;
            case 10352:
                // rules
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    rulesAndIssuesEntity = (OneBuyRulesAndIssuesEntity) baseEvent.getObject();
                    rulesList = rulesAndIssuesEntity.getRule();
                    // An empty rule list returns after hiding the tip, so no empty dialog opens.
                    if (rulesList == null || rulesList.size() == 0) return;
                    rulesAntDialog.show();
                    rulesAntDialog.setData(rulesList, 1);
                }
                break;
            case 10353:
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    // Built once; later events only show it again.
                    if (mAntDialog == null) {
                        mAntDialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
                        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_one_buy_ant, null, false);
                        alertView.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAntDialog.dismiss();
                            }
                        });
                        mAntDialog.setContentView(alertView);
                        // A transparent window background lets the layout's own shape show.
                        mAntDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    mAntDialog.show();
                }
                break;
            case 10354:
                // real-time stone balance
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    queryEntity = (OneBuyRealTimeQueryEntity) baseEvent.getObject();
                    oneBuyAntDialog.show();
                    oneBuyAntDialog.setData(tv_goods_name.getText().toString(), rpn, Integer.valueOf(tv_stone_num.getText().toString()));
                    // The listener is replaced on each balance reply, so the confirm always reads
                    // the latest queryEntity.
                    oneBuyAntDialog.setOnAntDialogClickListener(new OneBuyAntDialog.OnAntDialogClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_dialog_confirm:
                                    if (queryEntity == null) return;
                                    if (list == null || list.size() == 0) return;
                                    // The chosen count must not exceed the stone balance; for
                                    // example, choosing 5 with a balance of 3 shows the
                                    // insufficient-balance toast and sends nothing.
                                    if (oneBuyAntDialog.getPosi() > queryEntity.getStore_total().intValue()) {
                                        ToastUtils.showStringToast(getActivity(), "你的灵石余额不足，请先获取灵石");
                                        return;
                                    }
                                    CustomTipDialog.showTipDialog(getActivity(), "计算参与号码中......");
                                    // Draws with the chosen count, and the result arrives as 10289
                                    // or 10290.
                                    new GetOneBuyLuckyDrawNet(userid, list.get((goodsItemAdapter.getSelectedIndex())).getAid(), oneBuyAntDialog.getPosi()).execute(true);
                                    break;
                            }
                        }
                    });
                }
                break;
            case 10355:
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                }
                break;
            case 10333:
                // top 5 ranking
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    tapEntity = (OneBuyTapEntity) baseEvent.getObject();
                    tapList = tapEntity.getList();
                    if (tapList == null || tapList.size() == 0) {
                        initTap();
                    } else {
                        initTaps();
                    }
                }
                break;
            case 10334:
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills one rank row per entry, up to five. Rows past the list size keep their earlier text,
     * which showView has already reset through initTap.
     */
    public void initTaps() {
        if (tapList.size() >= 1) {
            tv_rank_one_times.setText(String.format("(参与%d人次)", tapList.get(0).getCnp()));
            tv_rank_one_name.setText(tapList.get(0).getName());
        }
        if (tapList.size() >= 2) {
            tv_rank_two_times.setText(String.format("(参与%d人次)", tapList.get(1).getCnp()));
            tv_rank_two_name.setText(tapList.get(1).getName());
        }
        if (tapList.size() >= 3) {
            tv_rank_three_times.setText(String.format("(参与%d人次)", tapList.get(2).getCnp()));
            tv_rank_three_name.setText(tapList.get(2).getName());
        }
        if (tapList.size() >= 4) {
            tv_rank_four_times.setText(String.format("(参与%d人次)", tapList.get(3).getCnp()));
            tv_rank_four_name.setText(tapList.get(3).getName());
        }
        if (tapList.size() >= 5) {
            tv_rank_five_times.setText(String.format("(参与%d人次)", tapList.get(4).getCnp()));
            tv_rank_five_name.setText(tapList.get(4).getName());
        }
    }

    /**
     * Puts the placeholder text in all five rank rows and clears their names.
     */
    public void initTap() {
        tv_rank_one_times.setText("(无参与人次)");
        tv_rank_one_name.setText("");
        tv_rank_two_times.setText("(无参与人次)");
        tv_rank_two_name.setText("");
        tv_rank_three_times.setText("(无参与人次)");
        tv_rank_three_name.setText("");
        tv_rank_four_times.setText("(无参与人次)");
        tv_rank_four_name.setText("");
        tv_rank_five_times.setText("(无参与人次)");
        tv_rank_five_name.setText("");
    }

    /**
     * Redraws the detail area for one item and reloads its ranking. The image pager is rebuilt
     * first, then the counts and texts, then the stone-or-oil labels.
     */
    private void showView(OneBuyListOfGoodsEntity.OneBuyListOfGoods goods) {
        initViewPager(goods);
        rpn = goods.getRpn();
        tv_times_need.setText(String.format("还需%d人次", rpn));
        tv_goods_name.setText(String.format("【%s期】%s", goods.getNp(), goods.getGname()));
        tv_desc.setText(goods.getGdesc());
        // tv_por is shown only when sf is non-zero.
        if (goods.getSf() == 0)
            tv_por.setVisibility(View.GONE);
        else
            tv_por.setVisibility(View.VISIBLE);
        tv_oil.setText(String.format("%d油滴/人次", goods.getOil()));

        // This value is overwritten in both branches below, with oilcoin for oil-coin items and ps
        // otherwise.
        tv_stone_num.setText(String.format("%d", goods.getPs()));
        // Resets the ranking first so old names don't linger while the top-five request (event
        // 10333) is in flight.
        initTap();
        CustomTipDialog.showTipDialog(getActivity(), "正在获取参与活动的top5用户信息......");
        new GetOneBuyTopNet(goods.getAid(), 1).execute(true);
        if (goods.getStoneoroil() == 2) {
            tv_get_stone.setText("新人大礼包\n（200油币）");
            tv_join.setText("立即参与\n（每人有3次机会）");
            tv_stone_type.setText("油币/人次");
            tv_stone_num.setText(String.format("%d", goods.getOilcoin()));
        } else {
            tv_stone_num.setText(String.format("%d", goods.getPs()));
            tv_get_stone.setText("获取灵石");
            tv_join.setText("立即参与");
            tv_stone_type.setText("灵石/人次");
        }
    }

    /**
     * Unregisters to match the registration in onCreateView; the isRegistered check lets this run
     * even when registration did not happen.
     */
    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
