/*
 * Contract for passing a request code, result code and result Intent back from a fragment.
 */
package com.belroria.roadleader;

import android.content.Intent;

public interface OnFragmentResultListener {
	void OnFragmentResult(int requestCode, int resultCode, Intent data);
}
