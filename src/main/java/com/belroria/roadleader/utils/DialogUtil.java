/*
 * Builds dialogs sized from RoadApplication.displayMetrics: a full-screen one, a centred
 * half-width one, and a screenshot preview with two share actions. screenShotDialog inflates its
 * layout into the full-screen dialog and loads the screenshot from the external cache directory.
 * It wires the buttons only when that file exists, and each button recycles the loaded bitmap and
 * dismisses the dialog. All three methods return the dialog without showing it, so callers must
 * call show themselves.
 */
package com.belroria.roadleader.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;

import java.io.File;

public class DialogUtil {
    private static String TAG = DialogUtil.class.getSimpleName();

    /**
     * 铺满屏幕的dialog
     *
     * @param context
     * @return
     */
    public static Dialog showDialog(Context context, View view) {
        // Sizing reads RoadApplication.displayMetrics, so that field has to be set before any
        // dialog is built.
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = RoadApplication.displayMetrics.widthPixels; // 宽度设置为屏幕宽度
        p.height = RoadApplication.displayMetrics.heightPixels;
        dialogWindow.setAttributes(p);
        return dialog;
    }

    /**
     * 中心
     *
     * @param context
     * @return
     */
    public static Dialog getDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
        // An empty BitmapDrawable replaces the theme's window background, so only the inflated
        // view is drawn.
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen gives a 540-pixel-wide dialog, and the height
        // follows the content.
        p.width = RoadApplication.displayMetrics.widthPixels / 2; // 宽度设置为屏幕的一半
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        return dialog;
    }

    /**
     * 截图分享dialog
     * @param context
     */
    public static Dialog screenShotDialog(final Activity context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_screeshot, null);
        final Dialog dialog = showDialog(context, view);
        ImageView iv_screenshot = (ImageView) view.findViewById(R.id.iv_screenshot);

        ImageView ib_cancel = (ImageView) view.findViewById(R.id.ib_cancel);
        TextView text_friend =(TextView) view.findViewById(R.id.text_friend);
        TextView text_timeline =(TextView) view.findViewById(R.id.text_timeline);
        //获取截图
        String fname = context.getExternalCacheDir()+"/"+context.getString(R.string.screenshot_pic_name);
        File file = new File(fname);
        if(file.exists()){
            final Bitmap rootView_bitmap = BitmapFactory.decodeFile(fname);
            iv_screenshot.setImageBitmap(rootView_bitmap);
            //生成分享用的缩略图
            final Bitmap thumbBmp = Bitmap.createScaledBitmap(rootView_bitmap, RoadApplication.displayMetrics.widthPixels / 2, RoadApplication.displayMetrics.heightPixels / 2, true);
            if(rootView_bitmap!=null){
                iv_screenshot.setImageBitmap(rootView_bitmap);
            }
            //取消弹窗
            ib_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView_bitmap.recycle();
                    dialog.dismiss();
                }
            });

            //调取shareUtils
            final J_ShareUtil j_shareUtil= J_ShareUtil.get();
            // The share helper is initialised with this activity before either share listener can
            // fire.
            j_shareUtil.init(context);
            text_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the half-size thumbnail with empty strings for the three text
                    // arguments, then recycles the full-size bitmap and dismisses.
                    j_shareUtil.share_WxFriend(context,"", "", "", thumbBmp,
                            2);
                    rootView_bitmap.recycle();
                    dialog.dismiss();
                }
            });
            text_timeline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the friend share, but sent through share_CircleFriend, followed by
                    // the same cleanup.
                    j_shareUtil.share_CircleFriend(context,"", "", "", thumbBmp,
                            2);
                    rootView_bitmap.recycle();
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }


}
