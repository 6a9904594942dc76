/*
 * Searches channels by keyword and returns the picked one to the caller. Every query goes through
 * doSearchQuery, which starts SearchChannelNet. initData runs an empty-key query, the keyboard
 * search action and pull-to-refresh send the typed text, and emptying the field sends an empty key
 * again. Replies arrive as BaseEvent posts on the main thread. 20004 replaces the list adapter
 * with the returned channels or an empty list, and 20005 shows a failure toast; both hide the
 * progress dialog and stop the refresh. Picking a row returns RESULT_OK with the channel's name,
 * pd_id, type and row position, then finishes.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.ChannelAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ChannelEntity;
import com.belroria.roadleader.net.SearchChannelNet;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchChannelActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    XListView vList;
    ImageView vClearText;
    EditText vSearchText;
    private ChannelAdapter mChannelAdapter;
    /**
     * Latest result list from event 20004; onItemClick reads the picked row from it.
     */
    private List<ChannelEntity> mChannelEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_channel);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        vSearchText = (EditText) findViewById(R.id.searchChannel_searchText);
        vClearText = (ImageView) findViewById(R.id.searchChannel_clearText);
        vList = (XListView) findViewById(R.id.searchChannel_list);
        vList.setPullRefreshEnable(true);
        vList.setXListViewListener(this);
        // Load-more is switched off and onLoadMore does nothing; only pull-to-refresh re-queries.
        vList.setPullLoadEnable(false);
        vList.setOnItemClickListener(SearchChannelActivity.this);

        findViewById(R.id.searchChannel_back).setOnClickListener(this);
        vClearText.setOnClickListener(this);

        // Opens the keyboard on the search field right away.
        KeyBoardUtils.openKeybord(this, vSearchText);
        vSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text present shows the clear button. Emptying the field, by typing or via the
                // clear button's setText, hides it and runs the empty-key query with no progress
                // dialog.
                if (charSequence.length() > 0) {
                    vClearText.setVisibility(View.VISIBLE);
                } else {
                    vClearText.setVisibility(View.GONE);
                    doSearchQuery("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        vSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false leaves every other action to
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtils.closeKeybord(SearchChannelActivity.this, vSearchText);
                    showProgressMsgDialog();
                    doSearchQuery(vSearchText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }


    private void initData() {
        doSearchQuery("");
    }

    @Override
    public void onRefresh() {
        doSearchQuery(vSearchText.getText().toString());
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Each call starts a new SearchChannelNet request; the adapter reflects whichever reply is
     * handled last.
     */
    private void doSearchQuery(String key) {
        new SearchChannelNet(key).execute(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchChannel_back:
                finish();
                break;
            case R.id.searchChannel_clearText:
                vSearchText.setText("");
                KeyBoardUtils.openKeybord(this, vSearchText);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 20004:

                // The progress dialog is shown only by the keyboard search action; the check skips
                // hiding when none was created.
                if (progressDialog != null) {
                    hideProgressMsgDialog();
                }
                // Unchecked cast: the event object must be a List of ChannelEntity or null.
                mChannelEntities = (List<ChannelEntity>) baseEvent.getObject();

                if (mChannelEntities != null && mChannelEntities.size() > 0) {
                    // Both branches build a new adapter with no checked row (-1) and stop the
                    // refresh; a null or empty result shows an empty list.
                    mChannelAdapter = new ChannelAdapter(mChannelEntities, this);
                    mChannelAdapter.setCheckPosition(-1);//不勾选
                    vList.setAdapter(mChannelAdapter);
                    vList.stopRefresh();

                } else {
                    mChannelAdapter = new ChannelAdapter(new ArrayList<ChannelEntity>(), this);
                    mChannelAdapter.setCheckPosition(-1);//不勾选
                    vList.setAdapter(mChannelAdapter);
                    vList.stopRefresh();

                }

                break;
            case 20005:
                if (progressDialog != null) {
                    hideProgressMsgDialog();
                }

                ToastUtils.showLongToast(this, "获取数据失败");
                vList.stopRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        KeyBoardUtils.closeKeybord(this, vSearchText);
        // Subtracts one to map the list position to the result index, since list position 1 is
        // item 0; the result Intent carries the unshifted position.
        ChannelEntity channelEntity = mChannelEntities.get(position - 1);
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("name", channelEntity.getPd_name());
        intent.putExtra("pd_id", channelEntity.getPd_id());
        intent.putExtra("type", channelEntity.getType());

        // The caller reads name, pd_id, type and position from this result Intent.
        setResult(RESULT_OK, intent);
        finish();
    }
}
