/*
 * Shows a horizontal row of friend cards, built from the "data" extra, that snaps to one card at a
 * time, and keeps the follow button in step with whichever card is in view. The scroll listener
 * and the item-click listener share the two static touch flags with the adapter and
 * RecyclerViewUtil, so a swipe or a touch on the chat entry opens no profile. A tap on the follow
 * button sends a friend-operate request that carries the card's position. onSuccess reads that
 * position back to update the same entry and redraw the button.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.SwipeStackAdapter;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.utils.RecyclerViewUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.sd.bean.J_Friend;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_FriendOperate;
import com.sd.http.protocol.J_IProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 路友：附近路友的卡片，第一张是点开的那位（extra "data"，List&lt;SwipeEntity&gt;）。
 * 滑到一张卡片即看这位路友，点卡片看资料，关注按钮关注 / 取消关注当前卡片的路友。
 */
public class FriendShipActivity extends BaseActivity implements View.OnClickListener,
        SwipeStackAdapter.SwipeStackAdapterListener, J_Callback<Object> {

    /**
     * A card's chat entry is touched (SwipeStackAdapter sets it till the touch ends), so that touch
     * opens no profile.
     */
    public static boolean isChat;
    /**
     * A card is being swiped; every touch-down clears it (RecyclerViewUtil).
     */
    public static boolean isSwipe;

    /**
     * Holds the entries from the intent, or an empty list when the extra is absent. The adapter is
     * given this same list, and the positions sent in requests index into it.
     */
    private List<SwipeEntity> list;
    private RecyclerView vCards;
    private LinearLayoutManager mLayoutManager;
    private TextView vAttention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_ship);
        list = (List<SwipeEntity>) getIntent().getSerializableExtra("data");
        // When the extra is missing, the count reads "0位路友" and current() returns -1, so the
        // follow button is hidden.
        if (list == null) {
            list = new ArrayList<>();
        }
        findViewById(R.id.friendShip_back).setOnClickListener(this);
        vAttention = (TextView) findViewById(R.id.friendShip_attention);
        vAttention.setOnClickListener(this);
        ((TextView) findViewById(R.id.friendShip_num)).setText(list.size() + "位路友");

        vCards = (RecyclerView) findViewById(R.id.friendShip_cards);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vCards.setLayoutManager(mLayoutManager);
        // PagerSnapHelper settles each scroll on a single card, and that card is what current()
        // reads once the row is idle.
        new PagerSnapHelper().attachToRecyclerView(vCards);
        SwipeStackAdapter adapter = new SwipeStackAdapter(this, list);
        adapter.setSwipeStackAdapterListener(this);
        vCards.setAdapter(adapter);
        vCards.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle, whether dragging or settling, counts as a swipe. The
                // button is redrawn only when the row comes to rest on a new card.
                isSwipe = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (!isSwipe) {
                    showAttention();
                }
            }
        });
        RecyclerViewUtil recyclerViewUtil = new RecyclerViewUtil(this, vCards);
        recyclerViewUtil.setOnItemClickListener(new RecyclerViewUtil.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A touch that began on the chat entry or during a swipe opens nothing. isChat is
                // reset here so that the next plain tap works. isSwipe is left to the scroll
                // listener and to the next touch-down.
                if (isChat || isSwipe) {
                    isChat = false;
                    return;
                }
                startActivity(new Intent(FriendShipActivity.this, UserInfoActivity.class)
                        .putExtra("userid", list.get(position).getUid()));
            }
        });
        // Runs once at start so the button matches the first card before any scroll.
        showAttention();
    }

    /**
     * The card in view, or -1 when there is none.
     */
    private int current() {
        if (list.isEmpty()) {
            return -1;
        }
        // While the row is between cards, no card may be fully visible, and this call then returns
        // -1. In that case the first partly visible card is used, floored at 0. For example,
        // halfway between cards 2 and 3 the first call gives -1 and the fallback gives 2.
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        return position < 0 ? Math.max(mLayoutManager.findFirstVisibleItemPosition(), 0) : position;
    }

    private void showAttention() {
        int position = current();
        vAttention.setVisibility(position < 0 ? View.INVISIBLE : View.VISIBLE);
        if (position >= 0) {
            // Only isAttention 1 counts as followed. Any other value shows the "+ 关注" prompt.
            initFavourteState(list.get(position).getIsAttention() == 1);
        }
    }

    @Override
    public void initFavourteState(boolean active) {
        vAttention.setText(active ? "已关注" : "+ 关注");
        vAttention.setSelected(active);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friendShip_back:
                finish();
                break;
            case R.id.friendShip_attention:
                int position = current();
                if (position < 0) {
                    break;
                }
                // The request type follows the card's current state: a followed card sends 2 to
                // unfollow, and any other card sends 1 to follow. The position travels inside the
                // protocol, so the reply updates the card that was in view when the button was
                // tapped.
                J_Friend friend = new J_Friend();
                friend.setId(list.get(position).getUid());
                // 1 关注，2 取消关注
                J_ClientApi.get().makeRequest(new J_FriendOperate(list.get(position).getIsAttention() == 1 ? 2 : 1, friend, position).tag(this),
                        this, J_ClientApi.ProtocolType.TEXT);
                break;
        }
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        if (protocol instanceof J_FriendOperate) {
            J_FriendOperate operate = (J_FriendOperate) protocol;
            // This uses the position stored in the request, not current(), so a swipe made while
            // the request is pending still updates the right entry. Type 1 stores 1 and type 2
            // stores 0.
            SwipeEntity entity = list.get(operate.getPosition());
            entity.setIsAttention(operate.getType() == 1 ? 1 : 0);
            ToastUtils.showStringToast(this, operate.getType() == 1 ? "关注成功" : "已取消关注");
            // Redraws from the card now in view, which may not be the entry just changed.
            showAttention();
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        // The list is left unchanged on failure, so the button keeps its previous state.
        ToastUtils.showStringToast(this, "操作失败，请稍后再试");
    }
}
