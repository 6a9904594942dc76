/*
 * Trading screen with a two-column grid of goods, a coin balance, a cart counter and a scrolling
 * notice marquee. Creating the view registers the fragment on EventBus, shows a loading dialog and
 * starts three network requests. Replies arrive as `BaseEvent`s in `onDataCallBack`, which
 * branches on the event id to refresh the goods list, the labels and the shared cart state in
 * `OneBuyGoodsDao`, and to hide the dialog. `onResume` asks again for the real-time coin total
 * each time the screen returns. Registration lasts from `onCreateView` to `onDestroyView`, so
 * events only reach the fragment while its views exist.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OneBuyDetailsActivity;
import com.belroria.roadleader.activity.OneBuyHotIssueActivity;
import com.belroria.roadleader.activity.OneBuyOrderActivity;
import com.belroria.roadleader.activity.OneBuyShoppingCartActivity;
import com.belroria.roadleader.adapter.OneBuyTransactionAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyGoodsDao;
import com.belroria.roadleader.entity.OneBuyMarqueeViewEntity;
import com.belroria.roadleader.entity.OneBuyRealTimeQueryEntity;
import com.belroria.roadleader.entity.OneBuyShoppingCartNineteenthEntity;
import com.belroria.roadleader.entity.OneBuyTransactionEntity;
import com.belroria.roadleader.net.GetOneBuyMarqueeViewNet;
import com.belroria.roadleader.net.GetOneBuyRealTimeQueryNet;
import com.belroria.roadleader.net.GetOneBuyShoppingCartNineteenthNet;
import com.belroria.roadleader.net.GetOneBuyTransactionNet;
import com.belroria.roadleader.net.OneBuyGoods;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;
import com.belroria.roadleader.view.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*交易*/
public class OneBuyTransactionFragment extends Fragment implements  View.OnClickListener{
    private RecyclerView recycler_view;
    /**
     * The adapter holds this same list object, so it is changed in place with `clear` and `addAll`
     * rather than replaced.
     */
    private List<OneBuyGoods> list = new ArrayList<>();
    private OneBuyTransactionAdapter adapter;
    private MarqueeView tv_new_report;
    private TextView tv_hot_question;
    private TextView tv_number;
    private TextView tv_details;
    private LinearLayout ll_shopping_cart;
    private LinearLayout ll_order;
    private TextView tv_shopping_cart_num;
    /**
     * Marquee text lines, built from the marquee entity's items.
     */
    private List<String> notices = new ArrayList<>();
    private List<OneBuyMarqueeViewEntity.OneBuyMarqueeView> marqueeViewList;
    private OneBuyMarqueeViewEntity viewEntity;
    private OneBuyTransactionEntity entity;
    private OneBuyRealTimeQueryEntity queryEntity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_transaction, null);
        // Registering before `initData` starts the requests means any reply event posted
        // afterwards finds the fragment subscribed.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // One dialog is shown for all three requests, and several reply branches hide it, so the
        // first handled reply closes it.
        CustomTipDialog.showTipDialog(getActivity(), "获取数据中......");
        new GetOneBuyTransactionNet(RoadApplication.getInstance().mUser.getUid(),50).execute(true);
        new GetOneBuyShoppingCartNineteenthNet(RoadApplication.getInstance().mUser.getUid()).execute(true);
        new GetOneBuyMarqueeViewNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(),2).execute(true);
    }

    private void initView(View view) {
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Two goods per row, with a 0 dp item spacing.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler_view.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(getActivity(), 0)));
        adapter = new OneBuyTransactionAdapter(list);
        recycler_view.setAdapter(adapter);
        tv_new_report = (MarqueeView) view.findViewById(R.id.tv_new_report);
        tv_hot_question = (TextView) view.findViewById(R.id.tv_hot_question);
        tv_hot_question.setOnClickListener(this);
        tv_number  = (TextView) view.findViewById(R.id.tv_number);
        tv_details = (TextView) view.findViewById(R.id.tv_details);
        tv_details.setOnClickListener(this);
        ll_shopping_cart = (LinearLayout) view.findViewById(R.id.ll_shopping_cart);
        tv_shopping_cart_num = (TextView) view.findViewById(R.id.tv_shopping_cart_num);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
        ll_shopping_cart.setOnClickListener(this);
        ll_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view opens its own activity; clicks on other ids do nothing.
        switch (v.getId()) {
            case R.id.tv_details:
                startActivity(new Intent(getActivity(), OneBuyDetailsActivity.class));
                break;
            case R.id.tv_hot_question:
                startActivity(new Intent(getActivity(), OneBuyHotIssueActivity.class));
                break;
            case R.id.ll_shopping_cart:
                startActivity(new Intent(getActivity(), OneBuyShoppingCartActivity.class));
                break;
            case R.id.ll_order:
                startActivity(new Intent(getActivity(), OneBuyOrderActivity.class));
                break;
        }

    }

    /**
     * `ThreadMode.MAIN` delivers events on the UI thread, so the branches below can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 10321) {
            // Event 10321 carries the cart entity. Its items and coin value are written into
            // `OneBuyGoodsDao`, and the cart label then shows the DAO's count.
            OneBuyShoppingCartNineteenthEntity entity = (OneBuyShoppingCartNineteenthEntity) baseEvent.getObject();
            OneBuyGoodsDao.updateGoods(entity.getList());

            OneBuyGoodsDao.setAc((int) entity.getAc());
            tv_shopping_cart_num.setText(OneBuyGoodsDao.getCount()+"");

            if (entity!= null) {
                CustomTipDialog.hideTipDialog();
            }
        } else if (baseEvent.getEventId() == 10322) {
            CustomTipDialog.hideTipDialog();

        } else if (baseEvent.getEventId() == 10317) {
            CustomTipDialog.hideTipDialog();
            // Event 10317 carries the goods page; its coin value is shown on the balance label.
            entity = (OneBuyTransactionEntity) baseEvent.getObject();
            // Items replace the earlier list, so a repeated 10317 reply does not add duplicate
            // goods.
            list.clear();
            list.addAll(entity.getList());
            adapter.notifyDataSetChanged();
            tv_number.setText("我的蚂蚁币："+ entity.getAc());
        } else if (baseEvent.getEventId() == 10319) {
            // Event 10319 carries one good to add to the DAO cart. The counter is refreshed and a
            // toast confirms the add.
            OneBuyGoodsDao.addGood((OneBuyGoods) baseEvent.getObject());
            tv_shopping_cart_num.setText(OneBuyGoodsDao.getCount()+"");
            ToastUtils.showStringToast(getActivity(), "加入购物车成功");

        } else if (baseEvent.getEventId() == 10318) {
            CustomTipDialog.hideTipDialog();

        } else if (baseEvent.getEventId() == 10342) {
            // Event 10342 only re-reads the cart count from the DAO.
            tv_shopping_cart_num.setText(OneBuyGoodsDao.getCount()+"");

        } else if (baseEvent.getEventId() == 10315) {
            // Events 10315 and 10316 are acted on only when their position is 2; other positions
            // are ignored here.
            if(baseEvent.getPosition() == 2){
                CustomTipDialog.hideTipDialog();
                viewEntity = (OneBuyMarqueeViewEntity) baseEvent.getObject();
                marqueeViewList = viewEntity.getList();
                for (int i = 0;i<marqueeViewList.size();i++){
                    // Each marquee item's `toString` text is appended to `notices`, and the whole
                    // list is then handed to the marquee.
                    notices.add(marqueeViewList.get(i).toString());
                }
                tv_new_report.startWithList(notices);
            }
        } else if (baseEvent.getEventId() == 10316) {
            if(baseEvent.getPosition() == 2){
                CustomTipDialog.hideTipDialog();
            }
        } else if (baseEvent.getEventId() == 10354) {
            if(baseEvent.getPosition() == 2){
                CustomTipDialog.hideTipDialog();
                queryEntity = (OneBuyRealTimeQueryEntity) baseEvent.getObject();
                // The DAO stores the coin total as an int via `intValue`, while the label shows
                // the value unconverted.
                OneBuyGoodsDao.setAc(queryEntity.getCoin_total().intValue());
                tv_number.setText("我的蚂蚁币："+queryEntity.getCoin_total());
            }
        } else if (baseEvent.getEventId() == 10355) {
            if(baseEvent.getPosition() == 2){
                CustomTipDialog.hideTipDialog();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in `onCreateView`, so events stop once the view is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the coin balance is re-fetched each time;
        // the reply comes back as event 10354 or 10355.
        new GetOneBuyRealTimeQueryNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(),2,2).execute(true);
    }
}
