/*
 * A bottom sheet that shows a title, an avatar and either a topic text or a program list scrolled
 * to the entry marked live. The constructors fill fields through setData before initWidget, and
 * initData applies them to the views once. The sheet can't be dragged into the hidden state, and
 * tv_cancel dismisses it. A dismiss listener resets a hidden sheet to collapsed so the next show
 * starts visible.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.FmInfoProgramListAdapter;
import com.belroria.roadleader.entity.FmInfoEntity;

import java.util.List;

public class ShowTipsView extends BottomSheetDialog {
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
    private FmInfoProgramListAdapter mFmInfoProgramListAdapter;
    private List<FmInfoEntity.ProlistBean> list;
    private String title;
    private String tip;
    /**
     * Index of the last program whose isLiving is "1", or 0 if none is. It is used as the list's
     * initial selection.
     */
    private int currentIndex;
    private String imgHead;
    private BottomSheetBehavior behavior;


    public ShowTipsView(Context context, String tip, String imgHead) {
        super(context, R.style.bottom_sheet_dialog);
        this.imgHead = imgHead;
        setData(tip);
        initWidget();
    }

    public ShowTipsView(Context context, List<FmInfoEntity.ProlistBean> list, String imgHead) {
        super(context, R.style.bottom_sheet_dialog);
        setData(list);
        this.imgHead = imgHead;
        initWidget();
    }

    /**
     * Only the gravity is changed here. No vertical offset is set.
     */
    @Override
    public void onAttachedToWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    private void initWidget() {
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.view_show_tips, null);
        setContentView(widgetView);
        initView(widgetView);
        initData();
    }

    private void initData() {
        tv_title.setText(title);

        if (list != null) {
            lv_list.setVisibility(View.VISIBLE);
            tv_text_comment.setVisibility(View.GONE);
            lv_list.setAdapter(mFmInfoProgramListAdapter);
            // Selecting currentIndex scrolls the list so the live program is in view when the
            // sheet opens.
            lv_list.setSelection(currentIndex);
            lv_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Asking the parents not to intercept lets drags on the list scroll it instead
                    // of moving the sheet. Returning false leaves the list's own touch handling in
                    // place.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            mFmInfoProgramListAdapter.notifyDataSetChanged();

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
        widgetView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // initBehavior looks up the sheet container, which exists only after setContentView, so
        // this must run after the content is set.
        initBehavior();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting a hidden sheet to collapsed keeps the next show from opening a sheet
                // that can't be seen.
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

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
     * list must not be null, because its size is read. Example: isLiving values "0", "1", "0", "1"
     * give currentIndex 3, the last live entry.
     */
    public void setData(List<FmInfoEntity.ProlistBean> list) {
        this.list = list;
        title = "今日节目单";
        mFmInfoProgramListAdapter = new FmInfoProgramListAdapter(getContext(), list);
        for (int i = 0; i < list.size(); i++) {
            if ("1".equals(list.get(i).getIsLiving()))
                currentIndex = i;
        }
    }

    public void setData(String tip) {
        this.tip = tip;
        title = "本场话题";
    }

    private void initBehavior() {
        FrameLayout bottomSheet = (FrameLayout) findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        // With hiding turned off, dragging down stops short of the hidden state.
        behavior.setHideable(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

}
