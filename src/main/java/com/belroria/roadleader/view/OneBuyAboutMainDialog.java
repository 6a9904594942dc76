/*
 * Centered popup that shows one tappable image. The constructor sizes the window to seven eighths
 * of the display in each direction, and initView sizes the image to fit that width. setData
 * supplies the picture, and onClick either closes the dialog or opens OneBuyIndexActivity and then
 * closes it.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.OneBuyIndexActivity;
import com.belroria.roadleader.utils.DeviceUtil;

/**
 * <石油一元购>主页dialog实现类
 *
 */

public class OneBuyAboutMainDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private SimpleDraweeView dialog_image_sdv;
    private final View view;

    @SuppressLint("WrongViewCast")
    public OneBuyAboutMainDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        this.mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.alert_about_oil_one_buys, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Integer arithmetic truncates; a 1080 by 1920 display gives a 945 by 1680 window.
        lp.width = DeviceUtil.getDisplayWidth(context)*7/8;
        lp.height = DeviceUtil.getDisplayHeight(context)*7/8;
        dialogWindow.setAttributes(lp);

        initView();
    }

    public void initView() {
        findViewById(R.id.dialog_close).setOnClickListener(this);
        dialog_image_sdv = (SimpleDraweeView) findViewById(R.id.dialog_image_sdv);
        // This cast requires the image's parent in the layout to be a LinearLayout. The height
        // keeps a 320:450 ratio to the width, so a width of 945 gives 945*450/320 = 1328 after
        // truncation.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialog_image_sdv.getLayoutParams();
        lp.width = DeviceUtil.getDisplayWidth(getContext())*7/8;
        lp.height = lp.width*450/320;
        dialog_image_sdv.setLayoutParams(lp);
        dialog_image_sdv.setOnClickListener(this);
    }

    public void setData(String image) {
        // Only null falls back to the bundled drawable, which is set as the background; any
        // non-null string is passed to setImageURI.
        if (image!=null)
        dialog_image_sdv.setImageURI(image);
        else
            dialog_image_sdv.setBackground(mContext.getResources().getDrawable(R.drawable.ic_main_one_buy));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.dialog_image_sdv:
                // The activity is started from the context given to the constructor, and only then
                // is the dialog dismissed.
                Intent intent = new Intent(mContext, OneBuyIndexActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }
}
