/*
 * Shows a bottom sheet whose frame holds a title, a cancel button and a caller-supplied content
 * view placed in its container. Both constructors end in initWidget, which sets the frame layout,
 * adds the content view, then looks up the sheet behavior. Only the resource-id constructor finds
 * the four rule views that setInfo fills.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.RuleEntity;

import java.util.ArrayList;

public class BottomPopWindow extends BottomSheetDialog {
    private BottomSheetBehavior<FrameLayout> behavior;
    private TextView tv_title;
    private View contentView;
    private FrameLayout container;
    private TextView btn_cancel;
    private TextView tv_rule1;
    private TextView tv_rule2;
    private TextView tv_rule3;
    private TextView tv_rule4;

    /**
     * Inflates the given layout and looks up the rule views in it, so that layout must hold those
     * ids for setInfo to work.
     */
    public BottomPopWindow(@NonNull Context context, int contentViewResId) {
        super(context);

        contentView = LayoutInflater.from(getContext()).inflate(contentViewResId, null);

        tv_rule1 = (TextView) contentView.findViewById(R.id.tv_rule1);
        tv_rule2 = (TextView) contentView.findViewById(R.id.tv_rule2);
        tv_rule3 = (TextView) contentView.findViewById(R.id.tv_rule3);
        tv_rule4 = (TextView) contentView.findViewById(R.id.tv_rule4);

        initWidget();
    }

    /**
     * Uses the given view as it is; the rule views stay null, so setInfo needs the other
     * constructor.
     */
    public BottomPopWindow(@NonNull Context context, View contentView_) {
        super(context);

        contentView = contentView_;

        initWidget();
    }

    private void initWidget() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_pop, null);
        setContentView(view);

        initView(view);
        initData();
        // Must follow setContentView, since the design_bottom_sheet frame that the behavior comes
        // from exists only once the dialog has its content.
        initBehavior();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A sheet swiped down stays hidden; putting it back to collapsed lets the next
                // show() display it again.
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    private void initData() {
    }

    private void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        container = (FrameLayout) view.findViewById(R.id.container);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

        container.addView(contentView);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initBehavior() {
        FrameLayout bottomSheet = (FrameLayout) findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
    }


    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Expects at least four entries and numbers them by position, e.g. entry 0 shows as "1."
     * followed by its text.
     */
    public void setInfo(RuleEntity ruleEntity) {
        ArrayList<String> list = ruleEntity.getList();
        tv_rule1.setText("1." + list.get(0));
        tv_rule2.setText("2." + list.get(1));
        tv_rule3.setText("3." + list.get(2));
        tv_rule4.setText("4." + list.get(3));
    }
}
