/*
 * A bottom sheet that lists media entities through a DownAdapter, under two header tabs whose
 * clicks, like item taps, go to listeners the caller supplies. Call setData or initData before
 * showing it, because the long-press handler reads items from the adapter those methods create.
 * setData also restyles the headers according to type. A long press on an entry whose downloaded
 * file exists asks for confirmation, then deletes the file, marks the entity and redraws the list.
 * show(int) scrolls to a row before opening.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.DownAdapter;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RankListDialog extends Dialog {
    public static final String TAG = "MusicListDialog";


    private DownAdapter downAdapter;

    private ListView list;

    private ImageView iv_colse;

    private Context mContext;

    private TextView tv_rank, tv_down;

    private View line_rank, line_down;

    private RelativeLayout rl_rank;

    private RelativeLayout rl_down;

    public RankListDialog(@NonNull Context context, AdapterView.OnItemClickListener onItemClickListener, View.OnClickListener onClickListener) {
        super(context, R.style.dialog_no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.view_down_list, null);
        setContentView(view);

        mContext = context;

        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // The dialog spans the full screen width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Takes three quarters of the display height, multiplying before dividing in integer
        // arithmetic: a 1920 px display gives 1920*3/4 = 1440 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 4;
        dialogWindow.setAttributes(lp);
        // Window animations come from a style resource, applied after the size and gravity are
        // set.
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        initView(view, onItemClickListener, onClickListener);
    }

    /**
     * Always builds a new adapter and replaces the old one, unlike setData, which reuses an
     * existing adapter.
     */
    public void initData(List<NewsMediaEntity> mQueue, int type) {
        downAdapter = new DownAdapter(getContext(), mQueue, type);
        list.setAdapter(downAdapter);
    }

    private void initView(View widgetView, AdapterView.OnItemClickListener onItemClickListener, View.OnClickListener onClickListener) {
        tv_rank = (TextView) widgetView.findViewById(R.id.tv_rank);
        tv_down = (TextView) widgetView.findViewById(R.id.tv_down);
        rl_rank = (RelativeLayout) widgetView.findViewById(R.id.rl_rank);
        rl_down = (RelativeLayout) widgetView.findViewById(R.id.rl_down);
        line_rank = widgetView.findViewById(R.id.line_rank);
        line_down = widgetView.findViewById(R.id.line_down);
        list = (ListView) widgetView.findViewById(R.id.list);
        iv_colse = (ImageView) widgetView.findViewById(R.id.iv_colse);
        iv_colse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Ordinary item taps go straight to the caller's listener, while long presses are handled
        // here.
        list.setOnItemClickListener(onItemClickListener);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // downAdapter is null until initData or setData has run, so a long press before
                // either would fail here.
                final NewsMediaEntity newsMediaEntity = (NewsMediaEntity) downAdapter.getItem(position);

                // The downloaded file's path is Local.VIDEO_MUSICDATA with the entity's mid
                // appended. The confirmation appears only if that file exists, so a long press on
                // an entry that is not downloaded does nothing.
                if (FileUtils.isExist(Local.VIDEO_MUSICDATA + newsMediaEntity.getMid())) {
                    new AlertDialog.Builder(mContext).setTitle("确认删除？")
                            .setMessage("是否确定删除已下载音乐")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The status is set to 1 before the delete, and the catch
                                    // below only logs, so the entity is marked even if forceDelete
                                    // throws.
                                    newsMediaEntity.setDownloadStatus(1);

                                    try {
                                        FileUtils.forceDelete(new File(Local.VIDEO_MUSICDATA
                                                + newsMediaEntity.getMid()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Redraws whether or not the delete succeeded, so the row
                                    // reflects the new status.
                                    downAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the confirmation and leaves the file
                                    // and the status untouched.
                                    return;
                                }
                            }).show();

                }

                // Returning true consumes the long press, so the item-click listener does not also
                // fire for it.
                return true;
            }
        });

        // Both headers share the caller's listener, which has to tell them apart by the clicked
        // view.
        rl_down.setOnClickListener(onClickListener);
        rl_rank.setOnClickListener(onClickListener);

    }

    public void setData(List<NewsMediaEntity> mQueue, int type) {

        // Type 1 shows both headers black with no underline. Any other type highlights the down
        // header in green with its underline, while the rank header stays plain.
        if (type == 1) {
            tv_down.setTextColor(mContext.getResources().getColor(R.color.black));
            line_down.setVisibility(View.GONE);
            tv_rank.setTextColor(mContext.getResources().getColor(R.color.black));
            line_rank.setVisibility(View.GONE);
        } else {
            tv_down.setTextColor(mContext.getResources().getColor(R.color.green_dark));
            line_down.setVisibility(View.VISIBLE);
            tv_rank.setTextColor(mContext.getResources().getColor(R.color.black));
            line_rank.setVisibility(View.GONE);
        }

        // The first call creates and attaches the adapter. Later calls hand the new list and type
        // to the existing adapter and redraw it.
        if (downAdapter == null) {
            downAdapter = new DownAdapter(getContext(), mQueue, type);
            list.setAdapter(downAdapter);
        } else {
            downAdapter.setData(mQueue, type);
            downAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The selection is set before the dialog opens, so the list first appears at that row.
     */
    public void show(int position) {
        list.setSelection(position);
        show();
    }

    public void notifyDataSetChanged() {
        // Does nothing until an adapter has been created by initData or setData.
        if (downAdapter != null)
            downAdapter.notifyDataSetChanged();

    }
}
