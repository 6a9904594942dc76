/*
 * Bottom sheet driven by two methods: setData stores the type, friend and red packet and builds
 * one row per item. onItemChosen uses the stored type to pick which request to send, then
 * dismisses. For the more type, choosing ban calls setData again from inside the click, turning
 * the open sheet into the duration list without closing it. Requests are started with
 * execute(true), and the dialog does not wait for them.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.net.FmTrafficStateNet;
import com.belroria.roadleader.net.UserShutupNet;
import com.sd.bean.J_Friend;

/**
 * 底部弹出的举报 / 禁言 / 更多 选项，点中一项后按类型发出请求并关闭：
 * 1 主播对路况的更多操作（删除、禁言），3 举报路况，4 禁言用户（选时长），5 举报用户（选理由）。
 * 结果由各请求以事件发出。
 */
public class ReportDialog extends Dialog {

    public static final int TYPE_MORE = 1;
    public static final int TYPE_REPORT_TRAFFIC = 3;
    public static final int TYPE_BANNED = 4;
    public static final int TYPE_REPORT_USER = 5;

    /**
     * 禁言时长（毫秒），与禁言选项依次对应，-1 为永久
     */
    private static final long[] BANNED_LENGTH = {10 * 60 * 1000L, 60 * 60 * 1000L, 24 * 60 * 60 * 1000L, -1};

    private TextView txt_title;
    private LinearLayout lLayout_content;
    private String[] items;
    private J_Friend friend;
    private RedPacketBean.RedPacket redPacket;
    /**
     * Read only when a row is clicked; a type with no matching case just dismisses.
     */
    private int type;

    public ReportDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * @param items     选项文字
     * @param friend    被举报、禁言的用户（类型 4、5）
     * @param redPacket 被操作的路况（类型 1、3）
     * @param type      类型，见类说明
     */
    public void setData(String[] items, J_Friend friend, RedPacketBean.RedPacket redPacket, int type) {
        this.items = items;
        this.friend = friend;
        this.redPacket = redPacket;
        this.type = type;
        txt_title.setVisibility(View.VISIBLE);
        // Any type other than banned or more, such as 3 or 5, gets the report title.
        txt_title.setText(type == TYPE_BANNED ? "禁言" : type == TYPE_MORE ? "更多" : "举报");
        // Clearing first lets setData run again on the open dialog and replace the rows instead of
        // adding to them.
        lLayout_content.removeAllViews();
        float density = getContext().getResources().getDisplayMetrics().density;
        // A null items array leaves only the title and cancel.
        for (int i = 0; items != null && i < items.length; i++) {
            final int index = i;
            TextView textView = new TextView(getContext());
            textView.setText(items[i]);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.parseColor("#333333"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
            lp.topMargin = 1;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemChosen(index);
                }
            });
            lLayout_content.addView(textView, lp);
        }
    }

    private void onItemChosen(int index) {
        // The uid of the user held by the application goes into every request.
        String uid = RoadApplication.getInstance().mUser.getUid();
        switch (type) {
            case TYPE_REPORT_USER:
                new UserShutupNet(uid, friend.getId(), type).execute(true);
                break;
            case TYPE_BANNED:
                // The row index picks the duration, clamped to the last entry: index 2 gives one
                // day, and index 3 or more gives -1.
                new UserShutupNet(uid, System.currentTimeMillis(), BANNED_LENGTH[Math.min(index, BANNED_LENGTH.length - 1)],
                        friend.getId(), type).execute(true);
                break;
            case TYPE_REPORT_TRAFFIC:
                // The reason sent is the chosen row's text.
                new FmTrafficStateNet(uid, redPacket.getRcID(), items[index], FmTrafficStateNet.REPORT).execute(true);
                break;
            case TYPE_MORE:
                // Only row 0 deletes; any other index, not just 1, switches to the ban list.
                if (index == 0) {
                    // 删除：把路况状态改回取消
                    new FmTrafficStateNet(uid, redPacket.getRcID(), items[index], FmTrafficStateNet.DEFAULT).execute(true);
                } else {
                    // 禁言：改为选择禁言时长
                    J_Friend author = new J_Friend();
                    // A new J_Friend holding only the packet's uid becomes the target of the ban
                    // that follows.
                    author.setId(redPacket.getUid());
                    setData(getContext().getResources().getStringArray(R.array.banned), author, null, TYPE_BANNED);
                    // Returning here skips dismiss, so the sheet stays open and shows the duration
                    // rows.
                    return;
                }
                break;
        }
        dismiss();
    }
}
