package com.belroria.roadleader.entity;

/**
 * A page of shown orders; nothing in it is read yet.
 */
public class OneBuyDryingListEntity {
}
