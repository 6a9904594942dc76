/*
 * Shows a paged list of book entries for the current user. It requests the first page on start,
 * and each tap on the "more" view requests the next page. Every request goes out through
 * GetBookListNet. The replies come back as BaseEvent posts that onCallback handles on the main
 * thread. The first reply creates the adapter, later replies are appended to the same list, and
 * another event marks one row as a favourite by its position.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.CollectAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.BookListEntity;
import com.belroria.roadleader.net.GetBookListNet;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommentActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private RelativeLayout rl_top;
    private ListView list;
    private TextView tv_more;
    private ProgressBar pb_loading;
    private List<BookEntity> bookList;
    private CollectAdapter collectAdapter;
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_recomment);
        // Registered before initData sends the first request, so the reply event has a subscriber
        // when it is posted. onDestroy undoes this registration.
        EventBus.getDefault().register(this);
        context = this;
        initView();
        initData();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        //头部
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // The status bar is made translucent in onCreate, so the header is padded by the status
        // bar height to keep its content below the bar.
        int statusBarHeight = DeviceUtil.getStatusBarHeight(context);
        rl_top.setPadding(0, statusBarHeight, 0, 0);

        list = (ListView) findViewById(R.id.list);
        tv_more = (TextView) findViewById(R.id.tv_more);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_more.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Kept in a field so that later "more" requests from onClick use the same user id as the
        // first load.
        userid = RoadApplication.getInstance().mUser.getUid();
        new GetBookListNet(userid,1).execute(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:
                tv_more.setVisibility(View.GONE);
                pb_loading.setVisibility(View.VISIBLE);
                // The paging cursor is 1 when nothing has loaded yet. Otherwise it is the sid of
                // the last loaded entry, so a list ending at sid 57 requests with 57.
                int lastid = 1;
                if(bookList!=null && bookList.size()>0){
                    lastid = bookList.get(bookList.size()-1).getSid();
                }
                new GetBookListNet(userid,lastid).execute(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent event) {
        switch (event.getEventId()) {
            case 10251:
                BookListEntity entity = (BookListEntity) event.getObject();
                List<BookEntity> data = entity.getList();
                // A null adapter means this is the first reply, and the received list becomes the
                // adapter's backing list. Later replies append to that list and restore the "more"
                // view and spinner that the click handler swapped.
                if(collectAdapter==null) {
                    bookList = data;
                    collectAdapter = new CollectAdapter(context, bookList);
                    list.setAdapter(collectAdapter);
                }else{
                    tv_more.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                    bookList.addAll(data);
                    collectAdapter.setData(bookList);
                    collectAdapter.notifyDataSetChanged();
                }
                break;
            case 10252:
                ToastUtils.showStringToast(context, event.getMsg());
                break;

            case 10253:
                // The event tag is read as a list index and falls back to 0 when it cannot be
                // parsed.
                int pos = NumberUtil.parseInt(event.getTag(), 0);
                bookList.get(pos).setFav(1);
                collectAdapter.notifyDataSetChanged();
                break;
            case 10254:
                ToastUtils.showStringToast(context, event.getMsg());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
