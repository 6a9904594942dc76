/*
 * Callback for FancyCoverFlow, called with the centred card's view and its position.
 */
package com.belroria.roadleader.nav.view;

import android.view.View;

/**
 * Told by FancyCoverFlow which item has come to the centre.
 */
public interface FancyCoverFlowItemChange {
    void onFlowItemChange(View view, int position);
}
