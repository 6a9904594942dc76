/*
 * Pages through the list of followed users, PAGE_SIZE at a time, filtered by the text in the
 * search box. A scroll listener asks for the next page when the last item is visible and fewer
 * items are loaded than the server total, and isLoading stops duplicate requests. A reply for
 * start id 0 replaces the list and any other reply appends to it. Unfollowing by long press
 * removes the entry and lowers the total. Tapping an entry opens that user's live room only when
 * it has a room id.
 */
package com.sd.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.activity.live.J_LiveRoom;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_FriendOperate;
import com.sd.http.protocol.J_GetGzListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注：分页列出关注的人，可按关键字搜索；点击进入其直播间，长按取消关注
 */
public class J_GzList extends J_BaseAppCompatFragmentActivity {

    /**
     * Number of entries requested per page.
     */
    static final int PAGE_SIZE = 20;

    EditText vSearch;
    TextView vEmpty;
    List<J_Friend> mJ_friends = new ArrayList<>();
    /**
     * One query object is reused by every load; onSuccess reads its start id to choose between
     * replacing and appending, so it always reflects the latest request.
     */
    J_Condition<String> mJCondition = new J_Condition<>();
    /**
     * Server-reported total from the last list reply; comparing it with the loaded size shows
     * whether more pages remain.
     */
    int mTotal;
    /**
     * Set before each list request and cleared only when that request succeeds or fails.
     */
    boolean isLoading;
    GzAdapter mAdapter = new GzAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_gz_list);
        supprotToolbar();
        setTitle("我的关注");
        vSearch = (EditText) findViewById(R.id.gz_search);
        vEmpty = (TextView) findViewById(R.id.gz_empty);
        RecyclerView vList = (RecyclerView) findViewById(R.id.gz_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        vList.setLayoutManager(layoutManager);
        vList.setAdapter(mAdapter);
        vList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 20 loaded, a total of 45 and last visible position 19, this
                // calls load(21); once 40 are loaded, the next call is load(41).
                if (!isLoading && mJ_friends.size() < mTotal
                        && layoutManager.findLastVisibleItemPosition() >= mJ_friends.size() - 1) {
                    load(mJ_friends.size() + 1);
                }
            }
        });
        findViewById(R.id.gz_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search restarts from start id 0, so its results replace the current list.
                load(0);
            }
        });
        load(0);
    }

    void load(int startId) {
        isLoading = true;
        // The keyword is read again on every load, so the next page uses whatever text is in the
        // box, even if search was not pressed.
        mJCondition.setObj(vSearch.getText().toString().trim());
        mJCondition.setStart_id(startId);
        mJCondition.setSum(PAGE_SIZE);
        J_ClientApi.get().makeRequest(new J_GetGzListProtocol(mJCondition).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    void cancelGz(final J_Friend j_friend, final int position) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.j_tip)
                .setMessage("取消关注 " + j_friend.getName() + "？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends operation 2 with the friend and its adapter position; onSuccess
                        // removes the friend returned by the protocol's getJ_friend.
                        J_ClientApi.get().makeRequest(new J_FriendOperate(2, j_friend, position).tag(J_GzList.this), J_GzList.this, J_ClientApi.ProtocolType.TEXT);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_GetGzListProtocol) {
            isLoading = false;
            J_GetGzListProtocol p = (J_GetGzListProtocol) protocol;
            // Start id 0 means a first page or a new search, so earlier results are discarded.
            if (mJCondition.getStart_id() == 0) {
                mJ_friends.clear();
            }
            if (p.getResponse() != null) {
                mJ_friends.addAll(p.getResponse());
            }
            // The total is replaced on every page; an empty or null page leaves the list
            // unchanged.
            mTotal = p.getSum();
        } else if (protocol instanceof J_FriendOperate) {
            mJ_friends.remove(((J_FriendOperate) protocol).getJ_friend());
            // Keeps the total in step with the list so the paging check in the scroll listener
            // still compares like with like.
            mTotal--;
        }
        mAdapter.notifyDataSetChanged();
        // The empty view is updated after every successful reply, including an unfollow that
        // empties the list.
        vEmpty.setVisibility(mJ_friends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        // Only list requests clear the flag; a failed unfollow leaves paging untouched.
        if (protocol instanceof J_GetGzListProtocol) {
            isLoading = false;
        }
        super.onFailed(protocol, e);
    }

    class GzAdapter extends RecyclerView.Adapter<GzHolder> {

        @Override
        public GzHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GzHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.j_item_gz, parent, false));
        }

        @Override
        public void onBindViewHolder(final GzHolder holder, int position) {
            final J_Friend j_friend = mJ_friends.get(position);
            holder.vHead.setImageURI(j_friend.getHead_img());
            holder.vName.setText(j_friend.getName());
            // A non-empty room id counts as being live; it controls both the badge and whether a
            // tap does anything.
            final boolean isLive = !TextUtils.isEmpty(j_friend.getRoom_id());
            holder.vLive.setVisibility(isLive ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLive) {
                        startActivity(new Intent(J_GzList.this, J_LiveRoom.class).putExtra("roomid", j_friend.getRoom_id()));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the long press happens, so it reflects any shifts
                    // since the row was bound.
                    cancelGz(j_friend, holder.getAdapterPosition());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mJ_friends.size();
        }
    }

    static class GzHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView vHead;
        TextView vName, vLive;

        GzHolder(View itemView) {
            super(itemView);
            vHead = (SimpleDraweeView) itemView.findViewById(R.id.gz_head);
            vName = (TextView) itemView.findViewById(R.id.gz_name);
            vLive = (TextView) itemView.findViewById(R.id.gz_live);
        }
    }
}
