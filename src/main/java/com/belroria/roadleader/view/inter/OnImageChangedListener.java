/*
 * Declares a callback with the image index, delete flag and an object.
 */
package com.belroria.roadleader.view.inter;

/**
 * 
 * @desc 增加或减少图片的回调
 */
public interface OnImageChangedListener {
	public void onImageChanged(int index, boolean deleteStatus, Object object);
}
