/*
 * Plays a queue of news, music and book items as a service, and links it to event-bus commands,
 * location updates and timed listening reports. onStartCommand registers for bus events, creates
 * the location client, and requests the media list and upload settings. Their replies come back
 * through onBusEvent, which fills or replaces the player's queue and updates the distance and
 * interval. Each time playback reaches the playing state, a location fix is requested, and
 * onLocationChanged sends the position as an IM message and asks for routes toward a set
 * destination. A Handler ticks every second to add up listening time and post a report per media
 * type.
 */
package com.belroria.roadleader.service.player.news;

import android.content.Intent;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.sd.bean.J_Usr;
import com.sd.util.J_IMUtil;
import com.sd.util.SPUtils;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.DictDataDao;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.LatLngUploadSettingsBean;
import com.belroria.roadleader.entity.MusicListEntity;
import com.belroria.roadleader.entity.MusicsEntity;
import com.belroria.roadleader.entity.NewsMediaListEntity;
import com.belroria.roadleader.net.AmapRouteProtocol;
import com.belroria.roadleader.net.LatLngUploadSettingsNet;
import com.belroria.roadleader.net.NewsMediaListNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.service.player.BaseQueuePlayerService;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsPlayerService extends BaseQueuePlayerService<NewsPlayer> implements IQueuePlayer.OnPlayStatusChangeCallbackListener, AMapLocationListener {

    private static final String TAG = NewsPlayerService.class.getSimpleName();
    /**
     * Only IM messages from this id become traffic items, and location strings are sent to this
     * same id.
     */
    public static final String ROBOT_IM_ID = "AI#rooodad#toutiao#";
    /**
     * Kept static so isNewsPlayerPlaying can answer without a service reference; it is refreshed
     * on every status callback.
     */
    private static boolean newsPlayerPlaying;

    @Override
    public NewsPlayer initPlayer() {
        // Relies on mUser being assigned already, otherwise getId() throws a NullPointerException.
        NewsPlayer player = new NewsPlayer(this, mUser.getId());
        player.addOnPlayStatusChangeCallbackListener(this);
        return player;
    }

    /**
     * Metres a new fix must lie from the previous one before another IM location message goes out;
     * case 8177 replaces the default.
     */
    private int mDistance = 500;
    /**
     * Seconds between periodic fixes; startUploadLatLng multiplies by 1000, so 60 becomes 60000
     * ms.
     */
    private int mInterval = 60;
    /**
     * Stays null until the first fix taken while playing; it chooses between a one-shot and a
     * periodic fix and anchors every distance check.
     */
    private LatLng mPreLatlng;
    J_Usr mUser;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times for one service, and EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Assigned before the network requests below because they and the stored-count key all use
        // the user id.
        mUser = RoadApplication.getInstance().mUser.getJ_Usr();
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);



        //加载资讯列表
        NewsMediaListNet newsMediaListNet = new NewsMediaListNet(mUser.getId(), false);
        // The replies arrive later as bus events handled in onBusEvent (cases 8175 and 8177 read
        // their payloads).
        newsMediaListNet.execute(true);

        LatLngUploadSettingsNet latLngUploadSettingsNet = new LatLngUploadSettingsNet(mUser.getId());
        latLngUploadSettingsNet.execute(true);
        // Restores today's news count from the same key that case 10213 writes: user id, "_", the
        // day string, "_NUM". A new day gives a new key, so the count starts at 0.
        num =  SPUtils.getInt(this, mUser.getId()+"_"+DateUtil.getStringYMD(DateUtil.getNow())+"_NUM", 0);
        LogUtils.d(TAG, "num: " + num);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set once periodic location is running, so later playing callbacks do not restart the client.
     */
    private boolean isLoopLocation = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8175: {
                String tag = baseEvent.getTag();
                NewsMediaListEntity newsMediaListEntity = (NewsMediaListEntity) baseEvent.getObject();

                if (newsMediaListEntity.getList() != null && newsMediaListEntity.getList().size() > 0) {
                    int currentSize = 0;
                    // News is appended when nothing is current or news audio is playing; a music
                    // or book queue is replaced outright.
                    if (mPlayer.getCurrentItem() == null || mPlayer.getCurrentItem().getType() == NewsMediaEntity.TYPE_NEWS_AUDIO) {
                        currentSize = mPlayer.getQueue().size();
                        mPlayer.addQueue(newsMediaListEntity.getList());
                    } else {
                        mPlayer.setQueue(newsMediaListEntity.getList());
                    }

                    // currentSize stays 0 when the queue was replaced, so any non-empty list
                    // advances. When appending, a queue of 3 that grows to 8 also advances (8 >
                    // 3), while a "more" tag only appends.
                    if (!tag.equals("more") && currentSize < mPlayer.getQueue().size()) {
                        mPlayer.next("1".equals(baseEvent.getTag()));
                    }
                }
                break;
            }
            case 10249:
                MusicListEntity musicListEntity = (MusicListEntity) baseEvent.getObject();
                List<MusicsEntity> musicsList = musicListEntity.getList();
                if (musicsList != null && musicsList.size() > 0) {
                    List<NewsMediaEntity> list = new ArrayList();
                    for (MusicsEntity musicsEntity : musicsList) {
                        NewsMediaEntity newsMediaEntity = NewsMediaEntity.convertTo(musicsEntity);
                        list.add(newsMediaEntity);
                    }
                    // The converted list replaces the queue and its first item is selected at
                    // once; an empty or null list leaves the player untouched.
                    mPlayer.setQueue(list);
                    mPlayer.setItem(list.get(0), false);
                }
                break;
            case 10257:
            {
                String play = baseEvent.getTag();
                // A "list" tag is ignored; any other tag loads one book, and a tag of "1" is
                // passed as true to setItem.
                if (!play.equals("list"))
                {
                    BookEntity bookEntity = (BookEntity) baseEvent.getObject();
                    NewsMediaEntity newsMediaEntity = NewsMediaEntity.convertTo(bookEntity);
                    // bookList is reused, so it is cleared first to keep the queue to this single
                    // book.
                    bookList.clear();
                    bookList.add(newsMediaEntity);
                    mPlayer.setQueue(bookList);
                    mPlayer.setItem(newsMediaEntity,"1".equals(play));
                }
            }
            break;
            case 10190: {
                NaviRouteBean naviRouteBean = (NaviRouteBean) baseEvent.getObject();
                mPlayer.addDestinationMessage(NewsMediaEntity.convertTo(naviRouteBean));
            }
            break;
            case 10285:
                // Acts only when the current item is a book whose id matches the tag; it clears
                // the stored book, pauses, and empties the queue.
                if (mPlayer.getCurrentItem() != null && (mPlayer.getCurrentItem().getType()==NewsMediaEntity.TYPE_BOOK)
                        &&mPlayer.getCurrentItem().getBookEntity()!=null&&     mPlayer.getCurrentItem().getBookEntity().getId().equals(baseEvent.getTag())){
                    DictDataDao.setBook("");
                    mPlayer.pause();
                    mPlayer.getQueue().clear();
                }
                break;
            case 4:
                List<NewsMediaEntity> recommList = (List<NewsMediaEntity>) baseEvent.getObject();
                mPlayer.setQueue(recommList);
                break;
            case 5: {
                List<NewsMediaEntity> musicList = (List<NewsMediaEntity>) baseEvent.getObject();
                mPlayer.setQueue(musicList);
            }
            break;
            case 6:
            {
                List<NewsMediaEntity> books = (List<NewsMediaEntity>) baseEvent.getObject();
                mPlayer.setQueue(books);
            }
            break;
            case 8177: {
                LatLngUploadSettingsBean settingsBean = (LatLngUploadSettingsBean) baseEvent.getObject();
                // A null payload keeps the previous distance and interval.
                if (settingsBean != null) {
                    mDistance = settingsBean.getDistance();
                    mInterval = settingsBean.getTimespan();
                }
                break;
            }

            case 2:
                // Stops the tick; time keeps its value until case 1 resets it.
                handler.removeCallbacks(runnable);

                break;
            case 1:
                // Removes any pending tick before posting, so repeated starts never run two tick
                // chains at once.
                handler.removeCallbacks(runnable);
                time = 0;
                handler.postDelayed(runnable, 1000);
                break;

            case 10213:
                if (baseEvent.getTag().equals("7")) {
                    // Saves num under today's key before posting event 3, so onStartCommand can
                    // restore it later the same day.
                    SPUtils.putInt(this, mUser.getId()+"_"+DateUtil.getStringYMD(DateUtil.getNow())+"_NUM", num);
                    BaseEvent event = new BaseEvent();
                    event.setEventId(3);
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

    /**
     * Because it is sticky, the last posted IMessageEntity is also delivered right after
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity) {
        if (ROBOT_IM_ID.equals(iMessageEntity.fromId)) {
            mPlayer.addTrafficMessage(NewsMediaEntity.convertTo(iMessageEntity));
        }
    }

    @Override
    public void onPlayStatusChangeCallback(IQueuePlayer player, int state) {
        newsPlayerPlaying = player.isPlaying();
        switch (state) {
            case IQueuePlayer.PlayStatus.STATUS_PLAYING:
                // With no earlier fix, one high-accuracy one-shot fix is taken. The periodic mode
                // starts only on a later playing callback, once mPreLatlng is set.
                if(mPreLatlng == null){
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setOnceLocation(true);
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    mLocationClient.setLocationOption(option);
                    mLocationClient.startLocation();
                }else{
                    startUploadLatLng();
                }
                break;
        }
    }

    /**
     * Stops the client before swapping options so the new interval applies; a second call does
     * nothing while isLoopLocation is true.
     */
    public void startUploadLatLng() {
        if (!isLoopLocation) {
            mLocationClient.stopLocation();//先停止然后再启动
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(mInterval * 1000);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
            isLoopLocation = true;
        }


    }

    private AMapLocationClient mLocationClient;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Fixes that arrive while paused are dropped and do not move mPreLatlng.
        if (mPlayer.isPlaying()) {
            final LatLng currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Longitude comes first in this string, as it does in the route arguments below.
            String lngLatString = currentLatLng.longitude + "," + currentLatLng.latitude;

            //发送im位置消息
            if (mPreLatlng == null || AMapUtils.calculateLineDistance(currentLatLng, mPreLatlng) > mDistance && RoadApplication.getDesNavAddressEntity() == null) {
                J_IMUtil.sendPrivateMessage(lngLatString, 0.0F, 200, ROBOT_IM_ID, "", "", mUser,this);
            }
            // With a destination set, a route is requested each time the car moves more than 100 m
            // between fixes; the first fix never triggers one.
            if (RoadApplication.getDesNavAddressEntity() != null && mPreLatlng != null && AMapUtils.calculateLineDistance(currentLatLng, mPreLatlng) > 100.0F) {
                if (AMapUtils.calculateLineDistance(currentLatLng, new LatLng(RoadApplication.getDesNavAddressEntity().latitude, RoadApplication.getDesNavAddressEntity().longitude)) > 100.0f) {
                    AmapRouteProtocol amapRouteProtocol = new AmapRouteProtocol(currentLatLng.longitude + "," + currentLatLng.latitude, RoadApplication.getDesNavAddressEntity().longitude + "," + RoadApplication.getDesNavAddressEntity().latitude, 4, true);
                    amapRouteProtocol.execute(true);
                } else {
                    // Within 100 m of the destination, the five-argument form is used and the
                    // destination is cleared, so route requests stop.
                    AmapRouteProtocol amapRouteProtocol = new AmapRouteProtocol(currentLatLng.longitude + "," + currentLatLng.latitude, RoadApplication.getDesNavAddressEntity().longitude + "," + RoadApplication.getDesNavAddressEntity().latitude, 4, true, true);
                    amapRouteProtocol.execute(true);
                    RoadApplication.setDesNavAddressEntity(null);
                }
            }
            // Updated after the checks so they compare against the previous fix, not the current
            // one.
            mPreLatlng = currentLatLng;
        }
    }

    @Override
    public void onDestroy() {
        // Pause and stop are called only when playing; the location client is released either way.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.stop();
        }
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the pending tick so the Handler does not keep running the counter after the
        // service is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public static boolean isNewsPlayerPlaying() {
        return newsPlayerPlaying;
    }

    /**
     * Report counts per type: num for news audio, num_music for music, num_book for books. Only
     * num is persisted.
     */
    private  int num;
    private  int num_music;
    private  int num_book;
    public List<NewsMediaEntity> bookList = new ArrayList<NewsMediaEntity>();
    /**
     * Milliseconds of playback since the last report or reset, raised by 1000 on each tick.
     */
    private int time;
    public  int type =1;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 每秒累计播放时长，达到时长后按当前播放类型上报
            time = time +1000;

            // News audio is tested first, so a 60-second total reports only for news. Music and
            // books keep counting until 5 minutes.
            if (time >= 60*1000&&mPlayer.getCurrentItem().getType()==NewsMediaEntity.TYPE_NEWS_AUDIO) {
               num = num+1;
               UploadOilNet uploadOilNet = new UploadOilNet(mUser.getId(), 7, "1");
                uploadOilNet.execute(true);
                time = 0;

                handler.postDelayed(this, 1000);
            }
            else if (mPlayer.getCurrentItem().getType()==NewsMediaEntity.TYPE_MUSIC&&time >= 5*60*1000) {
                num_music = num_music+1;
                UploadOilNet uploadOilNet = new UploadOilNet(mUser.getId(), 12, "1");
                uploadOilNet.execute(true);
                time = 0;

                handler.postDelayed(this, 1000);
            } else if (mPlayer.getCurrentItem().getType()==NewsMediaEntity.TYPE_BOOK&&time >= 5*60*1000) {
                num_book = num_book+1;
                UploadOilNet uploadOilNet = new UploadOilNet(mUser.getId(), 13, "1");
                uploadOilNet.execute(true);
                time = 0;

                handler.postDelayed(this, 1000);
            } else {
                handler.postDelayed(this, 1000);
            }
            // num_music only grows from 0, so the ticking stops once num and num_book have both
            // reached 5.
            if (num_book>=5&&num>=5&&num_music>=0){
                handler.removeCallbacks(runnable);

            }

        }
    };


}
