/*
 * Declares a callback that receives the position of a flipper click.
 */
package com.belroria.roadleader.view.inter;

public interface OnFlipperClickListener {
  void onFlipperClick(int position);
}
