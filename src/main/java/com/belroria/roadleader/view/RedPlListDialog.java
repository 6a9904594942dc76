/*
 * A bottom dialog filling three fifths of the screen that lists comments in an XListView.
 * Pull-to-refresh and load-more are handed to the caller's listener. setData stores the user, red
 * packet and comment list, sets the count title, and creates or refreshes the adapter. Tapping the
 * input field opens a RedPlDialog using the stored user and the red packet's mid, so setData must
 * run before the field is tapped.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.CommentAdapter;
import com.belroria.roadleader.bean.RedPacket;
import com.belroria.roadleader.entity.CommentsEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DeviceUtil;

import java.util.List;

public class RedPlListDialog extends Dialog {

    private LinearLayout li_pl;
    private TextView tv_send, tv_title;

    private ImageView iv_close;
    private EditText editText;
    private CommentAdapter commentAdapter;
    private List<CommentsEntity.Comment> comments;
    private User user;
    private RedPacket redPacket;
    private Context mContext;


    private XListView listview;

    @SuppressLint("WrongViewCast")
    public RedPlListDialog(@NonNull final Context context, final XListView.IXListViewListener listViewListener) {
        super(context, R.style.dialog_no_title);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pl, null);
        setContentView(view);

        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Three fifths of the display height in integer arithmetic, e.g. 1920*3/5 = 1152 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 5;
        dialogWindow.setAttributes(lp);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        li_pl = (LinearLayout) findViewById(R.id.li_pl);
        editText = (EditText) findViewById(R.id.editext);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (XListView) findViewById(R.id.list);

        // Both pull-down refresh and pull-up loading are enabled, and both are handled by the
        // caller's listener.
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(listViewListener);
        // The header's last-refresh label starts at the time the dialog is built.
        listview.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The field here only opens a separate RedPlDialog for typing. A tap before setData would
        // find user and redPacket still null.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RedPlDialog redPlDialog = new RedPlDialog(mContext, user, redPacket.getMid());
                redPlDialog.show();
            }
        });


    }

    public void setData(User user, RedPacket redPacket, List<CommentsEntity.Comment> comments, int totalResult) {
        this.user = user;
        this.redPacket = redPacket;
        this.comments = comments;
        // The title is the total count passed in followed by a fixed suffix, so it may differ from
        // the number of rows shown.
        tv_title.setText(totalResult + "条评论");
        // The adapter is built once from the first list. Later calls only redraw it, so new rows
        // appear only if they were added to that same list object.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(comments, mContext);
            listview.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }
}
