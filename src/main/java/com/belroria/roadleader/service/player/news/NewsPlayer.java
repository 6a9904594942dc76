/*
 * Plays a mixed queue of news audio, music and book chapters, and fits traffic messages in between
 * them. The server list mQueue comes from the base player, while traffic and route traffic items
 * wait in a separate mTrafficQueue. next plays pending traffic items first and then returns to the
 * main queue at mPreNewsAudio, the last main queue item played. At the end of the queue, news
 * audio triggers a new list request and books a next chapter lookup. Progress and dislikes are
 * reported through NewsMediaLikeNet, and onPrepared reports book and music plays through
 * FindScanNet.
 */
package com.belroria.roadleader.service.player.news;

import android.content.Context;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.DictDataDao;
import com.belroria.roadleader.net.FindScanNet;
import com.belroria.roadleader.net.GetBookUrlNet;
import com.belroria.roadleader.net.NewsMediaLikeNet;
import com.belroria.roadleader.net.NewsMediaListNet;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @Description: 导航服务播放器
 */

public class NewsPlayer extends IQueuePlayer<NewsMediaEntity>{

    private String mUserId;
    //路况队列
    private List<NewsMediaEntity> mTrafficQueue;
    /**
     * Last traffic item played; its index shows how far the traffic queue has been used. While it
     * is null or no longer queued, indexOf gives -1, so the traffic queue is read again from index
     * 0.
     */
    private NewsMediaEntity mPreTraffic;
    /**
     * Main queue item to return to after traffic; set after each main queue step and by setItem.
     */
    private NewsMediaEntity mPreNewsAudio;
    public NewsPlayer(Context context, String userId) {
        super(context);
        mUserId = userId;
        autoQueueDistinct = true;
        mTrafficQueue = new ArrayList<>();
    }

    @Override
    public void previous(boolean autoPlay) {
        // From a main queue item this steps back through the base player; from a traffic item it
        // returns to mPreNewsAudio rather than to an earlier traffic item.
        pause();
        if (null != mCurrentItem) {
            if (mCurrentItem.getType() == NewsMediaEntity.TYPE_NEWS_AUDIO || mCurrentItem.getType() == NewsMediaEntity.TYPE_MUSIC || mCurrentItem.getType() == NewsMediaEntity.TYPE_BOOK) {
                super.previous(autoPlay);
            } else {
                mCurrentItem = mPreNewsAudio;
                if (autoPlay) {
                    play();
                }
                callOnPlayNextItemListener();
            }
        }
    }

    @Override
    public void next(boolean autoPlay) {
        // Returns before pausing when the main queue is empty, so queued traffic messages do not
        // play then either.
        if (mQueue.isEmpty()) return;
        pause();
        //优先播放路况信息
        if (hasNextTrafficMsg()) {
            nextTraffic(autoPlay);
        } else {
            nextNewsAudio(autoPlay);
        }
    }

    /**
     * @Description: 播放队列中的路况信息
     */
    private void nextTraffic(boolean autoPlay) {
        int nextIndex;
        // From a main queue item, or from nothing, resume after the last traffic item played; from
        // a traffic item, take the one after it. With [A,B], mPreTraffic A and news audio current,
        // the index is 1, which gives B.
        if (mCurrentItem == null || mCurrentItem.getType() == NewsMediaEntity.TYPE_NEWS_AUDIO || mCurrentItem.getType() == NewsMediaEntity.TYPE_MUSIC || mCurrentItem.getType() == NewsMediaEntity.TYPE_BOOK) {
            nextIndex = mTrafficQueue.indexOf(mPreTraffic) + 1;
        } else {
            nextIndex = mTrafficQueue.indexOf(mCurrentItem) + 1;
        }
        mCurrentItem = mTrafficQueue.get(nextIndex);
        mPreTraffic = mCurrentItem;
        if (autoPlay) {
            play();
        }
        callOnPlayNextItemListener();
    }

    /**
     * @Description: 播放服务器端队列中的内容
     */
    private void nextNewsAudio(boolean autoPlay) {
        // Leaving a traffic item: the main queue position is restored from mPreNewsAudio before
        // the next index is worked out.
        if (mCurrentItem != null && !(mCurrentItem.getType() == NewsMediaEntity.TYPE_NEWS_AUDIO || mCurrentItem.getType() == NewsMediaEntity.TYPE_MUSIC  || mCurrentItem.getType() == NewsMediaEntity.TYPE_BOOK)) {
            mCurrentItem = mPreNewsAudio;
        }
        if(mCurrentItem != null && mCurrentItem.getType() == NewsMediaEntity.TYPE_BOOK){
            //记录这本书的ID 和 章节
            DictDataDao.setBook( mCurrentItem.getBookEntity().toJson());
            DictDataDao.setPG(mCurrentItem.getBookEntity().getId(),mCurrentItem.getBookEntity().getCurCp());
        }
        int nextIndex = mQueue.indexOf(mCurrentItem) + 1;
        // At the end of the queue, news audio asks the server for a new list instead of wrapping
        // round, and a book moves on to chapter curCp + 1.
        if (nextIndex == mQueue.size() && mCurrentItem.getType() == NewsMediaEntity.TYPE_NEWS_AUDIO) {
            //重新请求新闻列表
            new NewsMediaListNet(mUserId, autoPlay).execute(true);
        }else if(nextIndex == mQueue.size() && mCurrentItem.getType() == NewsMediaEntity.TYPE_BOOK){
            //检验此文件是否存在本地
            boolean existsLocally = FileUtils.isExist(Local.VIDEO_MUSICDATA + mCurrentItem.getBookEntity().getId() + "_" + (mCurrentItem.getBookEntity().getCurCp() + 1));
            // Chapter files are cached as VIDEO_MUSICDATA + bookId + "_" + chapter, so book 42
            // that has finished chapter 7 checks "42_8". When that file is missing, GetBookUrlNet
            // fetches its url; otherwise the book is pointed at the local file and posted as an
            // event.
            if(!existsLocally){
                //重新请求URL
                new GetBookUrlNet(mUserId,mCurrentItem.getBookEntity(),mCurrentItem.getBookEntity().getCurCp()+1,true,1).execute(true);
            }else{
                //已经在本地了
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(10257);
                mCurrentItem.getBookEntity().setUrl(Local.VIDEO_MUSICDATA + mCurrentItem.getBookEntity().getId() + "_" + (mCurrentItem.getBookEntity().getCurCp() + 1));
                // The url and chapter are changed in place on the BookEntity this item holds,
                // before the event carries it.
                mCurrentItem.getBookEntity().setCp(mCurrentItem.getBookEntity().getCurCp()+1);
                baseEvent.setObject(mCurrentItem.getBookEntity());
                baseEvent.setTag("1");
                EventBus.getDefault().post(baseEvent);
            }
        }else {
            //上报已播放内容
            if (mCurrentItem != null) {
                // Progress is position over duration, e.g. 30 of 120 gives 0.25. It is reported
                // only when it is higher than the stored progress, so coming back to an item never
                // reports a lower value.
                float rate = ((float) getCurrentPosition()) / getDuration();
                if (rate > mCurrentItem.getPlayProgress()) {
                    uploadUserFavor(rate, true);
                    mCurrentItem.setPlayProgress(rate);
                }
            }
            //播放下一条
            super.next(autoPlay);
            // Set after super.next has moved mCurrentItem, so that traffic playback can come back
            // to this item.
            mPreNewsAudio = mCurrentItem;
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // A finished item counts as fully played and liked before the base player moves on.
        mCurrentItem.setPlayProgress(1);
        uploadUserFavor(1, true);
        super.onCompletion(mp);
    }

    /**
     * 　* @Description: 强制跳转至下一条
     */

    public void dislike() {
        if (null == mCurrentItem) return;
        // Reports the partial progress as a dislike (-1) before the item leaves the queue.
        float rate = ((float) getCurrentPosition()) / getDuration();
        uploadUserFavor(rate, false);
        boolean wasPlaying = playing;
        pause();
        int currentIndex = mQueue.indexOf(mCurrentItem);
        mQueue.remove(mCurrentItem);
        // When the queue is now empty or the removed item was the last one, a new list is
        // requested, and it plays only if playback was running. A current item that was not in
        // mQueue, such as a traffic item, just moves on with next.
        if (mQueue.size() <= 0 || currentIndex >= mQueue.size()) {
            new NewsMediaListNet(mUserId, wasPlaying).execute(true);
        } else if (currentIndex < 0) {
            next(wasPlaying);
        } else {
            // After the removal the following item has moved into currentIndex; next() is taken
            // from the item before it, or from the start when there is none.
            mCurrentItem = currentIndex > 0 ? mQueue.get(currentIndex - 1) : null;
            next(wasPlaying);
        }
    }

    /**
     * 　* @Param: rate[0f,1f]
     */

    private void uploadUserFavor(float rate, boolean isLike) {
        // Sends the current item's mid with the rate, and 0 for like or -1 for dislike;
        // mCurrentItem must not be null.
        new NewsMediaLikeNet(mUserId, mCurrentItem.getMid(), rate, isLike ? 0 : -1).execute(true);
    }

    /**
     * 　* @Description:  是否有剩余的路况消息
     */

    private boolean hasNextTrafficMsg() {
        // Counts from mPreTraffic: with none played, indexOf is -1, so any queued item is pending;
        // with [A,B] and mPreTraffic B, the index is 2, equal to the size, so nothing remains.
        int nextTrafficIndex = mTrafficQueue.indexOf(mPreTraffic) + 1;
        return mTrafficQueue.size() > 0 && mTrafficQueue.size() > nextTrafficIndex;
    }

    /**
     * 　* @Description: 添加非定制消息
     */
    public void addTrafficMessage(NewsMediaEntity entity){
        // News audio is refused; traffic items pile up here and are never removed, so progress is
        // tracked through mPreTraffic.
        if(entity != null && entity.getType() != NewsMediaEntity.TYPE_NEWS_AUDIO) {
            mTrafficQueue.add(entity);
        }
    }

    /**
     * 　* @Description: 添加定制消息
     */
    public void addDestinationMessage(NewsMediaEntity entity){
        // A destination message replaces every traffic message that is waiting, unless a
        // destination message is playing now. Nothing playing yet counts as no destination message.
        if(entity != null && entity.getType() != NewsMediaEntity.TYPE_NEWS_AUDIO && (mCurrentItem == null || mCurrentItem.getType() != NewsMediaEntity.TYPE_TRAFFIC_DESTINATION)) {
            mTrafficQueue.clear();
            mTrafficQueue.add(entity);
        }
    }

    @Override
    public List<NewsMediaEntity> queueDistinct(List<NewsMediaEntity> queue) {
        // Drops any item whose getId repeats an earlier one, keeping the first and the order;
        // class_id 2 items skip the check. For example, ids [a, b, a] give [a, b].
        HashMap<String, NewsMediaEntity> map = new HashMap<>();
        List<NewsMediaEntity> newQueue = new ArrayList<>();
        for (NewsMediaEntity t : queue) {
            if(t.getClass_id()==2){
                newQueue.add(t);
                continue;
            }
            if(map.containsKey(t.getId())) continue;
            map.put(t.getId(), t);
            newQueue.add(t);
        }
        return newQueue;
    }

    public void setItem(NewsMediaEntity mediaEntity, boolean autoPlay) {
        // The item playing now becomes the return point. A destination item is only made current,
        // not played. Any other item is reached by pointing at its predecessor, or at null when it
        // is first or not queued, and then calling next. That call runs next's progress and end of
        // queue handling, and plays a pending traffic message first.
        mPreNewsAudio = mCurrentItem;
        if(mediaEntity.getType() == NewsMediaEntity.TYPE_TRAFFIC_DESTINATION){
            mCurrentItem = mediaEntity;
            return;
        }
        int currentIndex = mQueue.indexOf(mediaEntity) - 1;
        if (currentIndex < 0) {
            mCurrentItem = null;
        } else {
            mCurrentItem = mQueue.get(currentIndex);
        }
        next(autoPlay);
    }
//上报
    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // The mid is parsed as an int, with 0 when it does not parse; books instead report their
        // book id with class 12, and music reports its mid with class 11, together with the tags.
        int id = NumberUtil.parseInt(mCurrentItem.getMid(), 0);
        if(mCurrentItem.getType() == NewsMediaEntity.TYPE_BOOK){
            id = NumberUtil.parseInt(mCurrentItem.getBookEntity().getId(), 0);
            int classX = 12;
            new FindScanNet(mUserId,id,classX,mCurrentItem.getTags(),1).execute(true);
        }

        if(mCurrentItem.getType() == NewsMediaEntity.TYPE_MUSIC){
            //音乐
            int classX = 11;
            new FindScanNet(mUserId,id,classX,mCurrentItem.getTags(),1).execute(true);
        }
    }
}
