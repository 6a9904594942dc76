/*
 * Shows a list of rule entries in a dialog whose title and window size are set when data arrives.
 * The constructor inflates the layout and sets up the list with a vertical linear layout manager
 * and an adapter. setData then sizes and centers the window according to type before handing the
 * list to the adapter. Until setData runs, the window keeps the size from its style.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.OneBuyRulesAntAdapter;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;

import java.util.List;

public class OneBuyRulesAntDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private OneBuyRulesAntAdapter adapter;

    @SuppressLint("WrongViewCast")
    public OneBuyRulesAntDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_dialog_one_buy_ant_list, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void initView() {
        findViewById(R.id.tv_dialog_close).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The spacing decoration is built with 0 dp, so list items get no extra gap.
        recyclerView.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(mContext, 0)));
        adapter = new OneBuyRulesAntAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Types 0 and 1 set the same title and center the window at five sixths of the screen width.
     * They differ only in height: three quarters for type 0, five eighths for type 1. On a 1080 by
     * 1920 px display that is 900 by 1440 px or 900 by 1200 px. Any other type leaves the title
     * and window size unchanged and only replaces the list.
     */
    public void setData(List<OneBuyRulesAndIssuesEntity.OneBuyRules> dataList, int type) {
        if (type == 0) {
            tv_title.setText("活动规则");
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            dialogWindow.setGravity(Gravity.CENTER); // 设置对话框位置,上,下,左
            lp.width = DeviceUtil.getDisplayWidth(mContext) * 5 / 6;
            lp.height = DeviceUtil.getDisplayHeight(mContext) * 3 / 4;
            dialogWindow.setAttributes(lp);
        } else if (type == 1) {
            tv_title.setText("活动规则");
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            dialogWindow.setGravity(Gravity.CENTER); // 设置对话框位置,上,下,左
            lp.width = DeviceUtil.getDisplayWidth(mContext) * 5 / 6;
            lp.height = DeviceUtil.getDisplayHeight(mContext) * 5 / 8;
            dialogWindow.setAttributes(lp);
        }
        adapter.setList(dataList);
    }

    /**
     * Only the close button has a handler, and it dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_close:
                dismiss();
                break;
        }
    }
}
