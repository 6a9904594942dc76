/*
 * Shows one camera taken from the "data" extra and pages its comments in steps of PAGE through
 * GetCommentProtocol, keyed by the mid of the last loaded comment. Replies and posting results
 * come back as BaseEvents on the main thread while the screen is registered on EventBus. The
 * loading and hasMore flags gate the scroll listener, so only one page request runs at a time and
 * paging stops at the end.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.CityCameraAdapter;
import com.belroria.roadleader.bean.CommentBean;
import com.belroria.roadleader.bean.MapEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.CommitCommentProtocol;
import com.belroria.roadleader.net.GetCommentProtocol;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A city camera from the map ("data", a MapEntity of type 7): its latest picture, place and time,
 * and the comments on it (comment type 1), which a user may add to.
 */
public class CityCameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Comment type sent with both the load and the post.
     */
    private static final int CAMERA_COMMENT = 1;
    /**
     * Page size; a reply shorter than this ends paging.
     */
    private static final int PAGE = 20;

    private MapEntity mapEntity;
    private User user;
    private RecyclerView rv_comment;
    private EditText et_comment;
    private TextView tv_count;
    private CityCameraAdapter adapter;
    /**
     * True from a request until its success or failure event; blocks a second load from scrolling.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_camera);
        EventBus.getDefault().register(this);
        user = RoadApplication.getInstance().mUser;
        // The extra must be present, because the entity is read right away. Its time is scaled by
        // 1000 and subtracted from now in milliseconds to give the age, and the picture falls back
        // from getU to getTu when the first is not valid.
        mapEntity = (MapEntity) getIntent().getSerializableExtra("data");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_count = (TextView) findViewById(R.id.tv_count);
        ((TextView) findViewById(R.id.tv_title)).setText(mapEntity.getLoc());
        ((TextView) findViewById(R.id.tv_time)).setText(
                DateUtil.formatChatTime(new Date().getTime() - mapEntity.getTime() * 1000L) + "前");
        ((SimpleDraweeView) findViewById(R.id.sdv_pic)).setImageURI(
                StringUtils.isValid(mapEntity.getU()) ? mapEntity.getU() : mapEntity.getTu());
        rv_comment = (RecyclerView) findViewById(R.id.rv_comment);
        rv_comment.setLayoutManager(new LinearLayoutManager(this));
        rv_comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page only when scrolling down at the bottom, with more to fetch
                // and no load running.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && hasMore && !loading) {
                    List<CommentBean.Comment> data = adapter.getData();
                    // Pages by the last comment's mid, or by 0 when nothing is loaded, which is
                    // the same as the first page.
                    loadComments(data == null || data.isEmpty() ? 0 : data.get(data.size() - 1).getMid());
                }
            }
        });
        loadComments(0);
    }

    private void loadComments(int lastid) {
        // Set before the request so the scroll listener cannot start another one.
        loading = true;
        new GetCommentProtocol(user.getUid(), CAMERA_COMMENT, mapEntity.getId(), lastid, PAGE).execute(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                String comment = et_comment.getText().toString().trim();
                // Posting needs a signed-in user, whose name and head image go with the comment.
                if (user.getJ_Usr() == null) {
                    ToastUtils.showStringToast(this, getString(R.string.j_login_first));
                    return;
                }
                if (StringUtils.isEmpty(comment)) {
                    ToastUtils.showStringToast(this, "请输入评论内容");
                    return;
                }
                new CommitCommentProtocol(user.getUid(), CAMERA_COMMENT, mapEntity.getId(), comment,
                        user.getJ_Usr().getName(), user.getJ_Usr().getHead_img(), 0).execute(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case Local.GET_COMMENT_CAMERA_SUCCESS:
                loading = false;
                CommentBean bean = (CommentBean) baseEvent.getObject();
                List<CommentBean.Comment> list = bean.getList() != null ? bean.getList() : new ArrayList<CommentBean.Comment>();
                // 20 comments back means more may follow; 7 means the end and stops paging.
                hasMore = list.size() >= PAGE;
                tv_count.setText(bean.getTotal() + "条评论");
                // a first page starts a new list; the adapter appends later pages to it
                if ("0".equals(baseEvent.getTag()) || adapter == null) {
                    // A reply tagged "0", or the very first reply, gets a fresh adapter holding a
                    // copy of the list.
                    adapter = new CityCameraAdapter();
                    adapter.setData(new ArrayList<>(list));
                    rv_comment.setAdapter(adapter);
                } else {
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
                break;
            case Local.GET_NEW_COMMENT_FAIL:
                // A failure clears loading so the next scroll may retry; hasMore is left as it
                // was.
                loading = false;
                ToastUtils.showStringToast(this, getString(R.string.toast_get_data_fail));
                break;
            case Local.COMMIT_COMMENT_CAMERA_SUCCESS:
                et_comment.setText("");
                // After a post the list reloads from the start, so the new comment and the new
                // total show.
                loadComments(0);
                break;
            case Local.COMMIT_COMMENT_FAIL:
                // A failed post keeps the typed text.
                ToastUtils.showStringToast(this, "评论失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
