/*
 * Declares a no-argument callback for flipping to the first position.
 */
package com.belroria.roadleader.view.inter;

/**
 * 翻页到首位置回调
 */
public interface OnFlipToFirstListener {
    void onFlipToFirst();
}
