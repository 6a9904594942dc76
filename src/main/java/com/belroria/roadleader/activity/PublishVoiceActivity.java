/*
 * A screen for composing and publishing a voice post made of a title, a cover image, tags and a
 * recorded clip. The user picks a cover, which enables publishing, and records a clip through a
 * recorder screen whose result is played back at once. Tags are edited in an overlay that moves
 * entries between three shared lists. Submitting validates the inputs, uploads the image and the
 * clip (fetching an upload URL first when none is cached), then publishes with the returned URLs.
 * Each network step reports back as an EventBus event handled in dataCallBack, which starts the
 * next step.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.util.SPUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.PublishVoiceTagAdapter;
import com.belroria.roadleader.adapter.PublishVoiceTagSelectAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PictureEntity;
import com.belroria.roadleader.net.ChooseTagNet;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.PublishVoiceNet;
import com.belroria.roadleader.net.UpLoadPicNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click and seek bar listener, so one onClick switch dispatches by view id
 * and the seek bar callbacks drive the preview player.
 */
public class PublishVoiceActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 日志标识
     */
    private static final String TAG = PublishVoiceActivity.class.getSimpleName();

    /**
     * Matched in onActivityResult against REQUEST_RECORD (200), so the two request codes must stay
     * distinct.
     */
    private static final int REQUEST_IMAGE = 100;

    private Context context;

    private ImageView iv_back;
    private SimpleDraweeView iv_cover;
    private TextView tv_publish;
    private TextView tv_tip;
    private TagFlowLayout tag_with_first;
    private View ll_dialog;
    private TextView tv_title;
    private TextView tv_complate;
    private EditText et_add_tag;
    private EditText et_title;
    private LinearLayout li_pic;
    private TagFlowLayout tag;
    private LinearLayout li_record;

    private ArrayList<String> mSelectPath;
    private PublishVoiceTagAdapter mAdapter;

    /**
     * Tags confirmed with the overlay's done button; shown in tag_with_first, sent with the
     * publish request, and submit refuses to run while it is empty.
     */
    List<String> tags_commit = new ArrayList<String>();
    /**
     * Working copy used while the overlay is open: seeded from tags_commit when the overlay opens,
     * then moved into tags_commit and cleared on done.
     */
    List<String> tags_selected = new ArrayList<String>();
    /**
     * Recommended tags; replaced by the server's list on event 10193, and taps move single entries
     * between this list and the other two.
     */
    List<String> rec_tags = new ArrayList<String>();
    private LinearLayout ll_tag;
    private ImageView iv_tag_back;
    private PublishVoiceTagSelectAdapter tagSelectedWithFirstAdapter;
    private PublishVoiceTagSelectAdapter tagAdapter;
    private RecyclerView recycler_view;

    /**
     * Created lazily by play(), so it stays null until a recording result arrives.
     */
    private MediaPlayer mMp;//播放实例

    private TextView tv_cur_time, tv_total_time;
    private SeekBar seekBar;
    private RelativeLayout rl_listen;
    private ImageView iv_del_voice;
    private ImageView icon_play;
    private LoadingDialog loadingDialog;
    /**
     * Local path of the recording until event 42013 overwrites it with the uploaded URL; empty
     * means no recording, which decides whether the recorder entry or the preview row is shown.
     */
    private String voice;

    /**
     * Cached after the first 1080 event, so later submits in the same screen skip the server URL
     * request.
     */
    private String urlUpload;
    private String title;
    private String bg;
    /**
     * Holds the image path first and the voice path second; built by submit and reused when the
     * upload URL arrives in event 1080.
     */
    private ArrayList<String> mPath;
    private static final int REQUEST_RECORD = 200;
    /**
     * Today's publish count for this user; UploadOilNet is only issued when it is still 0 at
     * publish success.
     */
    private int num;
    private String nick;
    private String head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_voice);
        // Registered before the tag request below is sent, so its reply event can reach
        // dataCallBack.
        EventBus.getDefault().register(this);
        context = this;
        loadingDialog = new LoadingDialog(context);
        nick = getIntent().getStringExtra("nick");
        head = getIntent().getStringExtra("head");
        // The key joins the user id, the current day string and a suffix, so the count is kept per
        // user and per day; the 10213 handler rebuilds the same key and the two must stay
        // identical.
        String acache_num = RoadApplication.getInstance().mUser.getUid()+"_"+DateUtil.getStringYMD(DateUtil.getNow())+"PUBLISH_NUM";
        num = SPUtils.getInt(this,acache_num,0);//发布音娱资讯次数
        // Views are looked up before the tag adapters bind to them, and tagAdapter exists before
        // the first-tag listener, which calls its setTags, can fire.
        initView();
        initTagData();
        initTagViewSelected();
        // Requests recommended tags; the reply arrives as event 10193 and builds the horizontal
        // list.
        new ChooseTagNet().execute(true);
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_cover = findViewById(R.id.iv_cover);
        tv_publish = findViewById(R.id.tv_publish);
        tv_tip = findViewById(R.id.tv_tip);

        tag_with_first = findViewById(R.id.tag_with_first);
        iv_tag_back = findViewById(R.id.iv_tag_back);
        ll_dialog = findViewById(R.id.ll_dialog);
        ll_dialog.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_complate = findViewById(R.id.tv_complate);
        et_add_tag = findViewById(R.id.et_add_tag);
        et_title = findViewById(R.id.et_title);
        ll_tag = findViewById(R.id.ll_tag);
        li_pic = findViewById(R.id.li_pic);
        li_record = findViewById(R.id.li_record);
        tag = findViewById(R.id.tag);
        recycler_view = findViewById(R.id.recycler_view);

        tv_cur_time = (TextView) findViewById(R.id.tv_curr_time);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        seekBar = (SeekBar) findViewById(R.id.progress);
        rl_listen = (RelativeLayout) findViewById(R.id.rl_listen);
        iv_del_voice = (ImageView) findViewById(R.id.iv_del_voice);
        icon_play = (ImageView) findViewById(R.id.icon_play);
        // Publish stays disabled until a cover image result arrives, which is what lets submit
        // read mSelectPath.get(0) without its own check.
        tv_publish.setEnabled(false);
        tv_complate.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_tag_back.setOnClickListener(this);
        li_pic.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        li_record.setOnClickListener(this);
        icon_play.setOnClickListener(this);
        iv_del_voice.setOnClickListener(this);
    }

    /**
     * Binds tags_commit to the main-screen strip; the adapter's first-tag click opens the overlay,
     * and a delete on a committed tag returns it to the recommendations.
     */
    private void initTagViewSelected() {
        tagSelectedWithFirstAdapter = new PublishVoiceTagSelectAdapter(true, this, tags_commit);
        tagSelectedWithFirstAdapter.setOnFirstTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the overlay shows ll_dialog, focuses the tag input, toggles the soft
                // keyboard and hides whichever of the recorder entry or preview row is visible.
                ll_dialog.setVisibility(View.VISIBLE);
                et_add_tag.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_add_tag.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 2);
                if(StringUtils.isEmpty(voice)){
                    li_record.setVisibility(View.GONE);
                }else{
                    rl_listen.setVisibility(View.GONE);
                }
                // Committed tags are dropped from the recommendations so they are not offered
                // twice, then copied into the working list; for example committed [a, b] and
                // recommended [b, c] give recommended [c], working [a, b] and the title "标签（2）".
                rec_tags.removeAll(tags_commit);
                tags_selected.clear();
                tags_selected.addAll(tags_commit);
                tagAdapter.setTags(tags_selected);
                // mAdapter stays null until the recommendation event builds it.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (tags_selected.size() > 0) {
                    tv_title.setText("标签（" + tags_selected.size() + "）");
                } else {
                    tv_title.setText("标签");
                }

            }
        });
        tag_with_first.setAdapter(tagSelectedWithFirstAdapter);
        tagSelectedWithFirstAdapter.setOnItemDeleteListener(new PublishVoiceTagSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The tag is read before it is removed so index i still points at it.
                rec_tags.add(tags_commit.get(i));
                tags_commit.remove(i);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds the overlay's working list and turns typed text into tags as the user types.
     */
    private void initTagData() {
        tagAdapter = new PublishVoiceTagSelectAdapter(context, tags_selected);
        tag.setAdapter(tagAdapter);
        tagAdapter.setOnItemDeleteListener(new PublishVoiceTagSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Deleting in the overlay returns the tag to the recommendations and refreshes the
                // count in the title.
                rec_tags.add(tags_selected.get(i));
                tags_selected.remove(i);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (tags_selected.size() > 0) {
                    tv_title.setText("标签（" + tags_selected.size() + "）");
                } else {
                    tv_title.setText("标签");
                }
            }
        });

        et_add_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A tag is taken when the text reaches exactly 10 characters, or when it ends in a
                // space and its trimmed form still passes isValid; typing "road " adds "road", and
                // typing ten letters adds them without a space.
                if (charSequence.length() == 10 || (StringUtils.isValid(charSequence.toString()) && charSequence.charAt(charSequence.length() - 1) == ' ' && StringUtils.isValid(et_add_tag.getText().toString().trim()))) {
                    String newTag = et_add_tag.getText().toString().trim();
                    // A duplicate only shows a toast and clears the field, so the working list
                    // never holds the same tag twice through this path.
                    for (String tag : tags_selected) {
                        if (tag.equals(newTag)) {
                            Toast.makeText(PublishVoiceActivity.this, "已添加该标签", Toast.LENGTH_SHORT).show();
                            et_add_tag.setText("");
                            return;
                        }
                    }
                    tags_selected.add(newTag);
                    //防止重复添加空标签
                    et_add_tag.setText("");
                    tagAdapter.notifyDataChanged();
                    if (tags_selected.size() > 0) {
                        tv_title.setText("标签（" + tags_selected.size() + "）");
                    } else {
                        tv_title.setText("标签");
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Called once the recommended list arrives; a tap moves the tag from rec_tags into the working
     * list of the overlay.
     */
    private void initRecyclerView() {
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_view.offsetChildrenHorizontal(DensityUtil.dip2px(this, 11));
        mAdapter = new PublishVoiceTagAdapter(rec_tags, this);
        mAdapter.setOnItemClickListener(new PublishVoiceTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // get runs before remove so index i is still valid, and both adapters are notified
                // because both lists changed.
                tags_selected.add(rec_tags.get(i));
                rec_tags.remove(i);
                mAdapter.notifyDataSetChanged();
                tagAdapter.notifyDataChanged();
                if (tags_selected.size() > 0) {
                    tv_title.setText("标签（" + tags_selected.size() + "）");
                } else {
                    tv_title.setText("标签");
                }
            }
        });
        recycler_view.setAdapter(mAdapter);
    }

    /**
     * Every click registered in initView and the overlay buttons arrive here, keyed by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                initDialog();
                break;
            case R.id.tv_publish:
                submit();
                break;
            case R.id.iv_cover:
            case R.id.li_pic:
                pickImage();
                break;
            case R.id.li_record:
                // The recorder returns its file under REQUEST_RECORD with a "path" extra.
                Intent intent = new Intent(context, TrafficRadioRecorderActivity.class);
                startActivityForResult(intent, REQUEST_RECORD);
                break;
            case R.id.iv_del_voice:
                // An empty path makes submit reject the post and makes the overlay show the
                // recorder entry again.
                voice = "";
                rl_listen.setVisibility(View.GONE);
                li_record.setVisibility(View.VISIBLE);
                break;
            case R.id.icon_play:
                // Toggles between pause and play, stopping or restarting the one-second progress
                // tick to match.
                if (mMp.isPlaying()) {
                    onAudioPause();
                    handlerSeekBar.removeCallbacks(runnableSeekBar);
                    icon_play.setImageResource(R.drawable.icon_play_voice);
                } else {
                    mMp.start();
                    handlerSeekBar.postDelayed(runnableSeekBar, 1000);
                    icon_play.setImageResource(R.drawable.icon_pause_voice);
                }
                break;
            case R.id.iv_tag_back:
                // Closing with back leaves tags_commit untouched and restores the row hidden when
                // the overlay opened.
                ll_dialog.setVisibility(View.GONE);
                if(StringUtils.isEmpty(voice)){
                    li_record.setVisibility(View.VISIBLE);
                }else{
                    rl_listen.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tv_complate:
                ll_dialog.setVisibility(View.GONE);
                if(StringUtils.isEmpty(voice)){
                    li_record.setVisibility(View.VISIBLE);
                }else{
                    rl_listen.setVisibility(View.VISIBLE);
                }
                // Leftover input is split on spaces and each non-empty, non-duplicate piece is
                // added; with working [a] and input "a b", "a" is skipped and "b" added, giving
                // [a, b]. isRepeat is reset after each skipped piece.
                String[] typedTags = et_add_tag.getText().toString().trim().split(" ");
                boolean isRepeat = false;
                for (String typedTag : typedTags) {
                    if (StringUtils.isValid(typedTag)) {
                        for (String tag : tags_selected) {
                            if (tag.equals(typedTag)) {
                                isRepeat = true;
                                break;
                            } else {
                                continue;
                            }
                        }
                        if (!isRepeat) {
                            tags_selected.add(typedTag);
                        } else {
                            isRepeat = false;
                        }
                    }
                }

                // The working list becomes the committed list and is then cleared, so the next
                // opening reseeds it from tags_commit.
                tags_commit.clear();
                tags_commit.addAll(tags_selected);
                tags_selected.clear();
                tagSelectedWithFirstAdapter.notifyDataChanged();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_add_tag.getWindowToken(), 0); //强制隐藏键盘
                // The input is cleared only after its text has been read above.
                et_add_tag.setText("");
                break;
        }
    }

    /**
     * Single-image selection with the camera offered, passing the previous selection back to the
     * selector.
     */
    private void pickImage() {
        MultiImageSelector.create(this)
                .showCamera(true) // show camera
                .count(1) // max select image size
                .single() // single mode
                .origin(mSelectPath) // original select data set
                .start(PublishVoiceActivity.this, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is tested; a null Intent leaves every field and view as it
        // was.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    // The selector gives a file path, so a file scheme is prefixed to build a Uri
                    // for the cover view.
                    Uri uri = Uri.parse("file://" + mSelectPath.get(0));
                    iv_cover.setImageURI(uri);
                    tv_tip.setVisibility(View.GONE);
                    li_pic.setVisibility(View.GONE);
                    tv_publish.setEnabled(true);
                    break;
                case REQUEST_RECORD:
                    // The clip starts playing straight away and the preview row replaces the
                    // recorder entry.
                    voice = data.getStringExtra("path");
                    play(voice);
                    li_record.setVisibility(View.GONE);
                    rl_listen.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Seek bar units are whole seconds, so only user drags turn progress into milliseconds for
        // the label, e.g. 75 gives 75000 ms; programmatic updates come from the ticker, which sets
        // the label itself.
        if (b) {
            long position = i*1000;
            String time = DateUtil.generateTime(position);
            if (tv_cur_time != null)
                tv_cur_time.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The ticker is paused while dragging so it cannot move the thumb under the finger.
        handlerSeekBar.removeCallbacks(runnableSeekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seconds are turned back into milliseconds for seekTo, then the ticker resumes after one
        // second.
        int time = bar.getProgress() * 1000;
        mMp.seekTo(time);
        seekBar.setProgress(bar.getProgress());
        handlerSeekBar.postDelayed(runnableSeekBar, 1000);
    }

    /**
     * Checks run in order title, committed tags, recording, and the first failure shows its toast
     * and returns. Playback stops, mPath is rebuilt, and the upload either waits for a server URL
     * (event 1080) or starts directly with the cached one.
     */
    private void submit() {

        //判断信息是否足够
        title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入标题，限60字（必填）", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tags_commit.size() == 0) {
            Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(voice)) {
            Toast.makeText(this, "请录音", Toast.LENGTH_SHORT).show();
            return;
        }

        stop();
        String imgPath = mSelectPath.get(0);
        mPath = new ArrayList<>();
        mPath.add(imgPath);
        mPath.add(voice);
        LogUtils.d(TAG, "voice: " + voice + " imgPath: " + imgPath);
        if(StringUtils.isEmpty(urlUpload)){
            //获取上传服务器地址
            if (loadingDialog != null&&!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            new GetServerUrlNet(79).execute(true);
        }else{
            if (loadingDialog != null&&!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The upload time is whole seconds from integer division, e.g. 1234567 ms becomes
            // "1234".
            String time = System.currentTimeMillis() / 1000 + "";
            new UpLoadPicNet(time, "1", mPath, urlUpload).execute(true);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery to a finished screen, and removing the callback stops
        // the ticker from touching the player and views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handlerSeekBar.removeCallbacks(runnableSeekBar);

        stop();
    }

    /**
     * Delivered on the main thread so the handlers can touch views. The chain is 1080 then upload,
     * 42013 then publish, then 10187 or 10188; 1081 and 42014 end the chain with a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10187:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String tid = (String) baseEvent.getObject();
                ToastUtils.showLongToast(context, "发布语音资讯成功");
                // Only the first publish of the day, with the count still 0, issues UploadOilNet;
                // the count is raised in the 10213 handler.
                if(num==0){
                    //上传油量数据
                    new UploadOilNet(RoadApplication.getInstance().mUser.getUid(),3,tid).execute(true);
                }
                finish();
                break;
            case 10188:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "发布语音资讯失败");
                break;
            case 10193:
                final List<String> labels = (List<String>) baseEvent.getObject();
                // The recommended list is replaced by the server's list object, and the adapter is
                // built against it. mAdapter stays null until this event, so tag callbacks check
                // it before use.
                rec_tags = labels;
                initRecyclerView();
                break;
            case 42013:
                // Entries whose name contains ".aac" give the clip URL and all others the cover
                // URL; from here voice holds a remote URL instead of the local path.
                List<PictureEntity> picList = (List<PictureEntity>) baseEvent.getObject();
                String userid = RoadApplication.getInstance().mUser.getUid();
                //发布语音资讯
                for (int i = 0; i < picList.size(); i++) {
                    PictureEntity entity = picList.get(i);
                    if (entity.getName().contains(".aac")) {
                        voice = entity.getUrl();
                    } else {
                        bg = entity.getUrl();
                    }
                }
                // The duration is sent in whole seconds from the prepared player, e.g. 42500 ms
                // gives 42.
                new PublishVoiceNet(userid,
                        tags_commit,
                        title,
                        bg,
                        voice,mMp.getDuration()/1000,nick,head).execute(true);
                break;
            case 42014:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, "图片上传失败");
                break;

            //上传地址获取成功
            case 1080:
                // Cached for later submits, then the upload continues with the mPath built in
                // submit.
                urlUpload = (String) baseEvent.getObject();
                //提交图片
                String time = System.currentTimeMillis() / 1000 + "";
                new UpLoadPicNet(time, "1", mPath, urlUpload).execute(true);
                break;
            case 1081:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(context, getString(R.string.get_server_fail));
                break;
            case 10213:
                // Only events tagged "3", the same value passed to UploadOilNet, are counted; the
                // new count is saved under the same daily key read in onCreate. A type of 1 picks
                // one label and any other type picks the other.
                if (baseEvent.getTag().equals("3")) {
                    num++;
                    String acache_num = RoadApplication.getInstance().mUser.getUid()+"_"+DateUtil.getStringYMD(DateUtil.getNow())+"PUBLISH_NUM";
                    SPUtils.putInt(context,acache_num,num);
                    Bundle bundle = (Bundle) baseEvent.getObject();
                    int value = bundle.getInt("value");
                    int type = bundle.getInt("type");
                    String msg = "";
                    if(type == 1){
                        msg = "高纯度油滴";
                    }else{
                        msg = "矿物质油滴";
                    }
                    ToastUtils.showStringToast(context,"发布作品成功，+"+value+msg);
                }
                break;
        }
    }

    /**
     * Pauses only when a player exists and is playing, so it tolerates a null player.
     */
    public void onAudioPause() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
        }
    }

    /**
     * Returning false from onError makes MediaPlayer call the completion listener, which resets
     * the play icon and stops the ticker.
     */
    void initMediaPlayer() {
        mMp = new MediaPlayer();
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer media, int arg1, int arg2) {
                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                icon_play.setImageResource(R.drawable.icon_play_voice);
                handlerSeekBar.removeCallbacks(runnableSeekBar);
            }
        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The maximum is in whole seconds, the same scale the ticker and
                // onStopTrackingTouch use, while the total label is formatted from milliseconds.
                seekBar.setMax(mMp.getDuration() / 1000);
                seekBar.setProgress(0);
                tv_total_time.setText(DateUtil.generateTime(mMp.getDuration()));
                handlerSeekBar.postDelayed(runnableSeekBar, 1000);
            }
        });
    }

    /**
     * Acts only on a playing player; a paused or idle player is left in its current state.
     */
    public void stop() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
    }

    /**
     * Creates the player on first use, stops any playback, then resets to the idle state that
     * setDataSource requires. prepare() runs synchronously on the calling thread before playback
     * starts.
     */
    void play(String url) {
        if (mMp == null)
            initMediaPlayer();
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        mMp.reset();
        try {
            mMp.setDataSource(url);
            mMp.prepare();
            mMp.start();

        } catch (IOException e) {
            // An IOException is only logged; the caller still swaps in the preview row.
            e.printStackTrace();
        }

    }

    /**
     * Created with the activity, so ticks run on the main thread and may update views.
     */
    private Handler handlerSeekBar = new Handler();
    private Runnable runnableSeekBar = new Runnable() {
        @Override
        public void run() {
            // Current position in milliseconds is turned into seconds through NumberUtil, e.g.
            // 12345 ms becomes 12.345 before conversion, then shown and set as progress; the
            // runnable reposts itself every second until removeCallbacks stops it.
            int position = mMp.getCurrentPosition();
            position = NumberUtil.convertFloatToInt(position / (float) 1000);
            tv_cur_time.setText(DateUtil.generateTime(position * 1000));
            seekBar.setProgress(position);
            handlerSeekBar.postDelayed(this, 1000);
        }
    };

    /**
     * Asks before leaving; confirming finishes the screen and cancelling only closes the dialog.
     */
    private void initDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确定要退出语音资讯吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * Back is routed to the confirm dialog instead of finishing right away.
     */
    @Override
    public void onBackPressed() {
        initDialog();
    }
}
