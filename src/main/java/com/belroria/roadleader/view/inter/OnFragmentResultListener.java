/*
 * Declares a callback that carries request code, result code and Intent data.
 */
package com.belroria.roadleader.view.inter;

import android.content.Intent;

/**
 * 
 * @desc Fragment给Activity传回返回值的中介事件
 */
public interface OnFragmentResultListener {
	void OnFragmentResult(int requestCode, int resultCode, Intent data);
}
