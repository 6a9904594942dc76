/*
 * Declares the callback for a click on the selected cover flow item, with its position.
 */
package com.belroria.roadleader.view.coverflow;

import android.view.View;

/**
 * 选中的item点击接口
 *
 */
public interface PageItemClickListener {
	void onItemClick(View v, int pos);
}
