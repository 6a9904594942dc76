package com.belroria.roadleader.entity;

/**
 * Reply to a submitted order show; the reply carries nothing the app reads.
 */
public class OneBuySunlightSheetEntity {
}
