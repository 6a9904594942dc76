/*
 * Asks the signed-in user for a message in a dialog and sends it, addressed to the given friend,
 * as a message-operate request. The outcome comes back through the J_Callback methods and is shown
 * as a toast. If no J_Usr is stored in the application, only a sign-in toast is shown.
 */
package com.sd.activity.live;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Reply;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_MessageOperateProtocol;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ToastUtil;
import com.belroria.rooodad.R;

/**
 * 直播间里给主播/观众留言：输入框对话框，提交留言
 */
public class J_LeaveMessage implements J_Callback<Object> {

    Context mContext;

    public J_LeaveMessage(Context context) {
        mContext = context;
    }

    public void leaveMessage(final J_Friend j_friend) {
        // The user is read from the application's store under the J_Usr class name. Anything else
        // found there, or nothing at all, counts as signed out.
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (!(obj instanceof J_Usr)) {
            J_ToastUtil.get().showToast(mContext, mContext.getString(R.string.j_login_first));
            return;
        }
        final J_Usr mJ_usr = (J_Usr) obj;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final EditText edit = new EditText(mContext);
        builder.setTitle(R.string.j_input_leave_message);
        edit.setSingleLine(false);
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Pads the input 20dp on the left and right and 10dp on the top and bottom, each converted
        // to pixels.
        builder.setView(edit, J_CommonUtil.dip2px(mContext, 20), J_CommonUtil.dip2px(mContext, 10), J_CommonUtil.dip2px(mContext, 20), J_CommonUtil.dip2px(mContext, 10));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Empty text sends nothing and shows a toast instead. Text made only of spaces is
                // not empty, so it is sent.
                if (TextUtils.isEmpty(edit.getText().toString())) {
                    J_ToastUtil.get().showToast(mContext, mContext.getString(R.string.j_message_not_null));
                } else {
                    J_Reply j_reply = new J_Reply();
                    // user_id is the friend's id, while the name and both images come from the
                    // sender.
                    j_reply.setUser_id(j_friend.getId());
                    j_reply.setUser_name(mJ_usr.getName());
                    j_reply.setContent(edit.getText().toString());
                    j_reply.setHead_img(mJ_usr.getHead_img());
                    j_reply.setCar_img(mJ_usr.getCar_img());
                    // The request is tagged with the context and reports back to this object's
                    // onSuccess or onFailed.
                    J_ClientApi.get().makeRequest(new J_MessageOperateProtocol(j_reply).tag(mContext), J_LeaveMessage.this, J_ClientApi.ProtocolType.TEXT);
                    dialog.cancel();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public <T> void onSuccess(J_IProtocol protocol, String resp) {
        // Every success shows the same toast, and resp is not read.
        J_ToastUtil.get().showToast(mContext, "留言成功");
    }

    @Override
    public <T> void onFailed(J_IProtocol protocol, Exception e) {
        J_ToastUtil.get().showToast(mContext, e.getMessage());
    }
}
