/*
 * Presents a paged comment list in a dialog anchored to the bottom, full width and three fifths of
 * the display high. Paging is driven from outside: the caller's IXListViewListener receives
 * pull-to-refresh and load-more, fetches a page, and hands it back through setData, which either
 * replaces or appends the rows and ends the loading indicators. Tapping the input opens a
 * RedPlDialog built from the user, mid, type and pid held here, so setMid should be called before
 * the input is tapped.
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
import com.belroria.roadleader.adapter.NewCommentAdapter;
import com.belroria.roadleader.bean.CommentBean;
import com.belroria.roadleader.bean.RedPacket;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DeviceUtil;

import java.util.List;

public class PlListDialog extends Dialog {

    private XListView listview;
    private Context mContext;
    private NewCommentAdapter commentAdapter;
    private ImageView iv_close;
    private LinearLayout li_pl;
    private EditText editText;
    private TextView tv_send;
    private User user;
    private String mid;
    private int pid;
    private RedPacket redPacket;
    private TextView tv_title;
    /**
     * Backing list given to the adapter; replaced on a first page and grown on later pages.
     */
    private List<CommentBean.Comment> comments;

    int  type=2;
    public PlListDialog(@NonNull Context context, XListView.IXListViewListener listViewListener,int type) {

        super(context, R.style.dialog_no_title);
        mContext = context;
        @SuppressLint("WrongViewCast") View view = LayoutInflater.from(context).inflate(R.layout.dialog_pl, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp;
        lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;//设置宽度
        // e.g. a 1920 px display gives 1920 * 3 / 5 = 1152 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 5;//设置高度
        dialogWindow.setAttributes(lp);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        li_pl = (LinearLayout) findViewById(R.id.li_pl);
        editText = (EditText) findViewById(R.id.editext);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (XListView) findViewById(R.id.list);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        // Refresh and load-more gestures are reported to the caller's listener, not handled here.
        listview.setXListViewListener(listViewListener);
        listview.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));



        // Starts with no rows; setData supplies them.
        commentAdapter = new NewCommentAdapter(null, mContext);
        listview.setAdapter(commentAdapter);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.type=type;
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the constructor's type argument and the user, mid and pid values current at
                // the moment of the tap.
                RedPlDialog redPlDialog=new RedPlDialog(mContext,user,mid,type,pid);
                redPlDialog.show();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }

    /**
     * A lastid of "0" marks a first page and replaces the list; any other value appends the page,
     * e.g. 20 shown plus 10 fetched gives 30 rows. The title shows the total reported in the bean,
     * not the row count.
     */
    public void setData(CommentBean commitBean, String lastid) {
        tv_title.setText(commitBean.getTotal()+"条评论");

        if (commentAdapter == null) {
             comments = commitBean.getList();


            commentAdapter = new NewCommentAdapter(commitBean.getList(), mContext);
            listview.setAdapter(commentAdapter);
        } else {
            if (lastid.equals("0")) {
                comments = commitBean.getList();
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
                // Both indicators are stopped because either gesture may have started the request.
                listview.stopRefresh();
                listview.stopLoadMore();


            } else {

                comments.addAll(commitBean.getList());
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
                listview.stopLoadMore();
                listview.stopRefresh();
            }

        }

    }

    /**
     * Ends both loading indicators without changing the rows, for a request that brings no page.
     */
    public void stop() {

        listview.stopRefresh();
        listview.stopLoadMore();


    }

    /**
     * Identifiers forwarded to RedPlDialog when the input is tapped.
     */
    public void setMid(String mid, int pid) {

        this.mid = mid;
        this.pid = pid;
    }


}
