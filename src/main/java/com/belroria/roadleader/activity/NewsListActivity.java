/*
 * Shows a news list paged by offset in steps of 10. onRefresh clears the adapter and requests from
 * offset 0, and onLoadMore advances mStartId by 10 and requests the next page. NewsListNet replies
 * arrive as BaseEvent posts on the main thread. Event 7066 stops both list indicators and appends
 * the returned items, and 7067 stops them and steps the offset back. Tapping an item opens
 * BrowserActivity with that item's detail URL.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.NewsListAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.NewsListEntity;
import com.belroria.roadleader.net.NewsListNet;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新闻资讯列表页
 */
public class NewsListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Offset of the last requested page (0, 10, 20, …), sent as a string along with a page size of
     * 10.
     */
    int mStartId;
    XListView vList;
    NewsListAdapter mNewsListAdapter;
    List<NewsListEntity.MsgBean> mMsgBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        // Registers before initData, because initData calls onRefresh, which starts the first
        // request.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.newsList_back).setOnClickListener(this);
        vList = (XListView) findViewById(R.id.newsList_list);
        vList.setPullRefreshEnable(true);
        vList.setPullLoadEnable(true);
        vList.setXListViewListener(this);
        vList.setOnItemClickListener(this);
    }

    private void initData() {
        mMsgBeanList = new ArrayList<>();
        mNewsListAdapter = new NewsListAdapter(this, new ArrayList<NewsListEntity.MsgBean>());
        vList.setAdapter(mNewsListAdapter);
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newsList_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

        mStartId = 0;
        // Clears at once rather than on the reply, so old rows are gone even if the refresh fails.
        mNewsListAdapter.clear();
        new NewsListNet(String.valueOf(mStartId), String.valueOf(10)).execute(true);

    }

    @Override
    public void onLoadMore() {
        // The offset advances before the reply; a failed load rolls it back, so that page is
        // requested again on the next try.
        mStartId += 10;
        new NewsListNet(String.valueOf(mStartId), String.valueOf(10)).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 7066:
                vList.stopRefresh();
                vList.stopLoadMore();
                NewsListEntity entity = (NewsListEntity) baseEvent.getObject();
                // The event object must be a non-null NewsListEntity; a missing or empty msg list
                // leaves the rows unchanged.
                if (entity.getMsg() != null && entity.getMsg().size() > 0)
                    mNewsListAdapter.addAll(entity.getMsg());
                break;
            case 7067:
                vList.stopRefresh();
                vList.stopLoadMore();
                // The check keeps the offset at 0 when a refresh fails; e.g. a failed load at 20
                // returns it to 10.
                if (mStartId > 0)
                    mStartId -= 10;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of adapter items: list position 1 is adapter item 0.
        NewsListEntity.MsgBean msgBean = mNewsListAdapter.getItem(position - 1);
        startActivity(new Intent(this, com.belroria.roadleader.view.webview.BrowserActivity.class)
                .putExtra("title", "新闻详情")
                .putExtra("url", msgBean.getDetailurl()));

    }
}
