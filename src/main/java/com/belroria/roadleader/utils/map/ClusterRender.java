/*
 * Supplies the Drawable to show for a cluster, given clusterNum.
 */
package com.belroria.roadleader.utils.map;

import android.graphics.drawable.Drawable;

//传参给render 调整view用
public interface ClusterRender {
	public Drawable getDrawAble(int clusterNum);
}
