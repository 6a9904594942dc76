/*
 * Declares a no-argument callback for flipping to the last position.
 */
package com.belroria.roadleader.view.inter;

/**
 * 翻页到最后位置回调
 */
public interface OnFlipToLastListener {
    void onFlipToLast();
}
