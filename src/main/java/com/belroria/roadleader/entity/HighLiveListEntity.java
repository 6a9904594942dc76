package com.belroria.roadleader.entity;

/**
 * The highway live list reply; nothing in it is read yet.
 */
public class HighLiveListEntity {
}
