package com.belroria.roadleader.bean;

/**
 * A live FM channel of the channel list; nothing in it is read yet.
 */
public class LiveFmBean {
}
