/*
 * Loads the city or personal channel list through GetMyPdListNet and gets it back as a BaseEvent
 * on the main thread while registered on EventBus. A tab tap or a pull-to-refresh requests the
 * current type again, and each reply replaces the whole list and the checked row. The caller's
 * current channel comes in as extras and the picked one goes out as the result, so the returned
 * position can be sent back on the next open.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.ChannelAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ChannelEntity;
import com.belroria.roadleader.net.GetMyPdListNet;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Interphone channel list: the city and the personal channels; the current one (extra
 * "channelId", else the list position "position" / "mSelectPosition") is checked. The picked
 * channel goes back to the caller as "pd_id", "name", "type", "position" and "mSelectPosition";
 * the search screen's pick is passed on the same way.
 */
public class ChannelListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private static final int REQUEST_CODE_SEARCH = 100;
    private XListView vList;
    private TextView tv_city_pd, tv_person_pd;
    private ChannelAdapter mChannelAdapter;
    private List<ChannelEntity> mChannelEntities = new ArrayList<>();
    /**
     * The tab last chosen; refresh reloads this type.
     */
    private int type = GetMyPdListNet.CITY_PD;
    private String channelId;
    /**
     * A list row number as this screen returns it, so 1 is the first channel.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        EventBus.getDefault().register(this);
        channelId = getIntent().getStringExtra("channelId");
        // position wins over mSelectPosition; with neither, it is 0, which checks no row.
        position = getIntent().getIntExtra("position", getIntent().getIntExtra("mSelectPosition", 0));
        int onlineNum = getIntent().getIntExtra("onlineNum", 0);
        // The online count line is set only for a positive count.
        if (onlineNum > 0) {
            ((TextView) findViewById(R.id.tv_online)).setText("当前频道" + onlineNum + "人在线");
        }
        tv_city_pd = (TextView) findViewById(R.id.tv_city_pd);
        tv_person_pd = (TextView) findViewById(R.id.tv_person_pd);
        vList = (XListView) findViewById(R.id.channel_list);
        vList.setPullRefreshEnable(true);
        vList.setPullLoadEnable(false);
        vList.setXListViewListener(this);
        vList.setOnItemClickListener(this);
        mChannelAdapter = new ChannelAdapter(mChannelEntities, this);
        vList.setAdapter(mChannelAdapter);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        tv_city_pd.setOnClickListener(this);
        tv_person_pd.setOnClickListener(this);
        // The city tab is always shown first, whatever the type of the caller's channel.
        selectType(GetMyPdListNet.CITY_PD);
    }

    private void selectType(int type) {
        this.type = type;
        tv_city_pd.setTextColor(getResources().getColor(type == GetMyPdListNet.CITY_PD ? R.color.green_dark : R.color.gray_9e));
        tv_person_pd.setTextColor(getResources().getColor(type == GetMyPdListNet.PERSON_PD ? R.color.green_dark : R.color.gray_9e));
        // Each switch fires a new request, and the list keeps the old type's rows until the reply
        // arrives.
        new GetMyPdListNet(type).execute(true);
    }

    @Override
    public void onRefresh() {
        new GetMyPdListNet(type).execute(true);
    }

    @Override
    public void onLoadMore() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 1100:
                // 1100 carries the new list. It replaces the old one, and onItemClick reads from
                // it.
                mChannelEntities = (List<ChannelEntity>) baseEvent.getObject();
                // The current channel is checked by its id; without one, by the position the
                // caller got from this list before (row 0 is the list header).
                int check = position - 1;
                // For position 3 the checked row is 2. When an id is given, position is ignored:
                // the last matching index wins, and no match leaves -1, so nothing is checked.
                if (channelId != null) {
                    check = -1;
                    for (int i = 0; i < mChannelEntities.size(); i++) {
                        if (channelId.equals(mChannelEntities.get(i).getPd_id())) {
                            check = i;
                        }
                    }
                }
                mChannelAdapter.reloadData(mChannelEntities);
                mChannelAdapter.setCheckPosition(check);
                mChannelAdapter.notifyDataSetChanged();
                // Refresh is stopped on both reply ids so the pull header does not keep spinning.
                vList.stopRefresh();
                break;
            case 1101:
                // 1101 keeps the old list and only shows a failure toast.
                ToastUtils.showStringToast(this, getString(R.string.toast_get_data_fail));
                vList.stopRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivityForResult(new Intent(this, SearchChannelActivity.class), REQUEST_CODE_SEARCH);
                break;
            case R.id.tv_city_pd:
                selectType(GetMyPdListNet.CITY_PD);
                break;
            case R.id.tv_person_pd:
                selectType(GetMyPdListNet.PERSON_PD);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the XListView header.
        if (position < 1 || position > mChannelEntities.size()) {
            return;
        }
        // position counts the header, so row 1 maps to entity 0. The bounds check above also drops
        // the header and any row past the last channel.
        ChannelEntity channelEntity = mChannelEntities.get(position - 1);
        Intent intent = new Intent();
        intent.putExtra("pd_id", channelEntity.getPd_id());
        intent.putExtra("name", channelEntity.getPd_name());
        intent.putExtra("type", channelEntity.getType());
        // The same row number goes out under both keys, so reopening with it checks this row
        // again.
        intent.putExtra("position", position);
        intent.putExtra("mSelectPosition", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
            // The search screen's position is copied to mSelectPosition, so the caller can read
            // either key, as with a pick from this list.
            data.putExtra("mSelectPosition", data.getIntExtra("position", 0));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy; no reply is handled once this runs.
        EventBus.getDefault().unregister(this);
    }
}
