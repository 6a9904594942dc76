/*
 * Plays a live camera stream picked from a channel list and shows a comment feed for the chosen
 * channel, where a logged-in user can post text, camera or gallery images, or hold-to-talk voice
 * clips. Network classes are started with execute and answer through EventBus events that
 * dataCallBack receives on the main thread, keyed by number: 7047 brings channels, 6001/6002 the
 * comment list, 6003/6004 a post result, and 1080/1081 the upload server URL. Media posts run
 * getServerUrl, then 1080, then uploadFile, then 1072, then LiveCreatePLNet, with upLoadType
 * choosing image (0) or voice (1). The field action tells the shared 6001 handler how to merge a
 * page. Voice clips share one lazily built MediaPlayer, while the video requests audio focus
 * before each start.
 */
package com.belroria.roadleader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.util.J_FileUtils;
import com.sd.util.recorder.J_AudioRecorder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.LiveChatAdapter;
import com.belroria.roadleader.adapter.TVLiveAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.LiveChatEntity;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.LiveCreatePLNet;
import com.belroria.roadleader.net.LivePLListNet;
import com.belroria.roadleader.net.TVLiveNet;
import com.belroria.roadleader.net.UpLoadFileNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DialogUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.IntentUtils;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.MediaStoreUtils;
import com.belroria.roadleader.utils.SharedPreferencesUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.VoiceDownloadUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.VideoView;
import com.belroria.roadleader.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TVLiveActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, LiveChatAdapter.AudioOnClick, VoiceDownloadUtils.AudioDownLoad, AudioManager.OnAudioFocusChangeListener {

    /**
     * Log tag used by startAnima and stopAnima.
     */
    private String TAG = TVLiveActivity.class.getSimpleName();
    ImageView iv_fullscreen, iv_change_voice, iv_change_send;
    ImageButton press_talk;
    ImageView iv_back, iv_pause;
    VideoView videoView;
    RelativeLayout rl_top, rl_cont, rl_video, rl_chat;
    TextView tv_chat, tv_channel, video_back, tv_num, tv_info,tv_title, tv_icon;
    LinearLayout li_text, li_voice, ll_pic, ll_wait, ll_null;
    EditText edit_message;
    XListView list_channel, listView;
    LoadingDialog loadingDialog;
    TVLiveAdapter tvLiveAdapter;
    List<CityCamEntity> camEntityList;
    private CityCamEntity cityCamEntity;
    /**
     * Request code for the camera capture; onActivityResult tells it apart from PHOTO (gallery)
     * and REQUEST_CODE_LOGIN.
     */
    private final int TAKE_PHOTO = 4;
    private static final int PHOTO = 300;
    /**
     * mHandPosition is the index of the clip last played by a tap, used to clear its playing mark
     * on completion; num is the server's comment count ("sum"), raised by one on each successful
     * post and used for the next entity's sequence; upLoadType is 0 for an image and 1 for voice
     * (text posts pass 3 directly).
     */
    int mHandPosition, num, upLoadType;
    /**
     * Which comment-list request is pending, so the 6001/6002 handlers know whether to build,
     * prepend or replace; both handlers reset it to ACTION_INIT.
     */
    int action = ACTION_INIT;
    /**
     * When true, finished clips chain into the next one through playNext and taps on clips are
     * ignored by onClickLister.
     */
    private boolean isAutoPlay = false;
    /**
     * True while the recorder is running; AudionotifyDataChanged will not start playback while it
     * is set.
     */
    private boolean mIsRecord = false;
    /**
     * Kept in step by landscapeView and portraitView; the fullscreen button reads it to pick the
     * opposite orientation.
     */
    private boolean isPortrait = true;
    /**
     * Millisecond offset saved by onAudioPause for onAudioResume; -1 means there is nothing to
     * resume.
     */
    private int mCurrentPlayPosition = -1;
    /**
     * Index of the next clip for playNext; it is post-incremented, so while a clip plays it
     * already points one past that clip.
     */
    private int mAutoReadPosition;
    private J_Usr mJ_usr;
    private List<LiveChatEntity> liveChatEntities = new ArrayList<>();
    private LiveChatAdapter liveChatAdapter;
    /**
     * Length of the last accepted recording, sent as the clip length when the voice comment is
     * posted.
     */
    private int voiceTime;
    Context mContext;
    /**
     * urlUpload caches the upload server address, so getServerUrl fetches it only once; mSid is
     * the session id, an empty string when no user is logged in.
     */
    String urlUpload, mSid;
    /**
     * The file uploadFile sends: a saved camera shot, a gallery file, or the recorder's file for
     * voice.
     */
    private File upLoadFile;
    /**
     * Local copy of the comment being posted; the 6003 handler appends it to the list so the post
     * appears without a reload.
     */
    private LiveChatEntity createEntity;
    private VoiceDownloadUtils voiceDownloadUtils;
    /**
     * Values for action: ACTION_PUSH is set by onRefresh and ACTION_LOAD by onLoadMore.
     */
    private static final int ACTION_INIT = 0;
    private static final int ACTION_PUSH = 100;
    private static final int ACTION_LOAD = 200;
    /**
     * Player for voice clips, created on first need by initMediaPlayer and released in onDestroy.
     */
    private MediaPlayer mMp;
    private AudioManager mAudioManager;
    /**
     * Request code for the login screen; on its result onActivityResult reloads the user and
     * session id.
     */
    public static final int REQUEST_CODE_LOGIN = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, keeping the input
        // row visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.layout_tv_live);
        // Registered before the channel request at the end of onCreate, so the 7047 reply can
        // reach dataCallBack.
        EventBus.getDefault().register(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        voiceDownloadUtils = new VoiceDownloadUtils();
        voiceDownloadUtils.setAudioDownLoadLister(this);
        // The instanceof test guards the cast and also fails on null, leaving mJ_usr null for a
        // guest.
        if (J_CustomeApplication.get().get(J_Usr.class.getName()) instanceof J_Usr) {
            mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        }
        // Empty session id lets comment lists load for guests.
        mSid = "";
        if (mJ_usr != null) {
            mSid = mJ_usr.getSid();
        }
        initView();
        // Requests the channel list; event 7047 picks the first channel and starts playback.
        new TVLiveNet().execute(true);
    }

    private void initView() {
        // Fills the view fields and attaches listeners; it must run before any event handler
        // touches these views.
        mContext = this;
        loadingDialog = new LoadingDialog(this);
        ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_fullscreen = (ImageView) findViewById(R.id.iv_fullscreen);
        videoView = (VideoView) findViewById(R.id.video);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_cont = (RelativeLayout) findViewById(R.id.rl_cont);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        tv_channel = (TextView) findViewById(R.id.tv_channel);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
        edit_message = (EditText) findViewById(R.id.edit_message);
        iv_change_voice = (ImageView) findViewById(R.id.iv_change_voice);
        iv_change_send = (ImageView) findViewById(R.id.iv_change_send);
        li_voice = (LinearLayout) findViewById(R.id.li_voice);
        li_text = (LinearLayout) findViewById(R.id.li_text);
        list_channel = (XListView) findViewById(R.id.list_channel);
        listView = (XListView) findViewById(R.id.chat_list);
        video_back = (TextView) findViewById(R.id.video_back);
        tv_num = (TextView) findViewById(R.id.tv_num);
        press_talk = (ImageButton) findViewById(R.id.press_talk);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        tv_icon = (TextView) findViewById(R.id.tv_icon);
        tv_icon.setOnClickListener(this);
        // Only pull-down refresh is turned on for the chat list, which calls onRefresh.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        initListener();
    }

    void initListener() {
        iv_pause.setOnClickListener(this);
        press_talk.setOnTouchListener(new ButtonLongClick());
        iv_back.setOnClickListener(this);
        iv_fullscreen.setOnClickListener(this);
        tv_channel.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        video_back.setOnClickListener(this);
        findViewById(R.id.rl_selectCamera).setOnClickListener(this);
        findViewById(R.id.rl_selectPM).setOnClickListener(this);
        findViewById(R.id.ll_pl).setOnClickListener(this);
        edit_message.setOnClickListener(this);
        // Not focusable, so a tap reaches onClick, where the edit_message case applies the login
        // check instead of opening the keyboard.
        edit_message.setFocusable(false);
        // Hides the picture panel whenever the input gains focus.
        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll_pic.setVisibility(View.GONE);
                }
            }
        });
        // Enter is consumed on both key down and key up, but send fires only on up, so one press
        // sends once.
        edit_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    result = true;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onClick(iv_change_send);
                    }
                }
                return result;
            }
        });

        videoView.setVoice(true);
        // Returning false means the error is not marked as handled here.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // When buffering ends or the first video frame renders, hides the waiting overlay and
        // turns the back icon and title texts white.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // 准备开始播放视频
                    ll_wait.setVisibility(View.GONE);
                    iv_back.setImageResource(R.drawable.btn_left);
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                    ((TextView) findViewById(R.id.textView5)).setTextColor(getResources().getColor(R.color.white));
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than the entity index, so position 1 maps
                // to element 0; entries with ctype 0 are images and open full size from their
                // content URL.
                final LiveChatEntity liveChatEntity = liveChatEntities.get(position - 1);
                if (liveChatEntity.getCtype() == 0) {
                    Intent intent = new Intent(TVLiveActivity.this, LargerImgVideoActivity.class);
                    intent.putExtra("url", liveChatEntity.getContent());
                    startActivity(intent);
                }
            }
        });
        list_channel.setPullLoadEnable(false);
        list_channel.setPullRefreshEnable(false);
        // Switching channel clears the old live mark, marks the new one, restarts the video and
        // reloads its comments; initData runs first so the old comments are cleared before the new
        // list arrives.
        list_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (cityCamEntity != null) {
                    cityCamEntity.setLive(false);
                }
                cityCamEntity = camEntityList.get(position - 1);
                cityCamEntity.setLive(true);
                tvLiveAdapter.notifyDataSetChanged();
                initData(cityCamEntity);
                getData(cityCamEntity.getChannelID());
            }
        });
    }

    /**
     * Resets action so the reply builds a fresh adapter, and asks for the list from offset "0".
     */
    private void getData(String getChannelID) {
        action = ACTION_INIT;
        new LivePLListNet(mSid, getChannelID, "0").execute(true);
    }

    /**
     * Prepares playback of one channel: sets the title, clears the old comments and starts the
     * stream only on Wi-Fi.
     */
    private void initData(CityCamEntity camEntity) {
        if (camEntity != null) {
            ll_wait.setVisibility(View.VISIBLE);
            String title = camEntity.getLoc();
            // Keeps the second space-separated word; e.g. "North Gate" gives "Gate", while a title
            // with no space, or with only a trailing space, is kept whole.
            if (title.contains(" ") && title.split(" ").length > 1){
                title=title.split(" ")[1];
            }
            tv_title.setText(title);
            tv_info.setText("播放准备中，请稍后...");
            // Only clears when an adapter already exists; on first load the list is still empty.
            if (liveChatAdapter != null) {
                liveChatEntities.clear();
                liveChatAdapter.notifyDataSetChanged();
            }

            // On Wi-Fi the stream starts at once with audio focus; otherwise a data-charge warning
            // shows and tv_icon waits for the user to start it in onClick.
            if (CommonUtils.isWifiConnected(this)) {
                videoView.setVideoPath(camEntity.getU());
                requestAudioFocus();
                videoView.start();
            }else {
                tv_info.setText("您正在使用非wifi网络，播放将产生流量费用");
                tv_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true shows the chat panel and ll_pl and highlights tv_chat; false hides both and highlights
     * tv_channel.
     */
    void selectChat(boolean isChat) {
        tv_chat.setTextColor(getResources().getColor(isChat ? R.color.green_dark : R.color.gray_9e));
        tv_channel.setTextColor(getResources().getColor(!isChat ? R.color.green_dark : R.color.gray_9e));
        rl_chat.setVisibility(isChat ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_pl).setVisibility(!isChat ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The user accepted mobile-data playback; restarts the current channel's stream, which
            // initData set before tv_icon became visible.
            case R.id.tv_icon:
                tv_info.setText("播放准备中，请稍后...");
                tv_icon.setVisibility(View.GONE);
                videoView.setVideoPath(cityCamEntity.getU());
                requestAudioFocus();
                videoView.start();
                break;
            case R.id.iv_back:
                finish();
                break;
            // Requests portrait; the layout itself is switched in onConfigurationChanged.
            case R.id.video_back:
                video_back.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // Asks for the opposite orientation of the current one, as tracked by isPortrait.
            case R.id.iv_fullscreen:
                video_back.setVisibility(View.VISIBLE);
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // Pausing gives up audio focus, and resuming asks for it before start.
            case R.id.iv_pause:
                if (videoView.isPlaying()) {
                    abandonAudioFocus();
                    videoView.pause();
                    iv_pause.setImageResource(R.drawable.ic_play);
                } else {
                    requestAudioFocus();
                    videoView.start();
                    iv_pause.setImageResource(R.drawable.ic_pause);
                }
                break;
            // Toggles between the text row and the hold-to-talk row, closing or opening the
            // keyboard to match, and always hides the picture panel.
            case R.id.iv_change_voice:

                if (li_voice.getVisibility() == View.GONE) {
                    li_text.setVisibility(View.GONE);
                    li_voice.setVisibility(View.VISIBLE);
                    KeyBoardUtils.closeKeybord(TVLiveActivity.this, edit_message);
                    iv_change_voice.setImageResource(R.drawable.selector_ic_keyboard);
                } else {
                    li_text.setVisibility(View.VISIBLE);
                    li_voice.setVisibility(View.GONE);
                    KeyBoardUtils.openKeybord(TVLiveActivity.this, edit_message);
                    iv_change_voice.setImageResource(R.drawable.selector_ic_voice);
                }
                ll_pic.setVisibility(View.GONE);
                break;
            // Tapping the input or ll_pl sends a guest to login; a logged-in user only gets a
            // notice that the feature is not open.
            case R.id.edit_message:
            case R.id.ll_pl:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(TVLiveActivity.this, J_LoginWithCode.class)
                                    .putExtra("flag", true),
                            REQUEST_CODE_LOGIN);
                } else {
                    ToastUtils.showLongToast(mContext, "功能暂未开通，敬请期待");
                }
                break;
            case R.id.chating_morePanel://更多(点击出现拓展功能)
                KeyBoardUtils.closeKeybord(TVLiveActivity.this, edit_message);
                if (ll_pic.getVisibility() == View.GONE) {
                    ll_pic.setVisibility(View.VISIBLE);
                } else {
                    ll_pic.setVisibility(View.GONE);
                }
                li_text.setVisibility(View.VISIBLE);
                li_voice.setVisibility(View.GONE);
                break;
            // Guests go to login first; for a user, non-empty text is posted as type 3 and the
            // input is cleared.
            case R.id.iv_change_send://发送信息
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(TVLiveActivity.this, J_LoginWithCode.class)
                                    .putExtra("flag", true),
                            REQUEST_CODE_LOGIN);
                } else {
                    if (!StringUtils.isEmpty(edit_message.getText().toString())) {
                        // The limit is checked on the untrimmed text, so spaces count: 21
                        // characters including spaces are rejected, while "  hello  " (9) passes
                        // and posts "hello".
                        if (edit_message.getText().toString().length() > 20) {
                            ToastUtils.showStringToast(TVLiveActivity.this, "超出评论文字长度限制");
                            break;
                        }
                        // Built before the request so the 6003 handler can append it once the
                        // server accepts it.
                        createEntity = setTextData(edit_message.getText().toString().trim(), 3);
                        new LiveCreatePLNet(mJ_usr.getSid(), mJ_usr.getId(), mJ_usr.getName(), mJ_usr.getHead_img(),
                                cityCamEntity.getChannelID(), edit_message.getText().toString().trim(),
                                "3", "", "").execute(true);
                        edit_message.setText("");
                    }
                }
                break;
            case R.id.tv_chat:
                selectChat(true);
                break;
            // Opens the system gallery with request code PHOTO, or reports the failure with the
            // device model when no app can handle it.
            case R.id.rl_selectPM:
                Intent sysGalleryIntent = IntentUtils.getSysGalleryIntent();
                if (IntentUtils.isValidIntent(sysGalleryIntent, this)) {
                    startActivityForResult(sysGalleryIntent, PHOTO);
                } else {
                    ToastUtils.showStringToast(this, "打开系统相册异常，请重试或使用其他方式!");
                    // report to umeng
                    MobclickAgent.reportError(this, "Open system gallery exception and mobile model is " + Build.MODEL);
                }
                break;
            case R.id.rl_selectCamera:
                // No output file is given, so the camera returns a small bitmap in the "data"
                // extra, which onActivityResult saves.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, TAKE_PHOTO);
                break;

            case R.id.tv_channel:
                selectChat(false);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation now in effect; any other value leaves the layout as it is.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitView();
        }
    }

    /**
     * Marks the upload as an image and starts the chain that ends in posting its URL.
     */
    public void onImageSelected() {
        ll_pic.setVisibility(View.GONE);
        upLoadType = 0;
        getServerUrl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a cancelled capture or pick arrives with null data and only
        // hides the picture panel.
        if (requestCode == TAKE_PHOTO) {

            LogUtils.e(TAG, "data=" + data);

            if (data != null && data.getExtras() != null) {
                Bitmap bmp = (Bitmap) data.getExtras().get("data");

                // Saves the bitmap as <sdcard>/<app_identity>/images/<millis>.jpg, creating the
                // folder first, then uploads that file.
                String root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images";
                File file = new File(root);
                if (!file.exists())
                    file.mkdirs();
                String fileName = root + "/" + System.currentTimeMillis() + ".jpg";
                BitmapUtil.saveBitmap(bmp, fileName);

                upLoadFile = new File(fileName);
                onImageSelected();
            } else {
                ll_pic.setVisibility(View.GONE);
            }
        } else if (requestCode == PHOTO) {
            if (data == null) {
                ll_pic.setVisibility(View.GONE);
            } else {
                // A gallery result is resolved to a file path through MediaStoreUtils; a null Uri
                // does nothing.
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    String filepath = MediaStoreUtils.getPath(this, imageUri);
                    upLoadFile = new File(filepath);
                    onImageSelected();
                }
            }
        } else {
            // After login the user and session id are reloaded; mSid stays empty if the user has
            // no sid.
            if (requestCode == REQUEST_CODE_LOGIN) {
                if (J_CustomeApplication.get().get(J_Usr.class.getName()) instanceof J_Usr) {
                    mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
                }
                mSid = "";
                if (mJ_usr != null && !TextUtils.isEmpty(mJ_usr.getSid())) {
                    mSid = mJ_usr.getSid();
                }
            }
            // Any other result whose data carries action "screenshot" opens the screenshot dialog.
            if (data != null) {
                String action = data.getStringExtra("action");
                if (action != null && action.equals("screenshot")) {
                    Dialog dialog = DialogUtil.screenShotDialog(this);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Fullscreen layout: hides the top bar and content area and stretches both the video box and
     * the player.
     */
    private void landscapeView() {
        video_back.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isPortrait = false;
        rl_cont.setVisibility(View.GONE);
        rl_top.setVisibility(View.GONE);
        // 全屏和小屏的切换
        iv_fullscreen.setImageResource(R.drawable.traffic_ic_small);
        // The cast requires rl_video to sit in a LinearLayout and videoView in a RelativeLayout,
        // or it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_video
                .getLayoutParams();
        //set width and height
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rl_video.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsVideo = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        //set width and height
        paramsVideo.height = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsVideo.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(paramsVideo);
    }

    /**
     * Restores the windowed layout: clears the fullscreen and no-limits flags, shows the bars
     * again and sets both heights back to 200 dp.
     */
    private void portraitView() {
        video_back.setVisibility(View.GONE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isPortrait = true;
        rl_cont.setVisibility(View.VISIBLE);
        rl_top.setVisibility(View.VISIBLE);
        // 全屏和小屏的切换
        iv_fullscreen.setImageResource(R.drawable.traffic_ic_fullscreen);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_video
                .getLayoutParams();
        //set width and height
        params.height = DensityUtil.dip2px(RoadApplication.getInstance(), 200);
        rl_video.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsVideo = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        //set width and height
        paramsVideo.height = DensityUtil.dip2px(RoadApplication.getInstance(), 200);
        videoView.setLayoutParams(paramsVideo);
    }

    @Override
    public void onBackPressed() {
        // Drops pending recorder messages so stopRecord cannot run after the user leaves.
        mHandler.removeCallbacksAndMessages(null);
        // In portrait the screen closes; in landscape Back only rotates back to portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pauses the video and gives up focus while hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoView.isPlaying()) {
            abandonAudioFocus();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * On return the video is started whenever it is not playing, whatever its state before
     * leaving.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoView != null && !videoView.isPlaying()) {
            requestAudioFocus();
            videoView.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregisters from EventBus, stops the video and voice player and deletes the
     * J_FileUtils.COMMENTS_CACHE directory; an IOException there is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        abandonAudioFocus();
        videoView.stopPlayback();
        if (mMp != null) {
            mMp.release();
            mMp = null;
        }
        try {
            FileUtils.deleteDirectory(new File(J_FileUtils.COMMENTS_CACHE));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the recorder's timer messages; obj holds an int count, and what 1 ends the
     * recording while what 2 only updates the counter.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int time = 0;
            if (msg.obj != null) {
                time = (int) msg.obj;
            }
            switch (msg.what) {
                case 1:
                    tv_num.setText("" + time);
                    // The count is treated as what remains, so the length is 9 minus it; e.g. a
                    // count of 4 gives stopRecord(5).
                    stopRecord(9 - time);
                    break;

                case 2:
                    tv_num.setText("" + time);
                    break;
            }
            return false;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // The string is the uploaded file's URL; a local entity is built with the recorder's
            // last file and voiceTime attached, then the URL is posted as a comment of type
            // upLoadType.
            case 1072:
                String dataUrl = (String) baseEvent.getObject();
                createEntity = setTextData(dataUrl.trim(), upLoadType);
                createEntity.saveAudioFileToLocal(J_AudioRecorder.getInstance().getRecordFile());
                createEntity.setClen("" + voiceTime);
                new LiveCreatePLNet(mJ_usr.getSid(), mJ_usr.getId(), mJ_usr.getName(), mJ_usr.getHead_img(),
                        cityCamEntity.getChannelID(), dataUrl, "" + upLoadType, "", "" + voiceTime).execute(true);
                break;
            case 1073:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            // Caches the upload address so later uploads skip the fetch, then uploads the pending
            // file.
            case 1080:
                urlUpload = (String) baseEvent.getObject();
                uploadFile();
                break;
            case 1081:
                ToastUtils.showLongToast(mContext, getString(R.string.get_server_fail));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            // Comment list reply: rc "0" means success, sum drives the empty placeholder, and the
            // page is sorted by LiveChatEntity's own order before merging.
            case 6001:
                loadingDialog.dismiss();
                JSONObject jsonObject = (JSONObject) baseEvent.getObject();
                if (jsonObject != null) {
                    if (jsonObject.optString("rc").equals("0")) {
                        List<LiveChatEntity> entitiesTemp = new ArrayList<>();
                        num = jsonObject.optInt("sum");
                        if (num > 0) {
                            ll_null.setVisibility(View.GONE);
                        } else {
                            ll_null.setVisibility(View.VISIBLE);
                        }
                        JSONArray items = jsonObject.optJSONArray("list");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject data = items.optJSONObject(i);
                                entitiesTemp.add(new LiveChatEntity(data));
                            }
                        }

                        Collections.sort(entitiesTemp);

                        // ACTION_INIT appends and builds a new adapter scrolled to the end,
                        // ACTION_PUSH puts the page in front of the current items, and ACTION_LOAD
                        // replaces everything.
                        switch (action) {
                            case ACTION_INIT://初始化
                                liveChatEntities.addAll(entitiesTemp);
                                liveChatAdapter = new LiveChatAdapter(this, liveChatEntities);
                                liveChatAdapter.setOnItemClickLister(this);
                                liveChatAdapter.setVoiceDownloadUtils(voiceDownloadUtils);
                                listView.setAdapter(liveChatAdapter);
                                listView.setSelection(liveChatEntities.size());
                                break;
                            case ACTION_PUSH://加载
                                listView.stopRefresh();
                                liveChatEntities.addAll(0, entitiesTemp);
                                liveChatAdapter.notifyDataSetChanged();
                                break;
                            case ACTION_LOAD://刷新
                                listView.stopLoadMore();
                                liveChatEntities.clear();
                                liveChatEntities.addAll(entitiesTemp);
                                liveChatAdapter.notifyDataSetChanged();
                                break;
                        }
                    } else if (jsonObject.optString("rc").equals("500")) {
                    }
                }
                // Reset after any reply, including a non-"0" rc, which leaves the list untouched.
                action = ACTION_INIT;
                break;

            // List failure: stops the indicator matching the pending request and shows a toast; a
            // failed initial load shows nothing.
            case 6002:
                loadingDialog.dismiss();
                if (action == ACTION_LOAD) {
                    listView.stopLoadMore();
                    ToastUtils.showStringToast(this, "刷新失败");
                } else if (action == ACTION_PUSH) {
                    listView.stopRefresh();
                    ToastUtils.showStringToast(this, "加载失败");
                }
                action = ACTION_INIT;
                break;
            // Post accepted: shows the chat tab, counts the new comment and appends the local
            // copy, scrolling to it.
            case 6003:
                selectChat(true);
                loadingDialog.dismiss();
                ToastUtils.showStringToast(this, "评论成功");
                if (createEntity != null) {
                    num++;
                    ll_null.setVisibility(View.GONE);
                    liveChatEntities.add(createEntity);
                    liveChatAdapter.notifyDataSetChanged();
                    listView.setSelection(liveChatEntities.size());
                }

                break;
            case 6004:
                loadingDialog.dismiss();
                ToastUtils.showStringToast(this, "评论失败");
                break;

            // Stores a per-channel flag under "live_favour" plus the channel id.
            case 6005:
                loadingDialog.dismiss();
                SharedPreferencesUtils.setParam(this, "live_favour" + cityCamEntity.getChannelID(), true);
                Drawable image = getResources().getDrawable(R.drawable.live_like_select);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                break;
            case 6006:
                loadingDialog.dismiss();
                break;
            // Channel list: an empty or missing list does nothing; otherwise the first channel is
            // marked live, its comments requested and its stream prepared.
            case 7047:
                if (baseEvent.getObject() != null) {
                    camEntityList = (List<CityCamEntity>) baseEvent.getObject();
                    if (camEntityList != null) {
                        if (camEntityList.size() > 0) {

                            tvLiveAdapter = new TVLiveAdapter(this, camEntityList);
                            list_channel.setAdapter(tvLiveAdapter);
                            cityCamEntity = camEntityList.get(0);
                            cityCamEntity.setLive(true);
                            getData(cityCamEntity.getChannelID());
                            initData(cityCamEntity);
                        }
                    }
                }
                break;
        }
    }

    /**
     * For voice the recorder's file replaces upLoadFile; a missing or empty file is not sent.
     */
    void uploadFile() {
        if (upLoadType == 1) {
            upLoadFile = new File(J_AudioRecorder.getInstance().getRecordFile());
        }
        if (upLoadFile != null && upLoadFile.exists() && upLoadFile.length() > 0) {
            new UpLoadFileNet(urlUpload, 15, mJ_usr.getId(), upLoadFile).execute(true);
        }
    }

    /**
     * Closes the keyboard and builds a local comment stamped with the current time and sequence
     * num + 1 (e.g. num 12 gives "13"); it needs mJ_usr and cityCamEntity to be set.
     */
    private LiveChatEntity setTextData(String content, int type) {
        KeyBoardUtils.closeKeybord(TVLiveActivity.this, edit_message);
        return new LiveChatEntity("" + DateUtil.getNowTime(), mJ_usr.getId(), mJ_usr.getName(), mJ_usr.getHead_img(), DateUtil.getString(DateUtil.getNowTime() / 1000), content, cityCamEntity.getChannelID(), type + "", "", "", "" + (num + 1));
    }

    /**
     * Pull-down asks for the page starting at the current count; e.g. with 20 comments shown it
     * requests offset "20" and the reply goes in front.
     */
    @Override
    public void onRefresh() {
        action = ACTION_PUSH;
        loadingDialog.show();
        new LivePLListNet(mSid, cityCamEntity.getChannelID(), "" + liveChatEntities.size()).execute(true);
    }

    /**
     * Asks again from offset "0"; the 6001 handler replaces the whole list.
     */
    @Override
    public void onLoadMore() {
        action = ACTION_LOAD;
        loadingDialog.show();
        new LivePLListNet(mSid, cityCamEntity.getChannelID(), "0").execute(true);
    }

    /**
     * Plays a tapped clip only once it is downloaded (status 3) and only when auto-play is off.
     */
    @Override
    public void onClickLister(int position) {
        // voice status 3: downloaded
        if (3 == liveChatEntities.get(position).getVoice_status() && (!isAutoPlay)) {
            play(position);
        }
    }

    /**
     * Download callback: the entity with the matching id gets the local path as content and status
     * 3, so a tap can now play it; the loop variable is local and the field createEntity is
     * untouched.
     */
    @Override
    public void onSuccess(int size, String id, String path) {
        for (LiveChatEntity createEntity : liveChatEntities) {
            if (id.equals(createEntity.getId())) {
                createEntity.setContent(path);
                createEntity.setVoice_status(3);
            }
        }
    }

    @Override
    public void onFail(int size, String id) {
    }

    /**
     * Transient or full loss pauses the video and a regained focus restarts it; other changes are
     * ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            videoView.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            videoView.start();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            videoView.pause();
        }
    }

    /**
     * Hold-to-talk: press starts recording, sliding up cancels it, and release stops the recorder.
     */
    class ButtonLongClick implements View.OnTouchListener {
        int lastY;
        boolean cancelled = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAnima();
                    cancelled = false;
                    lastY = (int) event.getY();
                    mIsRecord = true;
                    // Any result other than 1000 clears mIsRecord; on success the counter shows
                    // and a playing clip is paused.
                    if (J_AudioRecorder.getInstance().startRecordAndFile(mHandler) != 1000) {
                        mIsRecord = false;
                    } else {
                        tv_num.setVisibility(View.VISIBLE);
                        onAudioPause();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Sliding up more than 10 px cancels; e.g. pressing at y 300 and moving to y
                    // 285 (15 px) stops the recorder and resumes the paused clip.
                    if ((lastY - event.getY()) > 10) {
                        stopAnima();
                        tv_num.setVisibility(View.GONE);
                        onAudioResume();
                        J_AudioRecorder.getInstance().stopRecordAndFile();
                        cancelled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only calls stop(); the file is finalised in stopRecord, which mHandler
                    // message 1 reaches.
                    if (!cancelled) {
                        J_AudioRecorder.getInstance().stop();
                        stopAnima();
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the button keeps its own touch
            // handling.
            return false;
        }
    }

    /**
     * Ends a recording, lets auto-play continue, then checks the result: an empty file or a length
     * of 1 or less only shows a toast, while 2 or more is uploaded as voice.
     */
    void stopRecord(int time) {
        tv_num.setVisibility(View.GONE);
        J_AudioRecorder.getInstance().stopRecordAndFile();
        mIsRecord = false;
        AudionotifyDataChanged();
        if (J_AudioRecorder.getInstance().getRecordFileSize() <= 0) {
            ToastUtils.showStringToast(mContext, getString(R.string.j_sq));
        } else if (time <= 1) {
            ToastUtils.showStringToast(mContext, getString(R.string.j_need_time));
        } else {
            voiceTime = time;
            upLoadType = 1;
            getServerUrl();
        }
    }

    /**
     * Fetches the upload address once with a new loading dialog, then uploads directly on later
     * calls; with no network it shows a toast and closes any open dialog.
     */
    public void getServerUrl() {
        if (urlUpload == null) {
            if (CommonUtils.hasNetWork(this)) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                new GetServerUrlNet(79).execute(true);
            } else {
                ToastUtils.showStringToast(this, getString(R.string.toast_no_network));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } else {
            uploadFile();
        }
    }

    /**
     * Pulses the talk button between 100% and 101% around its centre every 900 ms until stopAnima
     * clears it.
     */
    void startAnima() {
        Log.d(TAG, "startAnima");
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.01f, 1.0f, 1.01f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(900);
        sa.setRepeatCount(Animation.INFINITE);
        press_talk.startAnimation(sa);
    }

    void stopAnima() {
        Log.d(TAG, "stopAnima");
        press_talk.clearAnimation();
    }


    /**
     * Resumes a clip only in auto-play and when onAudioPause saved an offset; it starts, seeks
     * back to that offset and clears it.
     */
    public void onAudioResume() {
        if (mMp != null && isAutoPlay && mCurrentPlayPosition != -1) {
            mMp.start();
            if (mCurrentPlayPosition != -1) {
                mMp.seekTo(mCurrentPlayPosition);
            }
            mCurrentPlayPosition = -1;
        }

    }

    /**
     * Pauses a playing clip, clears its playing mark and saves the offset for onAudioResume.
     */
    public void onAudioPause() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            notifyAnima(false, mAutoReadPosition);
            mCurrentPlayPosition = mMp.getCurrentPosition();
        }
    }

    /**
     * Runs after a recording; when not recording it makes sure a player exists and, in auto-play,
     * starts the next clip if none is playing.
     */
    public void AudionotifyDataChanged() {

        if (!mIsRecord) {
            if (mMp == null) {
                initMediaPlayer();
            }
            if (mMp != null && isAutoPlay && !mMp.isPlaying()) {
                playNext();
            }
        }
    }

    /**
     * Plays the clip at mAutoReadPosition and then advances it; e.g. at 2 of 3 clips it plays
     * index 2 and moves to 3, and the next call does nothing.
     */
    void playNext() {
        if (isAutoPlay && mAutoReadPosition < liveChatEntities.size()) {
            J_CustomeApplication.get().log("play position :" + mAutoReadPosition);
            play(mAutoReadPosition++);
        }
    }

    /**
     * Sets one entity's playing mark and redraws the list; positions past the end are ignored.
     */
    void notifyAnima(boolean play, int position) {


        if (position <= (liveChatEntities.size() - 1)) {
            liveChatEntities.get(position).setIsPlaying(play);

            liveChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the voice player on the music stream; since onError returns false, an error also
     * leads to the completion listener.
     */
    void initMediaPlayer() {
        mMp = new MediaPlayer();
        mMp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // In auto-play the finished clip is one before mAutoReadPosition, as playNext
                // already advanced it; otherwise it is mHandPosition.
                notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
                playNext();

            }
        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
    }

    /**
     * Stops any clip in progress and resets the player, which setDataSource needs again, then
     * marks the clip playing and prepares its content path synchronously on the main thread.
     */
    void play(int position) {
        if (mMp == null) {
            initMediaPlayer();
        }
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        mMp.reset();

        try {
            // 播放该条语音评论
            notifyAnima(true, position);
            if (!isAutoPlay) {
                mHandPosition = position;
            }
            mMp.setDataSource(liveChatEntities.get(position).getContent());
            mMp.prepare();
            mMp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests transient focus on the music stream; changes come back to onAudioFocusChange.
     */
    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }
}
