/*
 * Declares a callback that receives the new progress as a string.
 */
package com.belroria.roadleader.view.inter;

/**
 * 
 * @desc 进度发生变化时的回调
 */
public interface OnProgressChangedListener {
	void onProgressChanged(String ret);
}
