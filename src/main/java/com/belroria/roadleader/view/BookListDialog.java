/*
 * Shows a bottom-anchored dialog that lists a book's episodes, marks each one's download state
 * from files on disk, and lets the user load a block of episodes, pass row taps to the caller's
 * listener, or delete a finished download by long press. The constructor inflates the layout and
 * wires the views through initView. initData must run before show, getItem or the select button
 * are used, since it creates the adapter and fills apList. Every handler reads that same adapter,
 * so each later initData call changes what they all see.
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
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.BookPlayAdapter;
import com.belroria.roadleader.entity.PlayEntity;
import com.belroria.roadleader.net.GetPlayListNet;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍列表dialog
 */

public class BookListDialog extends Dialog {
    public static final String TAG = "MusicListDialog";
    private TextView tv_title;
    private ListView list;
    private ImageView iv_colse;
    private TextView tv_select;

    /**
     * Range labels such as "1-50", rebuilt by each initData call and read by the select button,
     * where the chosen label's start number sets the request offset.
     */
    private List<String> apList = new ArrayList<String>();

    private BookPlayAdapter bookPlayAdapter;

    private Context mContext;

    public BookListDialog(@NonNull Context context, AdapterView.OnItemClickListener listener) {
        super(context, R.style.dialog_no_title);

        mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_book_list, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Integer math takes three quarters of the screen height, e.g. 1920 px gives 1440 px;
        // multiplying before dividing keeps the remainder from being dropped early.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 4; // 高度

        dialogWindow.setAttributes(lp);

        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);

        initView(view, listener);
    }

    /**
     * Marks each episode by which file exists: the finished file gives status 3, the same name
     * plus ".temp" gives 2, and with neither the status is left as it came. The adapter is created
     * on the first call and reused after, so later calls only swap its data and refresh it.
     */
    public void initData(PlayEntity playEntity) {
        for (PlayEntity.Play play : playEntity.getList()) {
            // The file name joins the book id and the parsed episode number, e.g. id 7 and p "12"
            // give VIDEO_MUSICDATA + "7_12"; a p that does not parse falls back to 0.
            if (FileUtils.isExist(Local.VIDEO_MUSICDATA + playEntity.getBookEntity().getId() + "_" + NumberUtil.parseInt(play.getP(), 0))) {
                play.setDownloadStatus(3);//已下载完成
            } else if (FileUtils.isExist(Local.VIDEO_MUSICDATA + playEntity.getBookEntity().getId() + "_" + NumberUtil.parseInt(play.getP(), 0) + ".temp")) {
                play.setDownloadStatus(2);//未下载完成
            }
        }
        // getAp() is shown as the episode total, and the same value bounds the range labels built
        // below.
        tv_title.setText(playEntity.getBookEntity().getName() + "（共" + playEntity.getBookEntity().getAp() + "集）");
        if (bookPlayAdapter == null) {
            bookPlayAdapter = new BookPlayAdapter(getContext(), playEntity);
            list.setAdapter(bookPlayAdapter);
        } else {
            bookPlayAdapter.setData(playEntity);
            bookPlayAdapter.notifyDataSetChanged();
        }

        apList.clear();
        // Builds the episode ranges offered by the select button in blocks of 50, e.g. 120
        // episodes give "1-50", "51-100", "101-120". The loop runs while i is not above the total, so
        // a total of 0 yields no ranges, and a total of 51 yields "1-50" and "51-51".
        for (int i = 1; i <= bookPlayAdapter.getBookEntity().getAp(); i += 50) {

            // A block ends at i + 49 only when that is still below the total; otherwise it ends at
            // the total, so 100 episodes give "51-100" from the else branch.
            if (i + 49 < bookPlayAdapter.getBookEntity().getAp()) {
                apList.add(i + "-" + (i + 49));
            } else {
                apList.add(i + "-" + bookPlayAdapter.getBookEntity().getAp());
            }
        }

    }

    /**
     * Binds the views and their handlers; the select and long-press handlers use the adapter that
     * initData builds, so they need initData to have run first.
     */
    private void initView(View view, AdapterView.OnItemClickListener listener) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        list = (ListView) view.findViewById(R.id.list);
        iv_colse = (ImageView) view.findViewById(R.id.iv_colse);
        tv_select = (TextView) view.findViewById(R.id.tv_select);

        iv_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookListDialog.this.dismiss();
            }
        });

        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext).builder();
                actionSheetDialog.addSheetItems(apList, ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The sheet index is used as 1-based here, so which - 1 picks the label;
                        // its start number minus one gives a zero-based offset, e.g. "51-100"
                        // gives 50.
                        int spg = NumberUtil.parseInt(apList.get(which - 1).split("-")[0], 0) - 1;
                        // Passes the current user's uid, the adapter's book and that offset to
                        // GetPlayListNet and runs it.
                        new GetPlayListNet(RoadApplication.getInstance().mUser.getUid(), bookPlayAdapter.getBookEntity(), spg, 0).execute(true);
                    }
                });
                actionSheetDialog.show();
            }
        });

        list.setOnItemClickListener(listener);

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final PlayEntity.Play play = (PlayEntity.Play) bookPlayAdapter.getItem(position);
                // Deletion is offered only when the finished file exists; a row with only a
                // ".temp" file opens no dialog.
                if (FileUtils.isExist(Local.VIDEO_MUSICDATA + bookPlayAdapter.getBookEntity().getId() + "_" + NumberUtil.parseInt(play.getP(), 0))) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("确认删除？")
                            .setMessage("是否确定删除已下载内容")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        FileUtils.forceDelete(new File(Local.VIDEO_MUSICDATA + bookPlayAdapter.getBookEntity().getId() + "_" + NumberUtil.parseInt(play.getP(), 0)));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Back to not downloaded, so the row offers the download again.
                                    play.setDownloadStatus(1);
                                    bookPlayAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

    /**
     * Sets the selected row first, then shows the dialog only if it is hidden, so calling this
     * while the dialog is open just moves the list.
     */
    public void show(int position) {
        list.setSelection(position);
        if (!isShowing()) {
            show();
        }
    }

    public void notifyDataSetChanged() {
        if (bookPlayAdapter != null) {
            bookPlayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs initData to have run, since the adapter is null until then.
     */
    public PlayEntity.Play getItem(int position) {
        return (PlayEntity.Play) bookPlayAdapter.getItem(position);
    }
}
