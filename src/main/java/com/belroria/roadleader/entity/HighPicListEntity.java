package com.belroria.roadleader.entity;

/**
 * The highway picture list reply; nothing in it is read yet.
 */
public class HighPicListEntity {
}
