/*
 * A dialog near the top center of the screen that shows a title, a sender avatar and either a
 * topic text or a program list. Each constructor stores its data through setData, then builds the
 * views, and initData pushes the title, content and avatar into them once. Later calls change only
 * fields, except setImgHead and setTopic, which update views directly.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.FmInfoProgramListAdapter;
import com.belroria.roadleader.entity.FmInfoEntity;
import com.belroria.roadleader.utils.DensityUtil;

import java.util.List;

public class ShowNowTipsWindow extends AppCompatDialog {
    public static final String TAG = "ShowCommentView";
    private boolean isShow;
    private RelativeLayout vCardContainer;//最外层View布局容器
    private RelativeLayout container;
    private RelativeLayout rl_container;
    private TextView tv_title;
    private TextView tv_text_comment;
    private ListView lv_list;
    private ImageView iv_dismiss;
    private SimpleDraweeView sdv_header;
    private FmInfoProgramListAdapter programListAdapter;
    private List<FmInfoEntity.ProlistBean> list;
    private String title;
    private String tip;
    private String imgHead;


    /**
     * imgHead and the data must be set before initWidget, since initData reads them while filling
     * the views.
     */
    public ShowNowTipsWindow(Context context, String tip, String imgHead) {
        super(context, R.style.dialog_no_title);
        this.imgHead = imgHead;
        setData(tip);
        initWidget();
    }


    public ShowNowTipsWindow(Context context, List<FmInfoEntity.ProlistBean> list, String imgHead) {
        super(context, R.style.dialog_no_title);
        setData(list);
        this.imgHead = imgHead;
        initWidget();
    }

    /**
     * Places the window at the top center, 100 dp below the top edge. This is applied on every
     * attach.
     */
    @Override
    public void onAttachedToWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.y = DensityUtil.dip2px(getContext(), 100);
        dialogWindow.setAttributes(lp);
    }

    /**
     * The content must be set before initView, whose tv_cancel lookup goes through the dialog and
     * needs the content in place.
     */
    private void initWidget() {
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.view_show_tips, null);

        setContentView(widgetView);
        initView(widgetView);
        initData();
    }

    private void initData() {
        tv_title.setText(title);

        // If both list and tip were set, the tip block runs second and wins, hiding the list.
        if (list != null) {
            lv_list.setVisibility(View.VISIBLE);
            tv_text_comment.setVisibility(View.GONE);
            lv_list.setAdapter(programListAdapter);
        }
        if (tip != null) {
            tv_text_comment.setVisibility(View.VISIBLE);
            tv_text_comment.setText(tip);
            lv_list.setVisibility(View.GONE);
        }
        showHeadImg(imgHead);
    }

    private void initView(View widgetView) {
        vCardContainer = (RelativeLayout) widgetView.findViewById(R.id.container);
        rl_container = (RelativeLayout) widgetView.findViewById(R.id.rl_container);
        tv_title = (TextView) widgetView.findViewById(R.id.tv_title);
        tv_text_comment = (TextView) widgetView.findViewById(R.id.tv_text_comment);
        lv_list = (ListView) widgetView.findViewById(R.id.lv_list);
        iv_dismiss = (ImageView) widgetView.findViewById(R.id.iv_dismiss);
        sdv_header = (SimpleDraweeView) widgetView.findViewById(R.id.sdv_header);
        lv_list.setDividerHeight(0);
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
    }

    public void setImgHead(String imgHead) {
        this.imgHead = imgHead;
        showHeadImg(imgHead);
    }

    public void showHeadImg(String headImg) {
        Log.d(TAG, "showHeadImg: " + headImg);
        sdv_header.setImageURI(headImg);
    }

    /**
     * Builds the adapter and sets the title right away but touches no views, so it only shows when
     * called before initWidget.
     */
    public void setData(List<FmInfoEntity.ProlistBean> list) {
        this.list = list;
        title = "直播预告";
        programListAdapter = new FmInfoProgramListAdapter(getContext(), list);
    }

    public void setData(String tip) {
        this.tip = tip;
        title = "本场话题";
    }

    /**
     * Changes only the displayed text. The tip field and the title keep their earlier values.
     */
    public void setTopic(String tip) {
        tv_text_comment.setText(tip);
    }


}
