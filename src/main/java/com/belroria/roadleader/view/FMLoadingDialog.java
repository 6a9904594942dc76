/*
 * Cancelable loading dialog whose only content is an animated indicator. The indicator is shown
 * when the window attaches and hidden when it detaches, so it animates only while the dialog is on
 * screen.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.belroria.roadleader.R;
import com.wang.avi.AVLoadingIndicatorView;

public class FMLoadingDialog extends AppCompatDialog {

    private AVLoadingIndicatorView indicatorView;

    public FMLoadingDialog(Context context) {
        super(context,R.style.dialog_no_title);
        initWidget();
    }

    /**
     * Runs from the constructor, so indicatorView is set before either window callback can use it.
     */
    private void initWidget() {
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading_fm, null);
        setContentView(widgetView);
        initView(widgetView);
    }

    private void initView(View widgetView) {
        indicatorView = (AVLoadingIndicatorView) widgetView.findViewById(R.id.avi);
        indicatorView.smoothToShow();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each show re-attaches the window, so the indicator restarts even after an earlier hide.
     */
    @Override
    public void onAttachedToWindow() {
        indicatorView.show();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        indicatorView.hide();
        super.onDetachedFromWindow();
    }

}
