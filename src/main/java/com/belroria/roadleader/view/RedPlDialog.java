/*
 * A bottom comment-input dialog with two constructors, each inflating its own layout and sending
 * through a different network request. The first sends with the passed user's id, name and avatar
 * through SendCommentNet. The second sends through CommitCommentProtocol, taking the author from
 * the application's current user and passing type and pid along. show() focuses the field, opens
 * the keyboard and stores inputManager, which the send handlers later use to hide the keyboard, so
 * the dialog must be shown before Send is pressed.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.CommitCommentProtocol;
import com.belroria.roadleader.net.SendCommentNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

public class RedPlDialog extends Dialog {
    private EditText editText;
    private TextView tv_send;
    private Context context;
    private InputMethodManager inputManager;//软键盘管理类

    @SuppressLint("WrongViewCast")
    public RedPlDialog(@NonNull final Context context, final User user, final String mid) {
        super(context, R.style.dialog_no_title);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pl, null);
        setContentView(view);

        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // The input bar spans the full width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // Opens the keyboard with the window and resizes the window so the input bar stays above
        // the keyboard.
        dialogWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText = (EditText) findViewById(R.id.editext);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString();

                // Empty input only shows a toast and leaves the dialog open with the keyboard up.
                if (StringUtils.isEmpty(comment)) {
                    ToastUtils.showStringToast(context, "请输入评论");
                } else {
                    // The request carries the user id, mid, comment text, the user's name and
                    // avatar, and a fixed 1, and is started with execute(true).
                    new SendCommentNet(user.getUid(), mid, comment, user.getJ_Usr().getName(), user.getJ_Usr().getHead_img(), 1).execute(true);
                    // inputManager is assigned only in show(), so this line depends on show()
                    // having run first.
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // The field is cleared before dismissing, so a reused instance opens empty.
                    editText.setText("");
                    dismiss();
                }
            }
        });
    }


    @SuppressLint("WrongViewCast")
    public RedPlDialog(@NonNull final Context context, final User user, final String mid, final int type, final int pid) {
        super(context, R.style.dialog_no_title);
        this.context = context;
        // Uses the layout_pls layout instead of layout_pl, but looks up the same two view ids.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pls, null);
        setContentView(view);

        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText = (EditText) findViewById(R.id.editext);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString();

                if (StringUtils.isEmpty(comment)) {
                    ToastUtils.showStringToast(context, "请输入评论");
                } else {
                    // Author id, name and avatar come from RoadApplication.getInstance().mUser,
                    // while type and pid are passed to the request unchanged.
                    new CommitCommentProtocol(RoadApplication.getInstance().mUser.getUid(), type, mid, comment, RoadApplication.getInstance().mUser.getJ_Usr().getName(), RoadApplication.getInstance().mUser.getJ_Usr().getHead_img(), pid).execute(true);
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.setText("");
                    dismiss();
                }
            }
        });
    }


    @Override
    public void show() {
        // super.show() runs first so the window exists before focus is requested and the keyboard
        // is opened.
        super.show();
        //设置获取焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        //打开软键盘
        inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
}
