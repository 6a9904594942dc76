/*
 * Single-item player: setSingleSourceEntity replaces the queue with one entity and makes it
 * current, and the constructor sets MODE_SINGLE, so next() and previous() only pause unless
 * setSingleCycle(true) is used.
 */
package com.belroria.roadleader.service.player;

import android.content.Context;

public class SinglePlayer extends IQueuePlayer<IQueuePlayerItemEntity> {


    public SinglePlayer(Context context) {
        super(context);
        setSingleCycle(false);
    }

    public <T extends IQueuePlayerItemEntity> void setSingleSourceEntity(T entity) {
        mQueue.clear();
        mQueue.add(entity);
        mCurrentItem = entity;

    }

    public void setSingleCycle(boolean singleCycle) {
        if (singleCycle) {
            setPlayMode(PlayMode.MODE_SINGLE_CYCLE);
        } else {
            setPlayMode(PlayMode.MODE_SINGLE);
        }
    }
}
