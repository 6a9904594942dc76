/*
 * Shows a bottom-anchored dialog that lists NewsMediaEntity items through a MusicAdapter, sized to
 * the full width and three quarters of the screen height. The close icon dismisses it, and the
 * "more" text starts a NewsMediaListNet request while swapping itself for a progress bar. setData
 * later swaps them back and refreshes the list, and show(int) scrolls to an item before
 * displaying.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.MusicAdapter;
import com.belroria.roadleader.net.NewsMediaListNet;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.utils.DeviceUtil;

import java.util.List;

public class MusicListDialog extends Dialog{
    public static final String TAG = "MusicListDialog";
    private TextView tv_more;
    private ListView list;
    private ImageView iv_colse;
    private MusicAdapter musicAdapter;
    private ProgressBar progressBar;

    /**
     * Row clicks go straight to the caller's listener; the window is resized only after
     * setContentView, so the layout is already attached.
     */
    public MusicListDialog(@NonNull Context context, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.dialog_no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.view_music_list, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // For a 1920-pixel display height this gives (1920*3)/4 = 1440; multiplying before
        // dividing keeps integer precision.
        lp.height = (DeviceUtil.getDisplayHeight(context)*3)/4; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);  // 添加动画

        initView(view, onItemClickListener);
    }

    /**
     * Always builds a new adapter, discarding any earlier one, whereas setData reuses an existing
     * adapter.
     */
    public void initData(List<NewsMediaEntity> mQueue) {
        musicAdapter = new MusicAdapter(getContext(), mQueue);
        list.setAdapter(musicAdapter);
    }

    private void initView(View widgetView, AdapterView.OnItemClickListener onItemClickListener) {
        tv_more = (TextView) widgetView.findViewById(R.id.tv_more);
        list = (ListView) widgetView.findViewById(R.id.list);
        iv_colse = (ImageView) widgetView.findViewById(R.id.iv_colse);
        progressBar = (ProgressBar) widgetView.findViewById(R.id.pb_loading);
        iv_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is keyed by the current user's uid; the text stays hidden and the
                // spinner stays visible until setData runs.
                new NewsMediaListNet(RoadApplication.getInstance().mUser.getUid(),"more").execute(true);
                tv_more.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        list.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Without a prior initData call this creates the adapter itself, so either method can populate
     * the list first.
     */
    public void setData(List<NewsMediaEntity> mQueue){
        if(musicAdapter!=null){
            musicAdapter.setData(mQueue);
            musicAdapter.notifyDataSetChanged();
        }else {
            musicAdapter = new MusicAdapter(getContext(), mQueue);
            list.setAdapter(musicAdapter);
        }
        tv_more.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The selection is set before show(), so the list opens already positioned at that row.
     */
    public void show(int position) {
        list.setSelection(position);
        show();
    }
}
