/*
 * Runs one screen that lists audio, photo and video traffic reports for the current FM channel,
 * lets the listener record a voice report or shoot a photo or video, and uploads it. Every network
 * call is fire-and-forget: results come back as BaseEvent objects on the main thread through
 * dataCallBack, keyed by event id, and that switch drives the next step. Sending a report takes
 * three steps: fetch the upload server url once, upload the file or files, then post the report
 * with the returned url or urls. One MediaPlayer plays audio and one VideoView at a time plays
 * video. lastRedPacket tracks which list item is shown as playing, and each playback path clears
 * it.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CameraActivity;
import com.belroria.roadleader.activity.FriendShipActivity;
import com.belroria.roadleader.adapter.FmTrafficAdapter;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.RedBagsDetailEntity;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.net.GetFMRecordProtocol;
import com.belroria.roadleader.net.GetFMRedPaketProtocol;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.GetUserListInFmNet;
import com.belroria.roadleader.net.ReportRoadNet;
import com.belroria.roadleader.net.UpLoadFileNet;
import com.belroria.roadleader.utils.AudioRecorderUtils;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.MarqueeView;
import com.belroria.roadleader.view.VideoView;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.interphone.InterphoneMicWidget;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Registers itself as the list's load listener, the mic widget's record listener and the adapter's
 * click and @-user listener, so list, mic and adapter callbacks all land here.
 */
public class FmReportTrafficFragment extends Fragment implements View.OnClickListener, FmTrafficAdapter.AudioOnClick,
        XListView.IXListViewListener, InterphoneMicWidget.OnMicRecordTickListener, FmTrafficAdapter.OnAtUserActionListener, AbsListView.OnScrollListener {

    private static final String TAG = FmReportTrafficFragment.class.getSimpleName();
    /**
     * MessageFormat pattern for a marquee line with only the gainer filled in; index 0 is the
     * gainer's name.
     */
    public static final String YOU_GET_RED_PACKET = "路友 {0} 领取了红包";
    /**
     * MessageFormat pattern whose index 0 is the sender and index 1 is the gainer; used for
     * marquee entries whose type code is 1.
     */
    public static final String SEND_RED_PACKET = "{0}给路友 {1} 送出了一个路况红包";
    /**
     * Request code for the login screen, which is opened when a recording starts while the user is
     * logged out.
     */
    private static final int REQUEST_CODE_LOGIN = 102;


    private Context context;
    private InterphoneMicWidget iv_tel;
    private ImageView iv_teling;
    private RelativeLayout rl_capture;
    private TextView tv_send;
    private TextView tv_record;
    private TextView tv_time;
    private View mRootView;
    private List<RedPacketBean.RedPacket> redPacketList;
    private FmTrafficAdapter fmTrafficAdapter;
    private XListView listView;
    private ImageView iv_capture;
    private TextView vMicTickTipsText;
    private TextView vMicTickTips;
    private LinearLayout vMicTickTipsContainer;
    private ImageView imageView;
    private AnimationDrawable anim;
    private FMBean fmBean;
    /**
     * Paging cursor sent with each record request: 0 asks for the newest page, otherwise the rcID
     * of the last item already shown.
     */
    private int maxid;
    private int fmid;
    private TextView tv_audio_time;
    private LinearLayout li_chat_audio;
    private RelativeLayout ll_record;
    private LinearLayout ll_bottom;
    private File file;
    private J_Usr user;
    private boolean is_host = false;
    private LinearLayout ll_top;
    private LinearLayout ll_marquee;
    private TextView tv_rule;
    private MarqueeView marqueeView;
    private View header;
    private List<RedBagsDetailEntity.RbLog> rbLogs;
    private String logo;
    private MediaPlayer mMp;
    private String filePath;
    private RedPacketBean.RedPacket lastRedPacket;
    /**
     * Paging mode of the request in flight: 0 means refresh and replace the list, 1 means load
     * more and append. The 8100 and 8102 handlers read it to decide what to stop and whether to
     * replace or append.
     */
    private int action;
    /**
     * Registers with EventBus here and unregisters in onDestroy, so network results are received
     * for the whole life of the fragment, even while its view is hidden.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The "is_host" argument is required; getArguments() must not be null. Host mode hides the
        // bottom reporting bar and plays report audio at maximum volume.
        mRootView = inflater.inflate(R.layout.fm_traffic, null);
        fmBean = FMDataDao.getFmBean();
        is_host = getArguments().getBoolean("is_host");
        initView(is_host);
        initData();
        return mRootView;
    }

    /**
     * Can run more than once: notifyFmBeanChange calls it again on the same root view when the FM
     * mode changes, so the previous list header is removed first. Without that step the list would
     * gain a second header on each change.
     */
    public void initView(boolean is_host) {
        this.is_host = is_host;
        View view = mRootView;
        if (header != null) listView.removeHeaderView(header);
        header = LayoutInflater.from(context).inflate(R.layout.list_head, null);
        ll_marquee = (LinearLayout) header.findViewById(R.id.ll_marquee);
        marqueeView = (MarqueeView) header.findViewById(R.id.marquee);
        listView = (XListView) view.findViewById(R.id.listview);
        iv_tel = (InterphoneMicWidget) view.findViewById(R.id.iv_tel);
        iv_teling = (ImageView) view.findViewById(R.id.iv_teling);
        rl_capture = (RelativeLayout) view.findViewById(R.id.rl_capture);
        tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
        tv_record = (TextView) view.findViewById(R.id.tv_record);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        ll_record = (RelativeLayout) view.findViewById(R.id.ll_record);
        li_chat_audio = (LinearLayout) view.findViewById(R.id.li_chat_audio);
        tv_time = (TextView) header.findViewById(R.id.tv_time);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        vMicTickTips = (TextView) view.findViewById(R.id.interphone_micTickTips);
        vMicTickTipsText = (TextView) view.findViewById(R.id.interphone_micTickTipText);
        vMicTickTipsContainer = (LinearLayout) view.findViewById(R.id.interphone_micTickTipsContainer);
        tv_rule = (TextView) header.findViewById(R.id.tv_rule);
        ll_top = (LinearLayout) header.findViewById(R.id.ll_top);
        iv_tel.setCircleTouchMode(true);
        iv_tel.setOnMicRecordTickListener(this);
        iv_tel.setAnimView(iv_teling);
        iv_tel.setMaxRecordSecond(20);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        iv_capture = (ImageView) view.findViewById(R.id.iv_capture);
        iv_capture.setOnClickListener(this);
        // Hosts get no reporting controls at all. Listeners keep the mic, but the camera button is
        // hidden when the FM bean reports isFmType.
        if (this.is_host) {
            ll_bottom.setVisibility(View.GONE);
        } else {
            if (fmBean != null && fmBean.isFmType()) {
                rl_capture.setVisibility(View.GONE);
            }
        }
        tv_record.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        li_chat_audio.setOnClickListener(this);
        listView.addHeaderView(header);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The pull-to-refresh label starts with the time the view was built.
        listView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        listView.setOnScrollListener(this);
        ll_record.setOnClickListener(this);
        if (fmBean != null) {
            // The top header block is only shown for live modes 0 and 3, and it is hidden when
            // there is no FM bean.
            if (fmBean.getFmLiveMode() == 0 || fmBean.getFmLiveMode() == 3) {
                ll_top.setVisibility(View.VISIBLE);
            } else {
                ll_top.setVisibility(View.GONE);
            }
        } else {
            ll_top.setVisibility(View.GONE);
        }

    }

    /**
     * Detaches and unregisters any previous adapter, so the next 8100 or 8102 result builds a
     * fresh one for the new mode. It then requests the first page of 10 records and the channel's
     * red packet data.
     */
    public void initData() {
        if (fmTrafficAdapter != null) {
            listView.setAdapter(null);
            EventBus.getDefault().unregister(fmTrafficAdapter);
            fmTrafficAdapter = null;
        }
        tv_time.setText(DateUtil.getMonthAndDate(System.currentTimeMillis()));
        // A new empty list, so a failure (8102) before any data arrives still gives the adapter a
        // list to show.
        redPacketList = new ArrayList<>();
        if (fmBean != null) {
            if (StringUtils.isValid(fmBean.getRules())) {
                tv_rule.setText(fmBean.getRules());
            }
            fmid = fmBean.getRid();
            logo = fmBean.getLogo();
            maxid = 0;
            action = 0;
            new GetFMRecordProtocol(fmid, 10, maxid, 0, action).execute(true);
            new GetFMRedPaketProtocol(fmid, 0).execute(true);
            User user = RoadApplication.getInstance().mUser;
            // The default location text for reports is built by joining district, street and
            // number from the current user. A photo report can replace it with an address returned
            // by the camera screen.
            locname = user.getDistrict() + user.getStreet() + user.getNumber();
        }
        // Matches the 20-second cap set on the mic widget in initView.
        AudioRecorderUtils.getInstance().setTotaltime(20);
    }


    public void onResume() {
        super.onResume();
        // The session user is read on every resume, not once, so uploads and reports use the
        // account that is current after a login from the record flow. uploadFile and the event
        // handlers depend on this field.
        user = RoadApplication.getInstance().mUser.getJ_Usr();
        iv_tel.setEnabled(true);
    }

    /**
     * Static flag read and cleared by the 42001 and 42002 handlers. Those handlers only act on a
     * user-info result while it is true, which limits them to a request this screen marked as
     * started by a click.
     */
    public static boolean isClick;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the recorded clip under review. The review panel is closed and playback of the
            // preview is stopped first.
            case R.id.tv_send:        //发送
                mtype = 0;
                ll_record.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);
                stop();
                file = new File(filePath);
                time = (int) (System.currentTimeMillis() / 1000);
                LogUtils.d(TAG, "time: " + time);
                // The upload url is fetched once and cached. When it is missing, the upload itself
                // runs from the 1080 handler after the url arrives.
                if (StringUtils.isEmpty(urlUpload)) {
                    new GetServerUrlNet(79).execute(true);
                } else {
                    if (file != null)
                        uploadFile();
                }
                break;
            // The camera screen returns to onActivityResult with request code 1000. Result 101
            // means a photo, 102 means a photo plus video, and 103 means a camera permission
            // problem.
            case R.id.iv_capture:        //拍照
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra("video", "video");
                startActivityForResult(intent, 1000);
                break;
            case R.id.li_chat_audio:
                // Plays the user's own recording as a preview. Any list item marked as playing is
                // cleared first, because the shared MediaPlayer is about to switch source.
                if (lastRedPacket != null) {
                    lastRedPacket.setPlaying(false);
                    fmTrafficAdapter.notifyDataSetChanged();
                    lastRedPacket = null;
                }
                play(filePath);
                imageView.setImageResource(R.drawable.frame);
                anim = (AnimationDrawable) imageView.getDrawable();
                anim.start();
                break;
            // Discards the recording under review and returns to the bottom bar. The recorded file
            // is left in filePath and is replaced by the next recording.
            case R.id.tv_record:      //取消
                ll_record.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);
                stop();
                break;
        }
    }

    @Override
    public void onClickLister(int position) {
        clearVideoView();
        if (anim != null) {
            anim.stop();
            imageView.setImageResource(R.drawable.ic_bubble_sound_white);
            anim = null;

        }
        RedPacketBean.RedPacket redPacket = redPacketList.get(position);
        if (lastRedPacket != null && redPacket.getRcID() != lastRedPacket.getRcID()) {
            lastRedPacket.setPlaying(false);
        }
        play(redPacket.getUrl());
        redPacket.setPlaying(true);
        fmTrafficAdapter.notifyDataSetChanged();
        lastRedPacket = redPacket;

    }

    @Override
    public void onRefresh() {
        maxid = 0;
        action = 0;
        new GetFMRecordProtocol(fmid, 10, maxid, 0, action).execute(true);
    }

    @Override
    public void onLoadMore() {
        if (redPacketList != null && redPacketList.size() > 0) {
            maxid = redPacketList.get(redPacketList.size() - 1).getRcID();
            action = 1;
            new GetFMRecordProtocol(fmid, 10, maxid, 0, action).execute(true);
        }
    }

    @Override
    public void onMicRecordTick(long second) {
        if (!J_CustomeApplication.get().isLogin()) {
            onMicRecordCancel(2);
        } else {
            onAudioPause();
            vMicTickTipsContainer.setVisibility(View.VISIBLE);
            vMicTickTips.setText(String.valueOf(second));
        }
    }

    @Override
    public void onMicRecordCancel(int cancelState) {
        switch (cancelState) {
            case -1:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(context, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
                    iv_tel.cancelRecord();
                    break;
                }
            case 0:
                vMicTickTipsText.setText("手指上划，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_gray_alpha_corners);
                break;
            case 1:
                vMicTickTipsText.setText("松开手指，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_red_alpha_corners);
                break;
            case 2:
                vMicTickTipsText.setText("手指上划，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_gray_alpha_corners);
                vMicTickTipsContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Length in seconds of the recording under review. It is shown in the bubble and sent with the
     * report as the audio length.
     */
    int length;

    @Override
    public void onMicRecordFinished(int timerNum) {
        vMicTickTipsContainer.setVisibility(View.GONE);
        if (J_CustomeApplication.get().isLogin())
            if (timerNum <= 5) {
                ToastUtils.showLongToast(context, getString(R.string.record_time));
            } else {
                sendMessage(AudioRecorderUtils.getInstance().getRecordFile(), timerNum);
            }
    }

    /**
     * 发送语音消息
     */
    private void sendMessage(String file, int second) {
        // Does not upload anything. It stores the recording's path and length and swaps the bottom
        // bar for the review panel, and the upload only starts when the send button is pressed.
        // CommonUtils.setLayout sizes the audio bubble from the seconds.
        length = second;
        tv_audio_time.setText(length + "\"");
        ll_bottom.setVisibility(View.GONE);
        ll_record.setVisibility(View.VISIBLE);
        CommonUtils.setLayout(li_chat_audio, second, context);
        filePath = file;
    }


    public void onAudioPause() {
        // Pauses only while audio is actually playing, and then clears the playing mark on the
        // current list item so its icon stops.
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            if (lastRedPacket != null) {
                lastRedPacket.setPlaying(false);
                fmTrafficAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 初始化mediaplayer
     */
    void initMediaPlayer() {
        // Built lazily by play on first use and reused for every clip. The error listener returns
        // false, so the player's completion listener runs after an error as well, which resets the
        // UI marks.
        mMp = new MediaPlayer();
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The list flags are only cleared for non-hosts, and only while the fragment is
                // still attached. This keeps the adapter from being touched after the screen has
                // gone.
                if (!is_host && getActivity() != null) {
                    if (lastRedPacket != null) {
                        lastRedPacket.setPlaying(false);
                        fmTrafficAdapter.notifyDataSetChanged();
                        lastRedPacket = null;
                    }
                }
                if (anim != null) {
                    anim.stop();
                    imageView.setImageResource(R.drawable.ic_bubble_sound_white);
                    anim = null;
                }
            }

        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here rather than in play, because play uses prepareAsync and the
                // player is not ready until this callback.
                mp.start();
            }
        });
    }

    /**
     * 停止播放
     */
    public void stop() {

        // A playing player is stopped. An idle or finished one is reset so the next play starts
        // from a clean state. A null player means nothing has been played yet and there is nothing
        // to do.
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        } else if (mMp != null) {
            mMp.reset();
        }
    }

    /**
     * 开始播放
     */
    void play(String url) {

        // Lazily creates the player so screens that never play audio never allocate one.
        if (mMp == null) {
            initMediaPlayer();
        }
        // A single MediaPlayer is reused. reset() returns it to the idle state so a new data
        // source can be set. prepareAsync() loads the url without blocking the calling thread, and
        // playback starts in onPrepared.
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        mMp.reset();
        try {
            mMp.setDataSource(url);
            mMp.prepareAsync();
            // In host mode every clip raises the music stream to its maximum volume before it
            // plays.
            if (is_host) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload server url, filled by the 1080 event and kept for the rest of the fragment's life so
     * later reports skip the lookup.
     */
    String urlUpload;
    private File imgFile;
    /**
     * Kind of report being sent: 0 is a voice clip, 1 is a photo, 2 is a photo plus video.
     * uploadFile and the 1072 handler branch on it.
     */
    int mtype;
    /**
     * Filled by the 42009 event. The 42001 handler puts the clicked user at the front of this list
     * before opening the friendship screen.
     */
    private List<SwipeEntity> swipeEntityList;
    private void uploadFile() {
        // Both result urls are cleared before each upload, because the photo-plus-video case waits
        // until both are non-empty. Without this reset, urls left from an earlier report would let
        // the report go out before the new uploads finish.
        imgUrl = "";
        videoUrl = "";
        // Nothing is uploaded when no user is set, which happens if onResume has not run.
        // Photo-plus-video starts two parallel uploads tagged "img" and "video", and the 1072
        // handler matches each result by its tag.
        if (user != null) {
            if (mtype == 0) {
                new UpLoadFileNet(urlUpload, 12, "fm_sblk_audio_" + user.getId(), file, true, true).execute(true);
            } else if (mtype == 1) {
                new UpLoadFileNet(urlUpload, 12, "fm_sblk_audio_" + user.getId(), imgFile, true, true).execute(true);
            } else if (mtype ==2) {
                new UpLoadFileNet(urlUpload, 12, "fm_sblk_audio_" + user.getId(), imgFile, true, true,"img").execute(true);
                new UpLoadFileNet(urlUpload, 12, "fm_sblk_audio_" + user.getId(), videoFile, true, true,"video").execute(true);
            }
        }
    }

    String imgUrl = "";
    String videoUrl = "";
    private File videoFile;
    /**
     * Seconds since the epoch, taken when a report is started.
     */
    int time;

    /**
     * The single entry point for network results on the main thread. Each case handles one event
     * id that one of the requests in this file produces.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 1072:
                String tag = baseEvent.getTag();
                // Only upload results whose tag contains "audio" are treated as report uploads.
                // For a voice report the returned url is the audio url. For a photo the audio url
                // stays empty and imgUrl carries the photo.
                if (tag.contains("audio")) {
                    String url = "";
                    if (mtype == 0) {
                        url = (String) baseEvent.getObject();
                    } else if (mtype == 1) {
                        imgUrl = (String) baseEvent.getObject();
                    } else if (mtype ==2){
                        if (tag.contains("img"))
                            imgUrl = (String) baseEvent.getObject();
                        else if (tag.contains("video"))
                            videoUrl = (String) baseEvent.getObject();
                        // The first of the two uploads for photo-plus-video only stores its url
                        // and leaves. The report is posted on the second, once both urls are set.
                        if (StringUtils.isEmpty(imgUrl) || StringUtils.isEmpty(videoUrl)) break;
                    }
                    // Posts the report with the user, the audio length (only meaningful for
                    // voice), the channel, the location text, the media urls and the type.
                    new ReportRoadNet(user.getId(), user.getName(), user.getHead_img(), length, url, fmid, locname, imgUrl, videoUrl,mtype).execute(true);

                }
                break;
            case 1073:
                ToastUtils.showLongToast(context, "上传失败");
                break;
            case 1080:
                // Caches the upload url and continues the upload that was waiting for it, using
                // whatever mtype and files the send or camera step set.
                urlUpload = (String) baseEvent.getObject();
                uploadFile();

                break;
            case 1081:
                ToastUtils.showLongToast(context, getString(R.string.get_server_fail));
                break;
            case 8155:
                ToastUtils.showLongToast(context, "上报成功");
                // After a successful report the newest page is reloaded so the new item shows. In
                // user-live mode with an open channel, the channel is also sent a success message.
                maxid = 0;
                action = 0;
                new GetFMRecordProtocol(fmid, 10, maxid, 0, action).execute(true);
                if (FMDataDao.getFmBean() != null && FMDataDao.getFmBean().isUserLiveType() && FMDataDao.getChannel() != null)
                    FMDataDao.getChannel().sendReportTrafficSuccessMessage();
                break;
            case 8156:
                ToastUtils.showLongToast(context, "上报失败");
                break;
            case 8100:
                // Stops the refresh or load-more spinner that matches the request in flight.
                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }

                RedPacketBean redPacketBean = (RedPacketBean) baseEvent.getObject();
                // A null result still makes sure an adapter exists, so the list can show its empty
                // state. The footer is removed when there is nothing to page through.
                if (redPacketBean == null) {
                    if (fmTrafficAdapter == null) {
                        fmTrafficAdapter = new FmTrafficAdapter(context, is_host, redPacketList, this);
                        listView.setAdapter(fmTrafficAdapter);
                        fmTrafficAdapter.setListener(this);
                    }
                    if (redPacketList == null || redPacketList.size() == 0) {
                        listView.removeFootView();
                    }
                    return;
                }
                List<RedPacketBean.RedPacket> list = redPacketBean.getList();
                // First data for this adapter: the result list becomes the backing list, and the
                // uids of its authors are sent to GetUserListInFmNet together with the current
                // user's id.
                if (fmTrafficAdapter == null) {
                    redPacketList = list;
                    fmTrafficAdapter = new FmTrafficAdapter(context, is_host, redPacketList, this);
                    listView.setAdapter(fmTrafficAdapter);
                    fmTrafficAdapter.setListener(this);
                    List<String> userList = new ArrayList<>();
                    for (RedPacketBean.RedPacket redPacket : list) {
                        userList.add(redPacket.getUid());
                    }
                    new GetUserListInFmNet(userList, user.getId()).execute(true);
                } else if (action == 0) {
                    // A refresh replaces the list and scrolls back to the top. A load-more appends
                    // to the current list and keeps the scroll position.
                    redPacketList = list;
                    fmTrafficAdapter.setList(redPacketList);
                    fmTrafficAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                } else {
                    redPacketList.addAll(list);
                    fmTrafficAdapter.setList(redPacketList);
                    fmTrafficAdapter.notifyDataSetChanged();

                }
                if (redPacketList == null || redPacketList.size() == 0) {
                    listView.removeFootView();

                }
                break;
            case 8102:
                // On failure an adapter is still created, so the list is usable, and the footer
                // goes away if nothing was ever loaded.
                if (fmTrafficAdapter == null) {
                    fmTrafficAdapter = new FmTrafficAdapter(context, is_host, redPacketList, this);
                    listView.setAdapter(fmTrafficAdapter);
                    fmTrafficAdapter.setListener(this);
                }

                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }
                if (redPacketList == null || redPacketList.size() == 0) {
                    listView.removeFootView();
                }
                ToastUtils.showLongToast(context, context.getString(R.string.toast_get_data_fail));
                break;
            case 8107:
                // Red packet log data: a non-null result rebuilds and shows the marquee, and a
                // null result or the 8108 event hides it.
                RedBagsDetailEntity redBagsDetailEntity = (RedBagsDetailEntity) baseEvent.getObject();
                if (redBagsDetailEntity != null) {
                    ll_marquee.setVisibility(View.VISIBLE);
                    rbLogs = redBagsDetailEntity.getRblogs();
                    initMarqueeView();
                } else {
                    ll_marquee.setVisibility(View.GONE);
                }
                break;
            case 8108:
                ll_marquee.setVisibility(View.GONE);
                break;
            case 42001:
                if (isClick) {
                    UserInfoEntity userInfoEntity = ((UserInfoEntity) baseEvent.getObject());
                    if (userInfoEntity == null) {
                        ToastUtils.showLongToast(context, "获取用户信息失败");
                    } else {
                        // Outside anchor mode, the clicked user is shown as the first card on the
                        // friendship screen. Any card already listed for the same uid is removed,
                        // but its attention flag is carried over first. In anchor mode the
                        // adapter's user dialog is filled in place instead.
                        if (!FMDataDao.isAnchorMode()){
                            String userid = baseEvent.getTag();
                            if (userInfoEntity != null) {
                                SwipeEntity swipe = new SwipeEntity(userid, userInfoEntity.getHead(), userInfoEntity.getNick(), userInfoEntity.getSpecial(),
                                        userInfoEntity.getAge(), userInfoEntity.getConstellation(), userInfoEntity.getLocation(),
                                        userInfoEntity.getSex(), userInfoEntity.getNum(), userInfoEntity.getPicture(), userInfoEntity.getSignature());
                                LogUtils.d(TAG, "size: " + swipeEntityList.size());
                                for (int i = 0; i < swipeEntityList.size(); i++) {
                                    SwipeEntity swipeEntity = swipeEntityList.get(i);
                                    if (swipeEntity.getUid().equals(userid)) {
                                        swipe.setIsAttention(swipeEntity.getIsAttention());
                                        swipeEntityList.remove(swipeEntity);
                                    }
                                }
                                swipeEntityList.add(0, swipe);
                                Intent intent = new Intent(getActivity(), FriendShipActivity.class);
                                intent.putExtra("data", (Serializable) swipeEntityList);
                                startActivity(intent);
                                isClick =false;
                            }
                        }else {
                            // Uses the adapter directly, so this branch expects the list to have
                            // loaded at least once.
                            fmTrafficAdapter.setUserInfoDialogData(userInfoEntity);
                            isClick = false ;
                        }

                    }
                }
                break;
            case 42002:
                if (isClick) {
                    ToastUtils.showLongToast(context, "获取用户信息失败");
                    isClick = false;
                }
                break;
            case 42009:
                swipeEntityList = (List<SwipeEntity>) baseEvent.getObject();
                break;

        }
    }

    @Override
    public void onDestroy() {
        stop();
        clearVideoView();
        EventBus.getDefault().unregister(this);
        if (fmTrafficAdapter != null) EventBus.getDefault().unregister(fmTrafficAdapter);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
            if (!is_host) {
                ll_record.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);
            }
            stop();
            clearVideoView();
        } else {
            maxid = 0;
            action = 0;
            new GetFMRecordProtocol(fmid, 10, maxid, 0, action).execute(true);
        }
    }

    /**
     * 设置信息显示
     */
    private void initMarqueeView() {
        // Clears the marquee before filling it, so repeated 8107 events do not stack old entries.
        marqueeView.removeAllMarqueeViews();
        marqueeView.setViewMargin(DensityUtil.dip2px(context, 50));
        marqueeView.setScrollSpeed(5);
        if (rbLogs == null) {
            ll_marquee.setVisibility(View.GONE);
        } else {
            // Long logs are cut to the tail end, so only the latest entries scroll.
            if (rbLogs.size() > 20)
                rbLogs = rbLogs.subList(rbLogs.size() - 20, rbLogs.size() - 1);
            for (int i = 0; i < rbLogs.size(); i++) {
                RedBagsDetailEntity.RbLog rbLog = rbLogs.get(i);
                String sender = rbLog.getSender();
                String gainer = rbLog.getGainer();
                String message = "";
                View view = LayoutInflater.from(context).inflate(R.layout.item_marquee, null);
                SimpleDraweeView iv_logo = (SimpleDraweeView) view.findViewById(R.id.iv_logo);
                TextView tv = (TextView) view.findViewById(R.id.tv);

                // Type 1 shows the channel logo with the sender-to-gainer text. Type 2 shows a red
                // packet icon with the gainer-only text.
                switch (rbLog.getC()) {
                    case 1:
                        iv_logo.setImageURI(logo);
                        message = MessageFormat.format(SEND_RED_PACKET, sender, gainer);
                        break;
                    case 2:
                        iv_logo.setImageResource(R.drawable.ic_red);
                        message = MessageFormat.format(YOU_GET_RED_PACKET, gainer);
                        break;
                }


                // The gainer's name is found in the formatted text with indexOf and coloured
                // green. For example, with gainer "Li" in "路友 Li 领取了红包" the span covers indexes 3
                // to 5.
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.tv_green)),
                        message.indexOf(gainer), message.indexOf(gainer) + gainer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannableString);
                marqueeView.addViewInQueue(view);
            }
            // Scrolling starts only after all entries are queued.
            marqueeView.setScrollDirection(2);
            marqueeView.startScroll();
        }
    }

    @Override
    public void onAtUserEvent(J_Friend friend) {

    }

    public void setReportListVisibility(int visibility) {
        // listView and marqueeView are only set once initView has run, so these helpers check for
        // null and can be called by the host screen before the view exists.
        if (listView != null) {
            listView.setVisibility(visibility);
        }
    }

    public void startMarqueeMessage() {
        if (marqueeView != null) {
            marqueeView.startScroll();
        }
    }

    public void stopMarqueeMessage() {
        if (marqueeView != null) {
            marqueeView.stopScroll();
        }
    }

    /**
     * fm模式改变回掉
     */
    public void notifyFmBeanChange(FMBean fmBean) {
        // Rebuilds the same root view for a new FM bean. The host flag comes from the bean's
        // anchor mode, and initData reloads the list and red packet data under the new mode.
        this.fmBean = fmBean;
        is_host = fmBean.isAnchorMode();
        initView(is_host);
        initData();
    }

    /**
     * 视频播放
     */
    private RelativeLayout rl_videoView;
    /**
     * Only one VideoView exists at a time. It is created inside the tapped row's video container
     * and removed by clearVideoView, which also nulls these row views.
     */
    private VideoView videoView;
    private SimpleDraweeView iv_video;
    private ImageView iv_play;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adapterCallBack(AdapterEvent adapterEvent) {
        LogUtils.d(TAG, "adapterCallBack: ");
        stop();
        clearVideoView();
        if (anim != null) {
            anim.stop();
            imageView.setImageResource(R.drawable.ic_bubble_sound_white);
            anim = null;

        }
        RedPacketBean.RedPacket redPacket = redPacketList.get(adapterEvent.getPosition());
        if (lastRedPacket != null && redPacket.getRcID() != lastRedPacket.getRcID()) {
            lastRedPacket.setPlaying(false);
        }
        View view = adapterEvent.getView();
        // The row's video container, cover image and play button are kept so clearVideoView can
        // restore the cover and button later.
        rl_videoView = (RelativeLayout) view.findViewById(R.id.rl_video);
        iv_video = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        String url = (String) adapterEvent.getObject();
        initVideoView(url);
        redPacket.setPlaying(true);
        fmTrafficAdapter.notifyDataSetChanged();
        lastRedPacket = redPacket;
    }

    /**
     * 清除videoview
     */
    private void clearVideoView() {
        // Safe to call repeatedly: it only acts while a VideoView exists. It is called before
        // every new playback, on scroll, on hide and on destroy, because the row that holds the
        // video can be recycled or hidden.
        if (videoView != null) {
            videoView.stopPlayback();
            rl_videoView.removeView(videoView);
            if (iv_video != null)
                iv_video.setVisibility(View.VISIBLE);
            if (iv_play != null)
                iv_play.setVisibility(View.VISIBLE);
            // lastRedPacket is set when a video starts (see adapterCallBack), but it may have been
            // cleared since. If still set, it is cleared here together with the video.
            if (lastRedPacket != null)
                lastRedPacket.setPlaying(false);
            videoView = null;
            iv_video = null;
            iv_play = null;
        }
    }

    /**
     * 初始化videoview
     */
    private void initVideoView(final String play_url) {
        // The play button is hidden at once. The cover image stays until the player is prepared,
        // so no blank frame shows while loading.
        iv_play.setVisibility(View.GONE);
        videoView = new VideoView(getActivity());
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        videoView.start();
        rl_videoView.addView(videoView);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                iv_video.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // An error only sets isError. The video stays in place, and the next touch on it
                // reloads the same url and tries again.
                isError = true;
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isError) {
                    videoView.setVideoPath(play_url);
                    videoView.start();
                    isError = false;
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // When a video finishes, the cover and play button come back and the VideoView is
                // torn down, so the row returns to its idle look.
                videoView.stopPlayback();
                iv_video.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                clearVideoView();
            }
        });
    }

    /**
     * Set by the VideoView error listener and cleared when a touch restarts playback.
     */
    private boolean isError;
    /**
     * Location text sent with each report. It is built from the user's address in initData, and a
     * photo report can replace it with the camera screen's address.
     */
    String locname;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // A photo result: the photo becomes imgFile, and a non-empty address from the
                // camera screen replaces the location text for this and later reports.
                if (resultCode == 101) {
                    mtype = 1;
                    String img_path = data.getStringExtra("path"); // 图片路径
                    String address = data.getStringExtra("address");
                    if (StringUtils.isValid(address)) {
                        locname = address;
                    }
                    imgFile = new File(img_path);
                    time = (int) (System.currentTimeMillis() / 1000);
                    if (StringUtils.isEmpty(urlUpload)) {
                        new GetServerUrlNet(79).execute(true);
                    } else {
                        uploadFile();
                    }
                }else if (resultCode==102){
                    // A photo plus video result: both files are kept for the two parallel uploads
                    // started by uploadFile.
                    mtype =2;
                    String img_path = data.getStringExtra("img_path");
                    String video_path = data.getStringExtra("video_path");
                    imgFile = new File(img_path);
                    videoFile = new File(video_path);
                    time = (int) (System.currentTimeMillis() / 1000);
                    if (StringUtils.isEmpty(urlUpload)) {
                        new GetServerUrlNet(79).execute(true);
                    } else {
                        uploadFile();
                    }
                } else if (resultCode == 103) {
                    android.widget.Toast.makeText(getActivity(), "请检查相机权限~", android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d(TAG,"onScrollStateChanged");
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                clearVideoView();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (fmTrafficAdapter != null)
                    fmTrafficAdapter.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
