/*
 * Declares one callback, invoked with no arguments when back is pressed.
 */
package com.belroria.roadleader.view.inter;

/**
 * 
 * @desc 返回事件按钮接口
 */
public interface BackPressedListener {
	void onBackPressed();
}
