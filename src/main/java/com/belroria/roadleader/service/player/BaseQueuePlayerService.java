/*
 * Android service that creates its player through initPlayer() on the first bind, returns it as
 * the binder, and reuses that same instance on later binds.
 */
package com.belroria.roadleader.service.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class BaseQueuePlayerService<T extends IQueuePlayer> extends Service {

    public T mPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (mPlayer == null)
            mPlayer = initPlayer();
        return mPlayer;
    }

    public abstract T initPlayer();
}
