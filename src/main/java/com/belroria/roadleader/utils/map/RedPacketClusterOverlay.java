package com.belroria.roadleader.utils.map;

/**
 * The type of the red-packet screen's cluster overlay field; the screen draws its markers itself
 * and never makes one.
 */
public class RedPacketClusterOverlay {
}
