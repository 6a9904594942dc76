/*
 * Shows one participant's entry codes in a dialog anchored to the bottom, full width and three
 * quarters of the display high. The constructor sets the content view and the window size, then
 * initView binds the header text views and a four-column grid backed by OneBuyViewNumberAdapter.
 * Either setData overload fills the same views from one of two entity shapes, so callers construct
 * the dialog, call setData, then show it. The dismiss view is the only click target handled.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.OneBuyViewNumberAdapter;
import com.belroria.roadleader.entity.OneBuyCalculationResultEntity;
import com.belroria.roadleader.entity.OneBuyMyNumberEntity;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;

public class OneBuyViewNumberDialog extends Dialog implements View.OnClickListener {


    /**
     * Kept so initView can build the grid's layout manager and convert dp for the item spacing.
     */
    private Context mContext;
    private TextView tv_bg;
    private TextView tv_coins;
    private TextView tv_period;
    private TextView tv_ip;
    private TextView tv_participants;
    private TextView tv_id;
    private RecyclerView recyclerView;
    private OneBuyViewNumberAdapter adapter;


    public OneBuyViewNumberDialog(@NonNull Context context) {

        super(context, R.style.dialog_no_title);
        mContext = context;
        @SuppressLint("WrongViewCast") View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_one_buy_view_number, null);
        setContentView(view);
        // A tap outside the dialog's window dismisses it, as does the dismiss view.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp;
        lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;//设置宽度
        // Height is integer arithmetic on the display height, e.g. 1920 px gives 1920 * 3 / 4 =
        // 1440 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 4;//设置高度
        dialogWindow.setAttributes(lp);
        // Must run after setContentView, since every findViewById in initView searches the
        // inflated layout.
        initView();


    }

    public void initView() {
        findViewById(R.id.tv_dialog_dismiss).setOnClickListener(this);
        tv_bg = (TextView) findViewById(R.id.tv_bg);
        tv_coins = (TextView) findViewById(R.id.tv_coins);
        tv_period = (TextView) findViewById(R.id.tv_period);
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_participants = (TextView) findViewById(R.id.tv_participants);
        tv_id = (TextView) findViewById(R.id.tv_id);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // Four codes per row, so e.g. ten codes fill two full rows and two cells of a third.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(mContext, 0)));
        adapter = new OneBuyViewNumberAdapter();
        recyclerView.setAdapter(adapter);
        tv_bg.setBackground(new OneBuyViewNumberBg("蚂蚁攒油"));

    }

    /**
     * When the list is null or empty, the participants line and the grid keep whatever they showed
     * before, while the other four fields are overwritten on every call.
     */
    public void setData(OneBuyMyNumberEntity entity, String coins, int period) {

        if (entity.getList() != null && entity.getList().size() != 0) {
            // The count is the number of codes, followed by the timestamp in full-width brackets.
            tv_participants.setText("参与" + entity.getList().size() + "人次（" + entity.getTs() + "）");
            adapter.setList(entity.getList());

        }
        tv_coins.setText(coins);
        tv_period.setText(period + "期");
        tv_ip.setText(entity.getNickname() + "（IP：" + entity.getNick() + "）");
        tv_id.setText("唯一标识码：" + entity.getMc());
    }

    /**
     * Same layout as the other overload, taking codes, time, name, IP and code from a
     * calculation-result entry instead.
     */
    public void setData(OneBuyCalculationResultEntity.OneBuySlist slist, String coins, int period) {

        if (slist.getGajl_code() != null && slist.getGajl_code().size() != 0) {
            tv_participants.setText("参与" + slist.getGajl_code().size() + "人次（" + slist.getTime() + "）");
            adapter.setList(slist.getGajl_code());
        }
        tv_coins.setText(coins);
        tv_period.setText(period + "期");
        tv_ip.setText(slist.getUsername() + "（IP：" + slist.getIp() + "）");
        tv_id.setText("唯一标识码：" + slist.getEcode());
    }


    @Override
    public void onClick(View v) {

        // Only the dismiss view registers this listener, so any other id falls through.
        switch (v.getId()) {
            case R.id.tv_dialog_dismiss:

                dismiss();
                break;
        }

    }
}
