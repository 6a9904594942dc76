/*
 * Shows the messages left for the current user, PAGE_SIZE at a time, with their replies under each
 * one. Paging follows the same rules as the follow list: the scroll listener loads more while the
 * loaded count is below the server total, isLoading stops overlapping requests, and start id 0
 * replaces the list. Tapping a message opens a dialog to reply as the cached user; on success the
 * reply is added to the matching message locally with no refetch. Long pressing asks for
 * confirmation, deletes the message on the server, then removes it locally and lowers the total.
 */
package com.sd.activity.me;

import android.content.DialogInterface;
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

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Message;
import com.sd.bean.J_Reply;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_GetMessageListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_MessageDeleteProtocol;
import com.sd.http.protocol.J_MessageOperateProtocol;
import com.belroria.rooodad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的留言：分页列出留给我的留言及回复；点一条回复，长按删除
 */
public class J_MessageList extends J_BaseAppCompatFragmentActivity {

    /**
     * Number of messages requested per page.
     */
    static final int PAGE_SIZE = 20;

    RecyclerView vList;
    TextView vEmpty;
    List<J_Message> mJ_messages = new ArrayList<>();
    /**
     * Only the start id and page size are set on this query; unlike the follow list, there is no
     * keyword.
     */
    J_Condition mJCondition = new J_Condition();
    /**
     * Server-reported total; lowered by one after each successful delete so it keeps matching the
     * list.
     */
    int mTotal;
    /**
     * Set before each list request and cleared on its success or failure.
     */
    boolean isLoading;
    MessageAdapter mAdapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_message_list);
        supprotToolbar();
        setTitle("我的留言");
        vEmpty = (TextView) findViewById(R.id.message_empty);
        vList = (RecyclerView) findViewById(R.id.message_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        vList.setLayoutManager(layoutManager);
        vList.setAdapter(mAdapter);
        vList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 20 loaded, a total of 30 and the last row visible, this loads
                // from start id 21.
                if (!isLoading && mJ_messages.size() < mTotal
                        && layoutManager.findLastVisibleItemPosition() >= mJ_messages.size() - 1) {
                    load(mJ_messages.size() + 1);
                }
            }
        });
        load(0);
    }

    void load(int startId) {
        isLoading = true;
        mJCondition.setStart_id(startId);
        mJCondition.setSum(PAGE_SIZE);
        J_ClientApi.get().makeRequest(new J_GetMessageListProtocol(mJCondition).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    void reply(final J_Message j_message) {
        // Replying needs a cached J_Usr; without one, a login prompt is shown and no dialog opens.
        final Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (!(obj instanceof J_Usr)) {
            showToast(R.string.j_login_first);
            return;
        }
        // A new input is created for each dialog, so text never carries over between replies.
        final EditText edit = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.j_input_leave_message)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is not trimmed, so input made only of spaces passes this check.
                        if (TextUtils.isEmpty(edit.getText().toString())) {
                            showToast(R.string.j_message_not_null);
                            return;
                        }
                        J_Usr usr = (J_Usr) obj;
                        J_Reply j_reply = new J_Reply();
                        // 回复的 id 即被回复留言的 id
                        j_reply.setId(j_message.getId());
                        // The author fields come from the cached profile so the reply can be shown
                        // locally right away.
                        j_reply.setUser_id(usr.getId());
                        j_reply.setUser_name(usr.getName());
                        j_reply.setHead_img(usr.getHead_img());
                        j_reply.setCar_img(usr.getCar_img());
                        j_reply.setContent(edit.getText().toString());
                        // onSuccess takes this J_Reply back from the protocol and matches it to
                        // messages by id.
                        J_ClientApi.get().makeRequest(new J_MessageOperateProtocol(j_reply).tag(J_MessageList.this), J_MessageList.this, J_ClientApi.ProtocolType.TEXT);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void delete(final J_Message j_message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.j_tip)
                .setMessage("删除这条留言？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The message object is passed along so onSuccess can remove that same
                        // entry from the list.
                        J_ClientApi.get().makeRequest(new J_MessageDeleteProtocol(j_message).tag(J_MessageList.this), J_MessageList.this, J_ClientApi.ProtocolType.TEXT);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_GetMessageListProtocol) {
            isLoading = false;
            J_GetMessageListProtocol p = (J_GetMessageListProtocol) protocol;
            // Start id 0 marks a fresh load, so old messages are cleared before the page is added.
            if (mJCondition.getStart_id() == 0) {
                mJ_messages.clear();
            }
            if (p.getResponse() != null) {
                mJ_messages.addAll(p.getResponse());
            }
            // The total is taken from each reply; an empty or null page leaves the list unchanged.
            mTotal = p.getSum();
            mAdapter.notifyDataSetChanged();
            vEmpty.setVisibility(mJ_messages.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (protocol instanceof J_MessageOperateProtocol) {
            J_Reply j_reply = ((J_MessageOperateProtocol) protocol).getJ_reply();
            // The loop has no break, so every listed message with the reply's id gets the reply
            // appended.
            for (J_Message j_message : mJ_messages) {
                // Calls equals on the message's id, so every listed message needs a non-null id.
                if (j_message.getId().equals(j_reply.getId())) {
                    j_message.getJ_Replys().add(j_reply);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (protocol instanceof J_MessageDeleteProtocol) {
            // Removes the entry equal to the message object held by the delete request.
            mJ_messages.remove(((J_MessageDeleteProtocol) protocol).getJ_message());
            // Keeps the total aligned with the shorter list so paging does not ask for one page
            // too many.
            mTotal--;
            mAdapter.notifyDataSetChanged();
            vEmpty.setVisibility(mJ_messages.isEmpty() ? View.VISIBLE : View.GONE);
            showToast(R.string.j_delete_success);
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        if (protocol instanceof J_GetMessageListProtocol) {
            isLoading = false;
        }
        super.onFailed(protocol, e);
    }

    class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.j_item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            final J_Message j_message = mJ_messages.get(position);
            holder.vHead.setImageURI(j_message.getHead_img());
            holder.vName.setText(j_message.getUser_name());
            holder.vTime.setText(j_message.getTime());
            holder.vContent.setText(j_message.getContent());
            // Replies are joined one per line as name, a full-width colon, then content; for
            // example, two replies give "A：hi" and "B：ok" on separate lines.
            StringBuilder replys = new StringBuilder();
            for (J_Reply j_reply : j_message.getJ_Replys()) {
                if (replys.length() > 0) {
                    replys.append('\n');
                }
                replys.append(j_reply.getUser_name()).append("：").append(j_reply.getContent());
            }
            holder.vReplys.setText(replys);
            // The reply area is hidden when there are no replies, so an empty text view takes no
            // space.
            holder.vReplys.setVisibility(replys.length() > 0 ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind and capture the message at this position, so
            // recycled rows act on the message they currently show.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply(j_message);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    delete(j_message);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mJ_messages.size();
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView vHead;
        TextView vName, vTime, vContent, vReplys;

        MessageHolder(View itemView) {
            super(itemView);
            vHead = (SimpleDraweeView) itemView.findViewById(R.id.message_head);
            vName = (TextView) itemView.findViewById(R.id.message_name);
            vTime = (TextView) itemView.findViewById(R.id.message_time);
            vContent = (TextView) itemView.findViewById(R.id.message_content);
            vReplys = (TextView) itemView.findViewById(R.id.message_replys);
        }
    }
}
