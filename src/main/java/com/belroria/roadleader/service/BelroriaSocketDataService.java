/*
 * A started service that stays alive to relay private chat messages. On creation it registers a
 * receiver with LocalBroadcastManager for J_IMUtil.ACTION_PRIVATE_MESSAGE, and on destroy it
 * unregisters it. The receiver parses the "ext" JSON extra into an IMessageEntity, overlays
 * optional extras onto it, deletes a cache file, and stores most messages in the database. It then
 * posts the entity on the default EventBus.
 */
package com.belroria.roadleader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sd.util.J_IMUtil;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BelroriaSocketDataService extends Service {

    public static final String TAG = "BelroriaSocketDataService";
    private BelroriaSocketDataReceiver receiver;

    public BelroriaSocketDataService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BelroriaSocketDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(J_IMUtil.ACTION_PRIVATE_MESSAGE);
        // Only intents sent through LocalBroadcastManager in this process reach the receiver;
        // system-wide broadcasts with the same action do not.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that onCreate registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so this service runs only when started.
        return null;
    }

    private class BelroriaSocketDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("ext");
            // A missing or empty payload stops handling here, so nothing is stored or posted.
            if (StringUtils.isEmpty(data)) {
                LogUtils.w(TAG, "BelroriaSocketDataReceiver, data is null!");
                return;
            }
            LogUtils.d(TAG, "ext:" + data);
            IMessageEntity entity = IMessageEntity.fromJson(data);
            // A null result from fromJson is treated as a parse failure and the message is
            // dropped.
            if (entity == null) {
                LogUtils.w(TAG, "BelroriaSocketDataReceiver,data convert to entity error!");
                return;
            }
            // Each optional extra replaces the parsed field only when it is non-empty, so an
            // absent extra keeps the value that came from the JSON.
            String toUserName = intent.getStringExtra("toUserName");
            if (!TextUtils.isEmpty(toUserName)) {
                entity.toName = toUserName;
            }
            String toUserHeadImg = intent.getStringExtra("toUserHeadImg");
            if (!TextUtils.isEmpty(toUserHeadImg)) {
                entity.toHeadImg = toUserHeadImg;
            }
            String chatImgLocalPath = intent.getStringExtra("chatImgLocalPath");
            if (!TextUtils.isEmpty(chatImgLocalPath)) {
                entity.imageLocalPath = chatImgLocalPath;
            }
            // The cache path is only used to delete the file; it is not recorded on the entity.
            String chatImgLocalCachePath = intent.getStringExtra("chatImgLocalCachePath");
            if (!TextUtils.isEmpty(chatImgLocalCachePath)) {
                File file = new File(chatImgLocalCachePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // Message types 200, 201 and 202 are not written to the database but are still posted
            // below.
            if (entity.messageType != 201
                    && entity.messageType != 202
                    && entity.messageType != 200) {
                IMessageEntityDao.insertIM(entity);//插入数据库
            }
            // Every entity that parsed is posted, whether or not it was stored.
            EventBus.getDefault().post(entity);
        }
    }
}
