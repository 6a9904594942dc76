/*
 * Items give an id for deduplication and a path for playback.
 */
package com.belroria.roadleader.service.player;

public interface IQueuePlayerItemEntity {

    String getId();

    String getPath();
}
