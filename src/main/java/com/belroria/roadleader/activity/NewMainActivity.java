/*
 * Runs the app's home screen: it hosts a map fragment, a news-audio strip and an oil-reward area.
 * On start it fires a batch of background requests, binds the news player service, checks location
 * services and permissions, requests an upgrade check and deletes temporary download files.
 * Results come back through two main-thread EventBus subscribers: onIndexCallBack switches on the
 * event id to store data or toggle oil tips and dialogs, and onLocationChanged turns each location
 * into city and GPS fields on the application's user object. That user object, mJ_usr and
 * mLocation are written both on the main thread and on worker threads. locationFinish runs at most
 * once, on the first location, and only when no city was already selected.
 */
package com.belroria.roadleader.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_UpgradeBean;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_UpgradeProtocol;
import com.sd.service.J_PushMessageReceiver;
import com.sd.util.J_IMUtil;
import com.sd.util.J_ToastUtil;
import com.sd.util.J_UpgradeUtil;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.TagBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.bean.eventbus.LocationEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.dao.UserInfoDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighSpeedEntity;
import com.belroria.roadleader.entity.OneBuyAdvertisingEntity;
import com.belroria.roadleader.entity.OneBuyMarqueeViewEntity;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.entity.RuleEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.fragment.FMMapFragment;
import com.belroria.roadleader.map.AMapLocationUtils;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.net.GetCityCamNet;
import com.belroria.roadleader.net.GetGgReportTokenProtocol;
import com.belroria.roadleader.net.GetOneBuyAdvertisingNet;
import com.belroria.roadleader.net.GetOneBuyMarqueeViewNet;
import com.belroria.roadleader.net.GetOneBuyTagNet;
import com.belroria.roadleader.net.GetRuleNet;
import com.belroria.roadleader.net.GetUserDetailNet;
import com.belroria.roadleader.net.HighSpeedIndexProtocol;
import com.belroria.roadleader.net.MyOilNet;
import com.belroria.roadleader.net.NeedCompleteInfoNet;
import com.belroria.roadleader.net.NewVersionIndexProtocol;
import com.belroria.roadleader.net.NewsMediaListNet;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.APKVersionCodeUtils;
import com.belroria.roadleader.view.OneBuyAboutMainDialog;
import com.belroria.roadleader.view.marqueeview.MarqueeView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class NewMainActivity extends BaseActivity implements IQueuePlayer.OnProgressRefreshListener, IQueuePlayer.OnPlayStatusChangeCallbackListener,J_Callback<Object>, J_UpgradeUtil.OnFailedCallback {
    /**
     * Log tag used by onLocationChanged when it logs the received coordinates and address parts.
     */
    public static final String TAG = "NewMainActivity";
    private FMMapFragment fmMapFragment;                                       // 第一个fragment
    private RelativeLayout vFmContainer;                                       // 第一个fragment 的容器
    /**
     * Latest located coordinate. Both the location worker thread and the first-location branch on
     * the main thread write it, and locationFinish reads it.
     */
    private LatLng mLocation;
    /**
     * Account object that checkVersion and NeedCompleteInfoNet read. It is reloaded from the
     * application's mUser in onCreate, in the initData worker, on state restore and on the first
     * location if still null.
     */
    private J_Usr mJ_usr;
    /**
     * Application user whose city and GPS fields this class fills in. It stays null until the
     * initData worker, onRestoreInstanceState or a location event assigns it, and the 42001 case
     * compares event tags against its uid.
     */
    private User user;
    private OneBuyAdvertisingEntity advertisingEntity;                         // 广告数据实体
    private OneBuyAboutMainDialog vOneBuyAboutMainDialog;                      // 广告窗口
    private OneBuyMarqueeViewEntity viewEntity;                                // 跑马灯窗口
    private List<OneBuyMarqueeViewEntity.OneBuyMarqueeView> marqueeViewList;   // 跑马灯List
    private ArrayList<String> notices = new ArrayList<>();                     // 跑马灯
    /**
     * Read from the launching intent's "isSelect" extra, default false. When true, the first
     * location does not call locationFinish, so the selected-city fields are left as they were.
     */
    private boolean isSelect;                                                  // 判断用户是否选择过城市
    private ServiceConnection mNewsAudioServiceConnection;
    private NewsPlayer mNewsAudioPlayer;
    private FMMapFragment vMapFragment;
    private TextView vNewsAudioTitle;
    private TextView vNewsAudioDatetime;
    private CircleProgressBar vNewsAudioProgressBar;
    private ImageView vNewsAudioPlayIcon;
    private ImageView oil_btn;
    private LinearLayout rl_news;
    private RelativeLayout rl_oil_tip;
    private ImageView iv_road_friend;
    private RelativeLayout vNewsAudioProgressContainer;
    private MarqueeView vOilMarqueeView;                                        // 加油的跑马灯
    private LinearLayout vOilTipsMarquee;                                       // 加油跑马灯的容器
    private LinearLayout vOilTipsContainer;                                     // 加油获得的总金币的布局
    private ImageView vOilRedPoint;                                             // 加油获取了金币会有小红点
    /**
     * Set on the first location event so the once-only work in onLocationChanged (profile check
     * and locationFinish) is not repeated on later fixes.
     */
    private boolean isLocation;

    private SimpleDraweeView sdv_header;                                        // 在FM列表点击播放变更的FM头像

    /**
     * Screen size in pixels, captured once from the default display in onCreate.
     */
    private int height;
    private int width;

    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares the current
     * time against it to detect a second press.
     */
    private long lastTime;

    /**
     * Only the oil button sets this to 1, and nothing in this class sets it back to 0, so once the
     * user has opened the oil screen the 8179 case keeps the marquee hidden.
     */
    private int marquee = 0;                                                    // 标记加油的marqueeView是否被点击过 0代表没有，1代表点击
    /**
     * Created with the activity on the main thread, so the delayed marquee hide posted in the
     * 10315 case runs on the UI thread.
     */
    Handler mHandler=new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout, EventBus registration and views come before initData and the location check,
        // because the event handlers write to the views that initView looks up.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);
        // On recreation, lets J_Config restore its own values from the saved bundle before
        // anything reads it.
        if (savedInstanceState != null) {
            J_Config.get().onCreate(savedInstanceState);
        }
        setContentView(R.layout.activity_new_main);
        // Registering is what delivers any sticky AMapLocation to onLocationChanged. Registration
        // must stay before initData so that events posted by its background requests have a
        // subscriber.
        EventBus.getDefault().register(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        width = dm.widthPixels;
        height = dm.heightPixels;
        initView();
        initData();
        J_IMUtil.connectIM(NewMainActivity.this, null);
        // mJ_usr must be set here, before J_IMUtil.Register and checkVersion use it, because the
        // initData worker assigns it only later and on another thread.
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        J_IMUtil.Register(mJ_usr);
        // The player reference becomes available only when the service connects, so the news
        // strip's click handler and status callbacks can see it still null for a while.
        bindNewsAudioService();
        // Location tracking starts only from inside this check, and only when location services
        // are on and neither location op is ignored.
        checkLocationPermission(this);
        checkVersion();
        deleteDownloadTemp();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        vFmContainer = (RelativeLayout)findViewById(R.id.fm_container);
        vOilTipsContainer = (LinearLayout) findViewById(R.id.oilTips_container);
        vOilMarqueeView = (MarqueeView) findViewById(R.id.oil_marquee_view);
        vOilTipsMarquee = (LinearLayout) findViewById(R.id.oilTips_marquee);
        oil_btn = (ImageView) findViewById(R.id.oil_btn);
        // Opens the oil screen with request code 1002, hides the oil marquee and sets marquee to 1
        // so later 8179 events keep it hidden.
        oil_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NewMainActivity.this, AntOilActivity.class),1002);
                vOilTipsMarquee.setVisibility(View.INVISIBLE);
                marquee = 1;
            }
        });
        vOilRedPoint = (ImageView) findViewById(R.id.oil_red_point);
        rl_oil_tip = (RelativeLayout) findViewById(R.id.rl_oil_tip);
        iv_road_friend = (ImageView) findViewById(R.id.iv_road_friend);
        vNewsAudioProgressBar = (CircleProgressBar)findViewById(R.id.line_progress);
        sdv_header = (SimpleDraweeView)findViewById(R.id.sdv_header);
        vNewsAudioPlayIcon = (ImageView)findViewById(R.id.newsAudioPlayBtn);
        vNewsAudioProgressContainer = (RelativeLayout)findViewById(R.id.fm_progressContainer);
        vNewsAudioTitle = (TextView)findViewById(R.id.newsAudioTitle);
        vNewsAudioDatetime = (TextView)findViewById(R.id.newsAudioDatetime);
        rl_news = (LinearLayout) findViewById(R.id.rl_news);
        findViewById(R.id.rl_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mNewsAudioPlayer is only set once the service connects. A tap before that
                // happens takes the else branch.
                if (mNewsAudioPlayer != null && mNewsAudioPlayer.getCurrentItem()!=null) {
                    Intent intent = new Intent(NewMainActivity.this, RoadTrafficRidioActivity.class);
                    intent.putExtra("type",mNewsAudioPlayer.getCurrentItem().getType());
                    startActivity(intent);
                }
                else{
                    // The toast is shown, then the news list is requested again, so a later tap
                    // can find a current item once the player has one.
                    ToastUtils.showStringToast(NewMainActivity.this,"网络请求失败，稍后再试");
                    //获取新闻类型
                    NewsMediaListNet netNew = new NewsMediaListNet(RoadApplication.getInstance().mUser.getUid(),false);
                    netNew.execute(true);
                }
            }
        });
    }

    /**
     * 初始化数据和fragment
     */
    private void initData() {
        // This fragment is held in vMapFragment and tagged with its simple class name.
        // onLocationChanged only refreshes through the separate fmMapFragment field.
        vMapFragment = new FMMapFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fm_container, vMapFragment, vMapFragment.getClass().getSimpleName()).commit();
        // All requests below run on one plain worker thread so that no network call starts on the
        // UI thread. None of their return values are read here.
        Runnable runnable = new Runnable() {
            public void run() {
                MyOilNet myOilNet = new MyOilNet(RoadApplication.getInstance().mUser.getJ_Usr().getId());
                myOilNet.execute(true);

                // The -1 passed here is the position value that the 10315 and 10316 cases require
                // before they touch the marquee.
                GetOneBuyMarqueeViewNet getOneBuyMarqueeViewNet = new GetOneBuyMarqueeViewNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(),-1);
                getOneBuyMarqueeViewNet.execute(true);

                // mJ_usr is read again here; onCreate reads it before J_IMUtil.Register(mJ_usr)
                // and checkVersion(), which run right after this thread starts.
                mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                user = RoadApplication.getInstance().mUser;

                new GetCityCamNet("172820526663").execute(true);

                // Sends the selected city and the search coordinate as a "latitude,longitude"
                // string, so user.getSearchGps() must already be non-null when this thread runs.
                new NewVersionIndexProtocol(user.getUid(), user.getSelectedCity(), user.getSearchGps().latitude + "," + user.getSearchGps().longitude).execute(true);
                new GetRuleNet(user.getUid()).execute(true);
                new GetUserDetailNet(user.getUid()).execute(true);
                //获取红包广告数据
                String version = APKVersionCodeUtils.getVerName(NewMainActivity.this);
                GetGgReportTokenProtocol getGgReportTokenProtocol = new GetGgReportTokenProtocol(RoadApplication.getInstance().mUser.getUid(), RoadApplication.push_token, version);
                getGgReportTokenProtocol.execute(true);
                // The 0 passed here is the position value that the 10285 case requires before it
                // shows the advertising dialog.
                GetOneBuyAdvertisingNet getOneBuyAdvertisingNet = new GetOneBuyAdvertisingNet( RoadApplication.getInstance().mUser.getJ_Usr().getId() ,0);
                getOneBuyAdvertisingNet.execute(true);
                GetOneBuyTagNet getOneBuyTagNet = new GetOneBuyTagNet(RoadApplication.getInstance().mUser.getUid());
                getOneBuyTagNet.execute(true);
            }
        };
        new Thread(runnable).start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        user = RoadApplication.getInstance().mUser;
    }

    /**
     * Removes leftover files whose names match "temp" under Local.VIDEO_MUSICDATA, on its own
     * thread. A null list skips the loop, and a failed delete is printed while the loop moves on
     * to the next file.
     */
    private void deleteDownloadTemp() {
        new Thread() {
            @Override
            public void run() {
                List<String> list = FileUtils.getFilter(new File(Local.VIDEO_MUSICDATA), "temp");
                if(list != null) {
                    for (String s : list) {
                        try {
                            FileUtils.forceDelete(new File(s));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Single EventBus entry point for request results, run on the main thread so the view changes
     * below are allowed. Each case casts the event object to the type its id carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexCallBack(BaseEvent baseEvent)
    {
        switch (baseEvent.getEventId()) {
            case 8133:
                RuleEntity ruleEntity = (RuleEntity) baseEvent.getObject();
                FMDataDao.setRuleEntity(ruleEntity);
                break;
            // Only results tagged with the current user's uid are stored. Local.isComplete is set
            // to true only when the six text fields are valid and the hobby, personality and
            // picture lists are all non-empty; it is never set back to false here.
            case 42001:
                String userid = baseEvent.getTag();
                if (userid.equals(user.getUid())) {
                    UserInfoEntity userInfoEntity = (UserInfoEntity) baseEvent.getObject();
                    UserInfoDao.setUserInfoEntity(userInfoEntity);
                    if (StringUtils.isValid(userInfoEntity.getSignature()) && StringUtils.isValid(userInfoEntity.getHead()) &&
                            StringUtils.isValid(userInfoEntity.getNick()) && StringUtils.isValid(userInfoEntity.getAge()) &&
                            StringUtils.isValid(userInfoEntity.getConstellation()) && StringUtils.isValid(userInfoEntity.getSpecial()) &&
                            userInfoEntity.getHobby() != null && userInfoEntity.getHobby().size() > 0 &&
                            userInfoEntity.getPersonality() != null && userInfoEntity.getPersonality().size() > 0 &&
                            userInfoEntity.getPicture() != null && userInfoEntity.getPicture().size() > 0) {
                        Local.isComplete = true;
                    }
                }
                break;
            // The list is stored only while the shared list is null or empty, so the first
            // non-empty list from this case or from 10217 wins.
            case 7017:
                List<HighEventEntity> highEntities = (List<HighEventEntity>) baseEvent.getObject();
                if(HighEventEntity.getAllHighEventList() == null || HighEventEntity.getAllHighEventList().size() == 0)
                    HighEventEntity.setAllHighEventList(highEntities);
                break;
            // Example: with no coins and marquee still 0, the totals and red point hide and the
            // marquee shows; after the oil button set marquee to 1, the same event hides the
            // marquee too. With coins present, the totals and red point show and the marquee
            // hides.
            case 8179:
                MyOilBean myOilBean = (MyOilBean) baseEvent.getObject();
                if (myOilBean == null || myOilBean.getCoins() == null || myOilBean.getCoins().isEmpty()){
                    // 金币数为空时显示跑马灯
                    vOilTipsContainer.setVisibility(View.INVISIBLE);
                    vOilRedPoint.setVisibility(View.INVISIBLE);
                    if (marquee != 0)
                        vOilTipsMarquee.setVisibility(View.INVISIBLE);
                    else
                        vOilTipsMarquee.setVisibility(View.VISIBLE);
                }else {
                    vOilTipsContainer.setVisibility(View.VISIBLE);
                    vOilRedPoint.setVisibility(View.VISIBLE);
                    vOilTipsMarquee.setVisibility(View.INVISIBLE);
                }
                break;
            // The notice strings are appended to the notices field without clearing it, so a
            // repeated event adds to the earlier entries. The whole marquee is hidden again 30000
            // ms (30 s) after it starts.
            case 10315:
                if (baseEvent.getPosition() == -1) {
                    vOilTipsMarquee.setVisibility(View.VISIBLE);
                    viewEntity = (OneBuyMarqueeViewEntity) baseEvent.getObject();
                    marqueeViewList = viewEntity.getList();
                    for (int i = 0; i < marqueeViewList.size(); i++) {
                        notices.add(marqueeViewList.get(i).toString());
                    }
                    vOilMarqueeView.startWithList(notices);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vOilTipsMarquee.setVisibility(View.INVISIBLE);
                        }
                    },30000);
                }
                break;
            case 10316:
                if (baseEvent.getPosition() == -1) {
                    vOilTipsMarquee.setVisibility(View.INVISIBLE);
                }
                break;
            // Opens the profile completion screen only when the message is exactly "0"; a null
            // message does nothing.
            case 8165:
                if (baseEvent.getMsg() != null && baseEvent.getMsg().equals("0"))
                    startActivity(new Intent(NewMainActivity.this, CompleteInfoActivity.class));
                break;
            case 9001:
                RedPacketRule redPacketRule = (RedPacketRule) baseEvent.getObject();
                FMDataDao.setRedPacketRule(redPacketRule);
                break;
            case 9003:
                RedPacketBean redPacketBean = (RedPacketBean) baseEvent.getObject();
                FMDataDao.setRedPacketBean(redPacketBean);
                break;
            // Passes the bean already held by FMDataDao back through its setter, so whatever that
            // setter does runs again with the current value.
            case 9004:
                // 操作红包成功，更新数据
                FMDataDao.setRedPacketBean(FMDataDao.getRedPacketBean());
                break;
            // The return leaves the handler without storing anything once both the event list and
            // the speed entity are already set. Otherwise the entity and its event list replace
            // the stored ones.
            case 10217:
                HighSpeedEntity highEntity = (HighSpeedEntity) baseEvent.getObject();
                if(HighEventEntity.getAllHighEventList() != null && HighEventEntity.getHighSpeedEntity() != null)
                    return;
                HighEventEntity.setHighSpeedEntity(highEntity);
                HighEventEntity.setAllHighEventList(highEntity.getEvent());
                break;
                // A new dialog is built for every position-0 event, but it is shown, and then
                // given its URL, only when pop_gw is 1.
                case 10285:
                    if (baseEvent.getPosition() == 0) {
                        advertisingEntity = (OneBuyAdvertisingEntity) baseEvent.getObject();
                        vOneBuyAboutMainDialog = new OneBuyAboutMainDialog(NewMainActivity.this);
                        if (advertisingEntity != null && advertisingEntity.getPop_gw() == 1) {
                            vOneBuyAboutMainDialog.show();
                            vOneBuyAboutMainDialog.setData(advertisingEntity.getPop_url());
                        }
                    }
                    break;
            case 10360:
                TagBean oilBean = (TagBean) baseEvent.getObject();
                RoadApplication.getInstance().setTagBean(oilBean);
                break;
        }
    }

    /**
     * FM 相关
     */
    private void bindNewsAudioService() {
        // Starting the service as well as binding it keeps it alive beyond the binding; onDestroy
        // stops it explicitly.
        startService(new Intent(this, NewsPlayerService.class));
        mNewsAudioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service's binder is itself the NewsPlayer. The three listeners registered
                // here are the ones onDestroy removes.
                mNewsAudioPlayer = (NewsPlayer)service;
                mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
                mNewsAudioPlayer.addOnProgressRefreshListener(NewMainActivity.this);
                mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(NewMainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, NewsPlayerService.class), mNewsAudioServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Shows the next item's title and background image, skipping the update if the title view is
     * not set up yet.
     */
    private IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity> mPlayNextItemListener = new IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity>() {
        @Override
        public void onPlayNextItem(IQueuePlayer player, NewsMediaEntity nextItem) {
            if (vNewsAudioTitle != null) {
                vNewsAudioTitle.setText(nextItem.getTitle());
                sdv_header.setImageURI(nextItem.getBackgroud());
            }
        }
    };

    @Override
    public void onProgressRefresh(IQueuePlayer player, long duration, long position, int progress) {
    }

    @Override
    public void onPlayStatusChangeCallback(IQueuePlayer player, int status) {
        switch (status) {
            case 2: // 播放中
                vNewsAudioPlayIcon.setImageResource(R.drawable.ic_news_audio_pause);
                vNewsAudioPlayIcon.setVisibility(View.GONE);
                vNewsAudioProgressBar.setVisibility(View.GONE);
                sdv_header.setVisibility(View.VISIBLE);
                RotateAnimation rotate =new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f );
                LinearInterpolator lin = new LinearInterpolator();
                rotate.setInterpolator(lin);
                rotate.setDuration(2000);//设置动画持续周期
                rotate.setRepeatCount(-1);//设置重复次数
                rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                rotate.setStartOffset(10);//执行前的等待时间
                sdv_header.setImageURI(mNewsAudioPlayer.getCurrentItem().getBackgroud());
                sdv_header.setAnimation(rotate);
                break;
            case 3: // 暂停
                vNewsAudioPlayIcon.setImageResource(R.drawable.icon_new_version_index_play);
                if (mNewsAudioPlayer != null && mNewsAudioPlayer.getCurrentItem() != null) {
                    sdv_header.setImageURI(mNewsAudioPlayer.getCurrentItem().getBackgroud());
                    vNewsAudioProgressBar.setVisibility(View.INVISIBLE);
                    vNewsAudioPlayIcon.setVisibility(View.GONE);
                    sdv_header.clearAnimation();
                }
                break;
        }
    }

    @Override
    public void onError() {
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mNewsAudioPlayer != null) {
            mNewsAudioPlayer.pause();
            mNewsAudioPlayer.stop();
            mNewsAudioPlayer.removeOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.removeOnProgressRefreshListener(this);
            mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
            stopService(new Intent(this, NewsPlayerService.class));
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(System.currentTimeMillis() - lastTime > 2000){
            J_ToastUtil.get().showToast(this, R.string.click_again_exit);
            lastTime = System.currentTimeMillis();
        }else{
            // Closes every tracked activity and clears the push notification callback before this
            // activity finishes and the application quits.
            AppManager.getAppManager().finishAllActivity();
            J_PushMessageReceiver.setOnRuningNotificationCallback(null);
            super.onBackPressed();
            J_CustomeApplication.get().quit();
        }
    }

    /**
     * Sticky, so a location posted before registration is still delivered at register. Address
     * parsing runs on a new thread for every event; the first-event work and the fragment refresh
     * run on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChanged(final AMapLocation amapLocation) {
        if (amapLocation != null) {
            new Thread(){
                @Override
                public void run(){
                    String info = "getLongitude=" + amapLocation.getLongitude() + ",getLatitude=" + amapLocation.getLatitude() +
                            "getCity=" + amapLocation.getCity() + ";getProvince=" + amapLocation.getProvince();
                    user = RoadApplication.getInstance().mUser;
                    LogUtils.d(TAG, "info=" + info);
                    mLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // Only a positive longitude counts as a real fix here. With zero or a negative
                    // value the worker thread changes nothing on the user.
                    if(amapLocation.getLongitude() > 0){
                        user.setLocatedCityGPS(mLocation);
                        user.setLastGps(mLocation,NewMainActivity.this);
                        String city = null;
                        String province = amapLocation.getProvince();
                        user.setDistrict(amapLocation.getDistrict());
                        user.setStreet(amapLocation.getStreet());
                        user.setNumber(amapLocation.getStreetNum());
                        // Prefers the code that CityListDao gives for the reported city name and
                        // falls back to the location's own city code when that lookup returns
                        // null.
                        user.setLocatedCityCode(CityListDao.getCityCode(amapLocation.getCity()) == null ? amapLocation.getCityCode() : CityListDao.getCityCode(amapLocation.getCity()));
                        // With no province in the fix, the address is found by reverse geocoding,
                        // which writes the city asynchronously; otherwise the fix's own province,
                        // city and street are used.
                        if(StringUtils.isEmpty(province)){
                            getAddress(new LatLonPoint(mLocation.latitude,mLocation.longitude));
                        } else {
                            city = setUserCity(amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getStreet());
                            writeSharedPreferences(mLocation, city, amapLocation.getCityCode());
                        }
                    }
                }
            }.start();
            // 首次收到定位时的处理
            if (!isLocation) {
                isLocation = true;
                // 后台线程可能还未赋值，这里先取当前坐标
                mLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // mJ_usr and user are normally set by the initData worker thread, which may not have
                // finished yet (a sticky location comes at register), so they are read from the application here as well.
                if (mJ_usr == null)
                    mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                if (user == null)
                    user = RoadApplication.getInstance().mUser;
                // The profile-completeness request is sent once, with the coordinate as
                // "latitude,longitude"; its result comes back as the 8165 case.
                if(mJ_usr != null)
                    new NeedCompleteInfoNet( mJ_usr.getId(), mLocation.latitude + "," + mLocation.longitude).execute(true);
                // 用户未选择过城市时，用定位结果设置城市
                if(!isSelect && (mLocation.longitude > 0 || StringUtils.isValid(amapLocation.getProvince()))){
                    locationFinish();
                    if (mLocation.longitude > 0) {
                        user.setCenterLatLng(mLocation);
                    }
                }
            }
            if (fmMapFragment != null && fmMapFragment.isVisible())
                fmMapFragment.refreshView();
        }
    }


    /**
     * Stores the city as both located and last city and persists the coordinate. The city code
     * passed in is used only when CityListDao has no code for that city name.
     */
    private void writeSharedPreferences(LatLng mLocation,String city,String code){
        user.setLocatedCity(city);
        user.setLastCity(city,NewMainActivity.this);// 记录得到的初始化的值
        user.setLastGps(mLocation, NewMainActivity.this);
        user.setLocatedCityCode(CityListDao.getCityCode(city) != null ? CityListDao.getCityCode(city) : code);// 获取不到cityCode才用传入的
    }


    /**
     * 根据经纬度获取地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        GeocodeUtil geocodeUtil = GeocodeUtil.getInstance(this);

        geocodeUtil.getAddressListener(latLonPoint, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 1000) {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    String province = regeocodeAddress.getProvince();
                    String city = regeocodeAddress.getCity();
                    // Reads the street through getStreetNumber(), so the result must carry a
                    // street-number object when rCode is 1000.
                    String street = regeocodeAddress.getStreetNumber().getStreet();
                    city = setUserCity(province, city, street);
                    writeSharedPreferences(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), city, regeocodeAddress.getCityCode());
                }
                LocationEvent locationEvent = new LocationEvent();
                locationEvent.cityName = user.getLocatedCity();
                EventBus.getDefault().postSticky(locationEvent);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });

    }

    /**
     * Fills the user's located city and address and returns the city used. Example: province "P"
     * with an empty city gives city "P".
     */
    private String setUserCity(String province, String city, String street){
        /**
         * 市为空时，改用省
         */
        if ((StringUtils.isEmpty(city) && !StringUtils.isEmpty(province))) {
            city = province;
        }
        /**
         *  province 代表省级地区
         *  city 代表市级地区
         *  尚未记录定位省份时，记录省份并请求高速首页数据
         */
        if(StringUtils.isEmpty(user.getLocatedProvince())) {
            user.setProvince(province);
            user.setProId(0);
            HighSpeedIndexProtocol protocol = new HighSpeedIndexProtocol(user.getJ_Usr().getId(), "", province, 0);
            protocol.execute(false);
            user.setLocatedProvince(province);
        }
        user.setLocatedCity(city);
        user.setLocatedAddress(street);
        return city;
    }

    /**
     * Chooses the selected city from the location and posts it. Called only on the first location
     * and only when no city was already selected.
     */
    public void locationFinish(){
        //city: 搜索中的城市
        //searchGps : 搜索中的坐标
        //selectCity: 用户选中城市
        //lastCity: 上一次启动时的城市
        //locatedCityGPS: 定位到的坐标
        //locatedCity: 定位到的城市
        CityEntity cityEntity = null;
        String lastCity = this.user.getLastCity();
        String preLastGps = this.user.getLastGps();
        // This local user shadows the field, while lastCity and preLastGps above come from the
        // field's object.
        User user = RoadApplication.getInstance().mUser;
        String initCity;
        // A zero longitude means no usable coordinate, so the city comes from history. Example:
        // with no last city and no last GPS the initial city name is used; if either exists, the
        // last city is used.
        if(mLocation.longitude == 0) {
            // 没有上一次的城市和坐标时用初始城市
            if(lastCity == null && preLastGps == null)
                initCity = user.getInitCityName();
            else
                initCity = lastCity;
            cityEntity = CityListDao.getCityEntity(initCity);
        }else {
            // With a located coordinate, the entity is looked up by the located city name in both
            // branches.
            if(user.getLocatedCityGPS() != null && user.getLocatedCity() == null) {
                cityEntity = CityListDao.getCityEntity(user.getLocatedCity());
            }else if (user.getLocatedCityGPS() != null && user.getLocatedCity() != null){
                cityEntity = CityListDao.getCityEntity(user.getLocatedCity());
            }
        }
        // A found entity with a non-empty code supplies code, GPS, name and radius. Otherwise the
        // located city code and the raw coordinate are used, with no city name set.
        if(cityEntity != null && cityEntity.code.length() > 0){
            user.setSelectedCityCode(cityEntity.code);
            user.setSelectCityGPS(cityEntity.gps);
            user.setSelectedCity(cityEntity.name);
            user.setSelectCityRadius(cityEntity.radius);
            user.setSearchGps(GPSHelper.getGPSLatLng(cityEntity.gps, ","));
        }else{
            user.setSelectedCityCode(user.getLocatedCityCode());
            user.setSelectCityGPS(GPSHelper.getGPSString(mLocation));
            user.setSearchGps(mLocation);
        }
        // Because mLocation is set before every call, the search coordinate ends up as the located
        // point even when an entity supplied one above.
        if(mLocation != null) {
            if (cityEntity != null) {
                user.setLocatedCity(cityEntity.name);
                user.setLocatedCityCode(cityEntity.code);
            }
            user.setSearchGps(mLocation);
        }
        // The sticky post lets subscribers that register later still receive the latest located
        // city.
        LocationEvent locationEvent = new LocationEvent();
        locationEvent.cityName = user.getLocatedCity();
        EventBus.getDefault().postSticky(locationEvent);
    }

    @Override
    protected void onResume() {
        vOilTipsMarquee.setVisibility(View.INVISIBLE);
        super.onResume();
    }

    /**
     * Sends the session id with the upgrade request when the account has one and sends a request
     * without it otherwise. The response arrives in onSuccess or onFailed.
     */
    void checkVersion() {
        if(mJ_usr != null && mJ_usr.getSid() != null){
            J_ClientApi.get().progress(false).makeRequest(new J_UpgradeProtocol(mJ_usr.getSid()).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }else{
            J_ClientApi.get().progress(false).makeRequest(new J_UpgradeProtocol().tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    @Override
    public void onSuccess(J_IProtocol untypedProtocol, final String response) {
        if(untypedProtocol instanceof J_UpgradeProtocol){
            J_UpgradeBean upgrade = (J_UpgradeBean) untypedProtocol.getResponse();
            if(!upgrade.getRc().equals("0")) {
                new J_UpgradeUtil().showChooseUpgrade(this, upgrade,this);
            }
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception ex) {
    }

    /**
     * Returns true if either the GPS or the network provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gps || network);
    }

    /**
     * Returns the app-op mode for op in this package, or -1. Below SDK 19 it returns -1 at once.
     * Otherwise it calls the hidden checkOp(int, int, String) by reflection, and if that throws it
     * uses AppOpsManagerCompat.noteOp with opString on SDK 23 and above.
     */
    public static int checkOp(Context context, int op ,String opString) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            Class c = object.getClass();
            try
            {
                Class[] cArg = new Class[3];
                cArg[0] = int.class;
                cArg[1] = int.class;
                cArg[2] = String.class;
                Method lMethod = c.getDeclaredMethod("checkOp", cArg);
                // Binder.getCallingUid() outside a binder call returns this process's own uid, so
                // the mode checked is the app's own.
                return (Integer) lMethod.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e)
            {
                e.printStackTrace();
                if (version >= 23) {
                    return AppOpsManagerCompat.noteOp(context, opString, context.getApplicationInfo().uid, context.getPackageName());
                }
            }
        }

        // -1 is not AppOpsManager.MODE_IGNORED, so callers treat an unknown mode as allowed.
        return -1;
    }

    /**
     * Both dialogs cannot be dismissed by tapping outside, so the user must open the settings
     * screen (request code 1102) or close this activity.
     */
    private void checkLocationPermission(Context context){
        if(!isLocServiceEnable(context)){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setCancelable(false)
                    .setMessage("当前应用需要打开定位功能。\n\n请点击\"设置\"-\"定位服务\"-打开定位功能。")
                    .setPositiveButton("去设置",
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    Intent intent =  new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 1102);
                                }
                            })
                    // 拒绝, 退出应用
                    .setNegativeButton("退出",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            }).show();

        } else{
            // Both checks pass the same opString, so on the noteOp fallback path they test the
            // same operation.
            int gpsOpMode = checkOp(context,2,"android:fine_location");
            int fineLocationOpMode = checkOp(context,1,"android:fine_location");
            // 任一定位操作被忽略时，提示用户打开定位权限
            if (AppOpsManager.MODE_IGNORED == gpsOpMode || AppOpsManager.MODE_IGNORED == fineLocationOpMode) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("使用定位功能需要您在系统设置或安全软件中打开定位权限")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI points the settings screen at this app's detail
                                // page, where its location permission can be turned on.
                                intent.setData(Uri.parse("package:" + RoadApplication.getInstance().getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(intent, 1102);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            } else {
                // Starts tracking only after both checks pass. onLocationChanged is this class's
                // subscriber for AMapLocation events.
                AMapLocationUtils.getInstance(this).startLocation();
            }
        }
    }
}
